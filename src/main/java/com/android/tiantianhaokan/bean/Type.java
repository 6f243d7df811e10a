/*
 * Wraps an integer category index and turns it into a Chinese label through toString.
 */
package com.android.tiantianhaokan.bean;

public class Type {

    private int index;

    public Type(int index){
        this.index = index;
    }

    @Override
    public String toString() {
        // Any index without a case, such as 0, 5 or 6, leaves str null, so toString returns null.
        // For example, new Type(4) returns the case-4 label.
        String str = null;
        switch (index) {
            case 1:
                str = "新闻";
                break;
            case 2:
                str = "组图";
                break;
            case 3:
                str = "链接";
                break;
            case 4:
                str = "视频";
                break;
            case 7:
                str = "活动";
                break;
            case 8:
                str = "投票";
                break;
            case 9:
                str = "调查";
                break;
            case 10:
                str = "专题";
                break;
        }
        return str;
    }

}
