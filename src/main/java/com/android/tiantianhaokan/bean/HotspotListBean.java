/*
 * Carries a list of DataBean entries, each holding an item's text, files, counters, author fields
 * and flags. Only is_read can be changed after the object is filled, through setIs_read. The other
 * fields are read-only and null until set from outside.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class HotspotListBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String type;
        private String ctype;
        private String title;
        private String desc;
        /**
         * A list of strings that is null, not empty, when absent, so callers should check it
         * before indexing.
         */
        private List<String> file;
        private String read_num;
        private String time_text;
        private String nickname;
        private String username;
        private String avatar;
        private String ttx_coin;
        /**
         * The only mutable field. It is a primitive boolean, so it starts false and can be flipped
         * locally without touching any other field.
         */
        private boolean is_read;
        /**
         * Kept as a String even though is_read is a boolean, so the two flags need different
         * checks: a boolean test for one and a string comparison for the other.
         */
        private String is_collect;
        /**
         * The counts are Strings as well, so raising one by 1 means parsing it, adding and
         * formatting it back; a null count has to be handled before parsing.
         */
        private String collect_num;
        private String comment_num;
        private String content;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getCtype() {
            return ctype;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public List<String> getFile() {
            return file;
        }

        public String getRead_num() {
            return read_num;
        }

        public String getTime_text() {
            return time_text;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTtx_coin() {
            return ttx_coin;
        }

        /**
         * Named getIs_read rather than isIs_read, so tools that look up boolean properties only by
         * the "is" prefix will not find it.
         */
        public boolean getIs_read() {
            return is_read;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public String getIs_collect() {
            return is_collect;
        }

        public String getCollect_num() {
            return collect_num;
        }

        public String getComment_num() {
            return comment_num;
        }

        public String getContent() {
            return content;
        }
    }
}
