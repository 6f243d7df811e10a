/*
 * Holds a title, a content and a mData string, set once by the constructor and read back through
 * getters; being Serializable, it can be put into a Bundle or Intent.
 */
package com.android.tiantianhaokan.two;

import java.io.Serializable;

public class HelpBean implements Serializable {

    private String mTitle;
    private String mContent;
    private String mData;
    private String mAnswer;

    public HelpBean(String mTitle, String mContent, String mData, String mAnswer) {
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mData = mData;
        this.mAnswer = mAnswer;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmContent() {
        return mContent;
    }

    public String getmData() {
        return mData;
    }
}
