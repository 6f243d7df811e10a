/*
 * Adds a list of strings as data to the inherited code and message.
 */
package com.android.tiantianhaokan.bean;

import java.util.List;

public class BankBean extends AccountBean {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
