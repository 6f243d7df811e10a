/*
 * Holds one OfChoiceCategory.DataBean, set by the constructor and read or replaced through
 * getMessage and setMessage; the reference is stored as passed, with no copy made.
 */
package com.android.tiantianhaokan.util;

import com.android.tiantianhaokan.bean.OfChoiceCategory;

public class ALLlistEventMessage {
    private OfChoiceCategory.DataBean mDataBean;

    public ALLlistEventMessage(OfChoiceCategory.DataBean dataBean) {
        this.mDataBean = dataBean;
    }

    public OfChoiceCategory.DataBean getMessage() {
        return mDataBean;
    }

    public void setMessage(OfChoiceCategory.DataBean dataBean) {
        this.mDataBean = dataBean;
    }
}
