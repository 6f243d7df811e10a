/*
 * Data holder for one goods line inside a shop order. String fields hold the image path, names,
 * amount, quantity and order-goods id, each with a getter and setter. getItemType tags the object
 * as a content entry for ShopOderItemAdapter.
 */
package com.android.tiantianhaokan.oder;

import com.android.tiantianhaokan.adapter.ShopOderItemAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ShopOderItemContent implements MultiItemEntity {

    /**
     * 图片路径
     */
    private String imgpath;

    /**
     * 商品名
     */
    private String goodsname;

    /**
     * 属性名
     */
    private String attrname;

    /**
     * 商品价格
     */
    private String goodsamount;

    /**
     * 商品数量
     */
    private String goodsnum;

    /**
     * 订单商品id
     */
    private String gorderid;

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getAttrname() {
        return attrname;
    }

    public void setAttrname(String attrname) {
        this.attrname = attrname;
    }

    /**
     * Amount and quantity are kept as strings; any parsing or formatting is left to callers.
     */
    public String getGoodsamount() {
        return goodsamount;
    }

    public void setGoodsamount(String goodsamount) {
        this.goodsamount = goodsamount;
    }

    public String getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(String goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getGorderid() {
        return gorderid;
    }

    public void setGorderid(String gorderid) {
        this.gorderid = gorderid;
    }

    // 数据类型
    @Override
    public int getItemType() {
        // These entries are the children that a ShopOderItemTop expands to show.
        return ShopOderItemAdapter.SHOP_ODER_CONTENT;
    }
}
