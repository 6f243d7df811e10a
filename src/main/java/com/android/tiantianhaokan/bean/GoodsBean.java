/*
 * Pairs a code kept as a String with one CommodityListBean.DataBean, read through getters.
 */
package com.android.tiantianhaokan.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {

    private String code;
    private CommodityListBean.DataBean data;

    public String getCode() {
        return code;
    }

    public CommodityListBean.DataBean getData() {
        return data;
    }
}
