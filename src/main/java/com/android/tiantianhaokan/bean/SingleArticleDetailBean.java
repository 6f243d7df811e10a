/*
 * Holds one DataBean with comment_num, is_collect and collect_num as strings, the same three
 * fields HotspotListBean.DataBean carries.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class SingleArticleDetailBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * All three values are Strings, so a caller that wants to change a count must parse it and
     * write it back somewhere else, since this class has no setters.
     */
    public static class DataBean {

        private String comment_num;
        private String is_collect;
        private String collect_num;

        public String getComment_num() {
            return comment_num;
        }

        public String getIs_collect() {
            return is_collect;
        }

        public String getCollect_num() {
            return collect_num;
        }
    }
}
