/*
 * Extends AccountBean with one DataBean of ten read-only strings: ttx_coin amounts, an amount,
 * power values, a user level and host text.
 */
package com.android.tiantianhaokan.bean;

public class UserConfigBean extends AccountBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Every field is a String, including amount, user_level and the power values, so any
     * arithmetic or comparison needs parsing first and has to handle null when a field is absent.
     */
    public static class DataBean {

        private String ttx_coin;
        /**
         * dj_ttx_coin and ttx_coin are separate strings, and nothing here derives one from the
         * other.
         */
        private String dj_ttx_coin;
        private String amount;
        private String computing_power;
        private String user_power;
        private String user_level;
        /**
         * day_ttx_coin and day_sum_ttx_coin are also kept apart, and nothing here keeps them
         * consistent.
         */
        private String day_ttx_coin;
        private String money_host;
        private String bei_power;
        private String day_sum_ttx_coin;

        public String getTtx_coin() {
            return ttx_coin;
        }

        public String getDj_ttx_coin() {
            return dj_ttx_coin;
        }

        public String getAmount() {
            return amount;
        }

        public String getComputing_power() {
            return computing_power;
        }

        public String getUser_power() {
            return user_power;
        }

        public String getUser_level() {
            return user_level;
        }

        public String getDay_ttx_coin() {
            return day_ttx_coin;
        }

        public String getMoney_host() {
            return money_host;
        }

        public String getBei_power() {
            return bei_power;
        }

        public String getDay_sum_ttx_coin() {
            return day_sum_ttx_coin;
        }
    }
}
