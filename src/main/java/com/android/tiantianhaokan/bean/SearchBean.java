/*
 * Wraps a code kept as a String and one DataBean holding two string lists, hot and history.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class SearchBean implements Serializable {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Either list is null, not empty, when absent, so each needs its own check before use.
     */
    public static class DataBean {

        private List<String> hot;
        private List<String> history;

        public List<String> getHot() {
            return hot;
        }

        public List<String> getHistory() {
            return history;
        }
    }
}
