/*
 * Holds four strings given once to the constructor and read back through getters; being
 * Serializable, it can be written into a Bundle or Intent extra.
 */
package com.android.tiantianhaokan.two;

import java.io.Serializable;

public class AnswerBean implements Serializable {

    private String mId;
    private String mTime;
    private String mLongTime;
    private String mType;

    public AnswerBean(String mId, String mTime, String mLongTime, String mType) {
        this.mId = mId;
        this.mTime = mTime;
        this.mLongTime = mLongTime;
        this.mType = mType;
    }

    public String getmId() {
        return mId;
    }

    public String getmTime() {
        return mTime;
    }

    public String getmLongTime() {
        return mLongTime;
    }

    public String getmType() {
        return mType;
    }
}
