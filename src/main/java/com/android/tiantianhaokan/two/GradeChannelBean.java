/*
 * Holds a response made of an int code and a list of channel entries, each with a name, type and
 * img string; every value has only a getter, with no setter or constructor to set it.
 */
package com.android.tiantianhaokan.two;

import java.io.Serializable;
import java.util.List;

public class GradeChannelBean implements Serializable {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String type;
        private String img;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getImg() {
            return img;
        }
    }
}
