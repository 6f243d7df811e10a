/*
 * Holds a nickname and the content text for one reply, settable only through the constructor.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class ReplyDetailBean implements Serializable {

    private String nickname;
    private String content;

    /**
     * Leaves both fields null, and the class has no setters, so an instance built this way stays
     * empty.
     */
    public ReplyDetailBean() {
    }

    public ReplyDetailBean(String nickname, String content) {
        this.nickname = nickname;
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }
}
