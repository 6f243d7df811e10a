/*
 * Extends AccountBean with a list of DataBean records, each holding eight read-only strings: type
 * texts, an order_sn, a time text, ttx_coin, an amount and a status with its text.
 */
package com.android.tiantianhaokan.bean;

import java.util.List;

public class PropertyListBean extends AccountBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Every field is a String, so neither sorting by time nor adding up ttx_coin or amount works
     * without parsing.
     */
    public static class DataBean {

        private String ltype_text;
        private String order_sn;
        private String createtime_text;
        private String otype_text;
        private String status_text;
        private String ttx_coin;
        /**
         * amount and ttx_coin are separate values in each record, and either can be null when
         * absent.
         */
        private String amount;
        private String status;

        public String getLtype_text() {
            return ltype_text;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getCreatetime_text() {
            return createtime_text;
        }

        public String getOtype_text() {
            return otype_text;
        }

        public String getStatus_text() {
            return status_text;
        }

        public String getTtx_coin() {
            return ttx_coin;
        }

        public String getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }
    }
}
