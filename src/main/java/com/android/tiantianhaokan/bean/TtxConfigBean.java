/*
 * Wraps an int code, a message and a DataBeanX that holds one ListBean with six strings:
 * ttx_price, ttx_rate, min_price, max_price, ttx_sum and ttx_over. A caller reaches a value
 * through getData().getList().getTtx_price(), and any level of that chain can be null.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class TtxConfigBean implements Serializable {

    private int code;
    private String msg;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBeanX getData() {
        return data;
    }

    /**
     * Adds one level of nesting whose only content is the list field, despite the name.
     */
    public static class DataBeanX {

        private ListBean list;

        public ListBean getList() {
            return list;
        }

        public static class ListBean {

            /**
             * Every value is a String, so comparing a price against min_price and max_price means
             * parsing all three. For example, "10" and "9" compared as strings put "10" first.
             */
            private String ttx_price;
            private String ttx_rate;
            private String min_price;
            private String max_price;
            private String ttx_sum;
            private String ttx_over;

            public String getTtx_price() {
                return ttx_price;
            }

            public String getTtx_rate() {
                return ttx_rate;
            }

            public String getMin_price() {
                return min_price;
            }

            public String getMax_price() {
                return max_price;
            }

            public String getTtx_sum() {
                return ttx_sum;
            }

            public String getTtx_over() {
                return ttx_over;
            }
        }
    }
}
