/*
 * Data holder for the footer entry of a shop order in a multi-type list. Plain getters and setters
 * carry the amount, coin totals, goods count, order id and status. getItemType tags the entry so
 * the multi-type adapter can tell it apart from title and content entries.
 */
package com.android.tiantianhaokan.oder;

import com.android.tiantianhaokan.adapter.ShopOderItemAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ShopOderItemBottom implements MultiItemEntity {

    /**
     * 金额
     */
    private String amount;

    /**
     * tth币
     */
    private String totalttx;

    /**
     * 商品总数量
     */
    private String goodstotalnum;

    /**
     * 付款tth币
     */
    private String paytotalttx;

    /**
     *订单id
     */
    private String oderid;

    /**
     * 订单状态名
     */
    private String statustext;

    /**
     * 订单状态
     */
    private int status;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTotalttx() {
        return totalttx;
    }

    public void setTotalttx(String totalttx) {
        this.totalttx = totalttx;
    }

    public String getGoodstotalnum() {
        return goodstotalnum;
    }

    public void setGoodstotalnum(String goodstotalnum) {
        this.goodstotalnum = goodstotalnum;
    }

    public String getPaytotalttx() {
        return paytotalttx;
    }

    public void setPaytotalttx(String paytotalttx) {
        this.paytotalttx = paytotalttx;
    }

    public String getOderid() {
        return oderid;
    }

    public void setOderid(String oderid) {
        this.oderid = oderid;
    }

    public String getStatustext() {
        return statustext;
    }

    public void setStatustext(String statustext) {
        this.statustext = statustext;
    }

    /**
     * status holds the numeric order status and statustext holds its display name; they are set
     * separately, so nothing here keeps them in step.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    // 数据类型
    @Override
    public int getItemType() {
        // Returning the adapter's bottom constant is what separates this entry from
        // ShopOderItemTop and ShopOderItemContent in the same list.
        return ShopOderItemAdapter.SHOP_ODER_BOTTOM;
    }
}
