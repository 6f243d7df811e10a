/*
 * Expandable title entry of a shop order. It holds the shop name, order date and status text. As
 * an AbstractExpandableItem, it owns ShopOderItemContent children that the list can show or hide
 * under it.
 */
package com.android.tiantianhaokan.oder;

import com.android.tiantianhaokan.adapter.ShopOderItemAdapter;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ShopOderItemTop extends AbstractExpandableItem<ShopOderItemContent> implements MultiItemEntity {

    /**
     * 商铺名称
     */
    private String ShopTitle;

    /**
     * 订单日期
     */
    private String OderDate;

    /**
     * 订单状态
     */
    private String OderStatus;

    public String getShopTitle() {
        return ShopTitle;
    }

    public void setShopTitle(String shopTitle) {
        ShopTitle = shopTitle;
    }

    public String getOderDate() {
        return OderDate;
    }

    public void setOderDate(String oderDate) {
        OderDate = oderDate;
    }

    public String getOderStatus() {
        return OderStatus;
    }

    public void setOderStatus(String oderStatus) {
        OderStatus = oderStatus;
    }

    @Override
    public int getItemType() {
        return ShopOderItemAdapter.SHOP_ODER_TITLE;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
