/*
 * Wraps an int code and one DataBean with the strings day_ttx and user_read_ttx. Every field is
 * read-only and starts at 0 or null.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class TTXEstimateBean implements Serializable {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String day_ttx;
        private String user_read_ttx;

        public String getDay_ttx() {
            return day_ttx;
        }

        public String getUser_read_ttx() {
            return user_read_ttx;
        }
    }
}
