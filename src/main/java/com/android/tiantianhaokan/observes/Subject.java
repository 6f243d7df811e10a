package com.android.tiantianhaokan.observes;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Observers added here are meant to get notifyObserver's arguments through Observer.update;
 * removeObserver reports whether one was removed.
 */
public interface Subject {

    /**
     * 新添加一个观察者
     *
     * @param observer 待添加的观察者
     */
    void addObserver(Observer observer);

    /**
     * 删除一个观察者
     *
     * @param observer 待删除的观察者
     * @return true if remove the observer.
     */
    boolean removeObserver(Observer observer);

    /**
     * 通知观察者进行更新
     */
    void notifyObserver(int starNews, int messageNews, String typeString, Bitmap btm, List<String> list);
}
