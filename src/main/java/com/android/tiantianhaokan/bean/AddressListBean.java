/*
 * A list of address entries as plain data. Only is_select has a setter, so a screen can mark an
 * entry selected while every other value stays as received.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class AddressListBean implements Serializable {

    /**
     * null when the reply had no data; callers must check before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        /**
         * An int flag whose values this class does not interpret.
         */
        private int is_yes;
        /**
         * Changing this does not touch is_yes or any other entry; keeping at most one entry
         * selected is left to callers.
         */
        private boolean is_select;
        private String province;
        private String city;
        private String area;
        private String rec_address;
        private String rec_name;
        private String rec_mobile;

        public String getId() {
            return id;
        }

        public int getIs_yes() {
            return is_yes;
        }

        public boolean isIs_select() {
            return is_select;
        }

        public void setIs_select(boolean is_select) {
            this.is_select = is_select;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getRec_address() {
            return rec_address;
        }

        public String getRec_name() {
            return rec_name;
        }

        public String getRec_mobile() {
            return rec_mobile;
        }
    }
}
