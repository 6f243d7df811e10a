/*
 * Serializable base for replies carrying a string code and message; subclasses add a typed data
 * field.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class AccountBean implements Serializable {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
