/*
 * Receives pushed updates: two ints, a type string, a bitmap and a string list.
 */
package com.android.tiantianhaokan.observes;

import android.graphics.Bitmap;

import java.util.List;

public interface Observer {

    /**
     * 观察者的新闻更新方法
     */
    void update(int starNews, int messageNews, String typeString, Bitmap btm, List<String> list);
}
