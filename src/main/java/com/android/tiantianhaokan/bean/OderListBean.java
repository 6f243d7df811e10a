/*
 * Extends AccountBean with a list of DataBean orders, each holding ids, user fields, t_ amounts,
 * status codes with their text and complaint entries. TtxHallListBean.DataBean extends this
 * DataBean, so any field added here also appears there. Only certificates_text can be changed
 * after the object is filled; everything else is read-only.
 */
package com.android.tiantianhaokan.bean;

import java.util.List;

public class OderListBean extends AccountBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Every scalar field is a String, including the id fields, so they are compared as strings and
     * arrive as null when missing.
     */
    public static class DataBean {

        private String id;
        private String order_type;
        private String order_type_text;
        /**
         * Both status and its display text are kept. Code that branches should test status, since
         * status_text is free text that can differ from it.
         */
        private String status;
        private String status_text;
        private String user_id;
        private String deal_user_id;
        private String username;
        private String uuid;
        private String mobile;
        private String t_order_sn;
        private String t_num;
        private String t_price;
        private String t_amount;
        private String createtime_text;
        /**
         * certificates and certificates_text are separate fields, and only the text one has a
         * setter, so changing the text leaves certificates as it was.
         */
        private String certificates;
        private String certificates_text;
        /**
         * These flag fields are Strings, not booleans, so a check has to compare against a
         * specific string and treat null on its own.
         */
        private String is_cancel;
        private String is_complaint;
        private String user_complaint;
        private String is_urge;
        /**
         * Null, not empty, when absent. Each CompBean entry has its own user_id, content and file
         * list.
         */
        private List<CompBean> comp;

        public String getId() {
            return id;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getOrder_type_text() {
            return order_type_text;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_text() {
            return status_text;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getDeal_user_id() {
            return deal_user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getUuid() {
            return uuid;
        }

        public String getMobile() {
            return mobile;
        }

        public String getT_order_sn() {
            return t_order_sn;
        }

        public String getT_num() {
            return t_num;
        }

        public String getT_price() {
            return t_price;
        }

        public String getT_amount() {
            return t_amount;
        }

        public String getCreatetime_text() {
            return createtime_text;
        }

        public String getCertificates() {
            return certificates;
        }

        public String getCertificates_text() {
            return certificates_text;
        }

        public void setCertificates_text(String certificates_text) {
            this.certificates_text = certificates_text;
        }

        public String getIs_cancel() {
            return is_cancel;
        }

        public String getIs_complaint() {
            return is_complaint;
        }

        public String getUser_complaint() {
            return user_complaint;
        }

        public String getIs_urge() {
            return is_urge;
        }

        public List<CompBean> getComp() {
            return comp;
        }

        /**
         * Holds one entry with the posting user's id, its text and a list of file strings, each of
         * which may be null.
         */
        public static class CompBean {

            private String user_id;
            private String content;
            private List<String> file;

            public String getUser_id() {
                return user_id;
            }

            public String getContent() {
                return content;
            }

            public List<String> getFile() {
                return file;
            }
        }
    }
}
