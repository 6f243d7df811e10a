/*
 * Holds a response's int code, a message and one AddressListBean.DataBean, exposed through getters
 * only.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class DefaultAddressBean implements Serializable {

    private int code;
    private String msg;
    private AddressListBean.DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AddressListBean.DataBean getData() {
        return data;
    }
}
