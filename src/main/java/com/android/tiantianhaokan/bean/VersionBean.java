/*
 * Wraps an int code, a message and a DataBean with app_url_text, content and version_code, all
 * read-only strings.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String app_url_text;
        private String content;
        private String version_code;

        public String getApp_url_text() {
            return app_url_text;
        }

        public String getContent() {
            return content;
        }

        /**
         * version_code is a String, so it must be parsed before comparing it with an int. As
         * strings, "10" sorts before "9", while as numbers 10 is greater.
         */
        public String getVersion_code() {
            return version_code;
        }
    }
}
