/*
 * One comment with its id, author nickname and avatar, text, creation-time string and a list of
 * replies. Replies can only be attached afterwards with setChildlist.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;
import java.util.List;

public class CommentDetailBean implements Serializable {

    private String id;
    private String nickname;
    private String avatar;
    private String content;
    private String createtime_text;
    private List<ReplyDetailBean> childlist;

    /**
     * Leaves every field null.
     */
    public CommentDetailBean() {
    }

    /**
     * The argument order (nickname, content, time, avatar) differs from the field order. id and
     * childlist stay null, so getId and getChildlist return null for comments built here.
     */
    public CommentDetailBean(String nickname, String content, String createtime_text, String avatar) {
        this.nickname = nickname;
        this.content = content;
        this.createtime_text = createtime_text;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime_text() {
        return createtime_text;
    }

    public List<ReplyDetailBean> getChildlist() {
        return childlist;
    }

    /**
     * Stores the given list itself, so later changes to it are visible through getChildlist.
     */
    public void setChildlist(List<ReplyDetailBean> childlist) {
        this.childlist = childlist;
    }
}
