/*
 * Holds a read-only name and a select flag that setSelect changes and that starts false.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class HotspotCategory implements Serializable {

    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
