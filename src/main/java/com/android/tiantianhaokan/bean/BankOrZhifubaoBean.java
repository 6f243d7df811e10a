/*
 * Adds one data object to AccountBean's code and message.
 */
package com.android.tiantianhaokan.bean;

public class BankOrZhifubaoBean extends AccountBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * A static nested class, so it holds no link to the reply that contains it; getData returns
     * null when the reply had none.
     */
    public static class DataBean {

        private String id;
        private String pay_name;
        private String pay_account;
        private String pay_bank;

        public String getId() {
            return id;
        }

        public String getPay_name() {
            return pay_name;
        }

        public String getPay_account() {
            return pay_account;
        }

        public String getPay_bank() {
            return pay_bank;
        }
    }
}
