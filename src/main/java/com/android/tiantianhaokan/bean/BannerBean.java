/*
 * A reply with a string code and a list of entries that each hold one file_text string.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class BannerBean implements Serializable {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String file_text;

        public String getFile_text() {
            return file_text;
        }
    }
}
