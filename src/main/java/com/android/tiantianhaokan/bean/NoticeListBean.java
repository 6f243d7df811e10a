/*
 * Wraps an int code, a message and a list of DataBean entries. Each entry holds an id, a title and
 * createtime_text, all read-only strings.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeListBean implements Serializable {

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

    /**
     * createtime_text is a String, so it is shown as given and cannot be sorted as a time without
     * parsing.
     */
    public static class DataBean {

        private String id;
        private String title;
        private String createtime_text;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreatetime_text() {
            return createtime_text;
        }
    }
}
