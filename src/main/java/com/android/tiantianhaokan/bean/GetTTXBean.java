/*
 * Wraps an int code, a message and one DataBean that holds the two strings yes_ttx and no_ttx.
 * Every field starts at its default, 0 or null, and is read only through getters.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class GetTTXBean implements Serializable {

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

        private String yes_ttx;
        private String no_ttx;

        public String getYes_ttx() {
            return yes_ttx;
        }

        public String getNo_ttx() {
            return no_ttx;
        }
    }
}
