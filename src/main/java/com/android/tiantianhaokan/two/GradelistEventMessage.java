/*
 * Carries one GradeChannelBean.DataBean from its poster to GradeListActivity, whose sticky
 * subscriber reads it through getMessage.
 */
package com.android.tiantianhaokan.two;

public class GradelistEventMessage {
    private GradeChannelBean.DataBean mDataBean;

    public GradelistEventMessage(GradeChannelBean.DataBean dataBean) {
        this.mDataBean = dataBean;
    }

    public GradeChannelBean.DataBean getMessage() {
        return mDataBean;
    }

    public void setMessage(GradeChannelBean.DataBean dataBean) {
        this.mDataBean = dataBean;
    }
}
