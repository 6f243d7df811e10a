/*
 * Wraps one DataBean whose list holds the CommentDetailBean entries; both getters return null when
 * that level is absent.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<CommentDetailBean> list;

        public List<CommentDetailBean> getList() {
            return list;
        }
    }
}
