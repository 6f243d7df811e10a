/*
 * Reply whose code is an int and whose data is a single boolean, unlike AccountBean's string code.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private int code;
    private boolean data;

    public int getCode() {
        return code;
    }

    public boolean isData() {
        return data;
    }
}
