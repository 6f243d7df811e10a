/*
 * Wraps a code kept as a String and a list of DataBean entries, each with id, type, cname and cimg
 * strings. OfChoiceCategory extends this class unchanged, so both types share this exact shape.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class HotspotChannelBean implements Serializable {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Every field is a String, including id, so comparing ids means comparing strings, not
     * numbers.
     */
    public static class DataBean {

        private String id;
        private String type;
        private String cname;
        private String cimg;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getCname() {
            return cname;
        }

        public String getCimg() {
            return cimg;
        }
    }
}
