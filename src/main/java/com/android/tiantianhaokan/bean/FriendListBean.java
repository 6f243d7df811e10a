/*
 * Extends AccountBean with a list of DataBean entries, each holding five strings read through
 * getters. Nothing in these classes assigns a field, so every getter returns null until the object
 * is filled from outside.
 */
package com.android.tiantianhaokan.bean;

import java.util.List;

public class FriendListBean extends AccountBean {

    /**
     * Null rather than an empty list when no data was set, so callers that loop over it must check
     * first.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String username;
        private String mobile;
        private String parent_power;
        private String parent_j_power;
        private String p_time_text;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getParent_power() {
            return parent_power;
        }

        public String getParent_j_power() {
            return parent_j_power;
        }

        public String getP_time_text() {
            return p_time_text;
        }
    }
}
