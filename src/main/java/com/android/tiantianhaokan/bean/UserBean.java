/*
 * Wraps an int code, a message and a DataBean that holds one UserinfoBean with the user's id,
 * token, uuid, phone fields, nickname, avatar and ttx_coin. LoginBean reuses this DataBean, and
 * UserIndexBean extends the whole class, so changes here reach both. A value is reached through
 * getData().getUserinfo().getToken(), and each level can be null.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Has only the userinfo field, so it adds one level of nesting between the response and the
     * user fields.
     */
    public static class DataBean {

        private UserinfoBean userinfo;

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        /**
         * Every field is a read-only String, including id and ttx_coin, so numeric use needs
         * parsing and a missing field reads null.
         */
        public static class UserinfoBean {

            private String id;
            /**
             * The token sits here next to profile fields, so it is read from the same object that
             * holds the profile.
             */
            private String token;
            private String uuid;
            private String mobile;
            private String nickname;
            private String avatar;
            private String ttx_coin;
            private String pay_mobile;

            public String getId() {
                return id;
            }

            public String getToken() {
                return token;
            }

            public String getUuid() {
                return uuid;
            }

            public String getMobile() {
                return mobile;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getTtx_coin() {
                return ttx_coin;
            }

            public String getPay_mobile() {
                return pay_mobile;
            }
        }
    }
}
