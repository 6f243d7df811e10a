/*
 * Wraps an int code, a message and a list of DataBean points, each pairing a float ttx_price with
 * a long time.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class TtxKBean implements Serializable {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Primitive float and long, so a point with no values reads 0.0 and 0 rather than null.
         */
        private float ttx_price;
        private long time;

        public float getTtx_price() {
            return ttx_price;
        }

        public long getTime() {
            return time;
        }
    }
}
