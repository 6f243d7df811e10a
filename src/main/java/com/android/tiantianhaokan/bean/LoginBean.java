/*
 * Extends AccountBean with one UserBean.DataBean, the same nested type UserBean carries.
 */
package com.android.tiantianhaokan.bean;

public class LoginBean extends AccountBean {

    private UserBean.DataBean data;

    public UserBean.DataBean getData() {
        return data;
    }
}
