/*
 * Carries either a hotspot DataBean or an address DataBean, chosen by which constructor is called.
 * The other field stays null until its setter is used, so a reader must call the getter that
 * matches how the object was built.
 */
package com.android.tiantianhaokan.util;

import com.android.tiantianhaokan.bean.AddressListBean;
import com.android.tiantianhaokan.bean.HotspotListBean;

public class EventMessage {
    private HotspotListBean.DataBean mDataBean;

    public EventMessage(HotspotListBean.DataBean dataBean) {
        this.mDataBean = dataBean;
    }

    public HotspotListBean.DataBean getMessage() {
        return mDataBean;
    }

    public void setMessage(HotspotListBean.DataBean dataBean) {
        this.mDataBean = dataBean;
    }

    private AddressListBean.DataBean mAddressBean;

    public EventMessage(AddressListBean.DataBean dataBean) {
        this.mAddressBean = dataBean;
    }

    public AddressListBean.DataBean getAddressMessage() {
        return mAddressBean;
    }

    public void setAddressMessage(AddressListBean.DataBean dataBean) {
        this.mAddressBean = dataBean;
    }

}
