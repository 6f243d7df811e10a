/*
 * Renders a shop order list built from three kinds of entries: an order title, goods content and a
 * bottom summary, each a MultiItemEntity whose item type picks its layout. The constructor maps
 * each view-type constant to a layout. convert casts the entry to the bean class for its view type
 * and binds its fields. Click listeners go on the content layout and the two bottom buttons, so
 * the hosting screen receives those clicks through the base adapter's child-click callback. Which
 * bottom buttons show, and the action button's label, follow from the order status.
 */
package com.android.tiantianhaokan.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.oder.ShopOderItemBottom;
import com.android.tiantianhaokan.oder.ShopOderItemContent;
import com.android.tiantianhaokan.oder.ShopOderItemTop;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopOderItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * View-type keys: an entry whose item type is SHOP_ODER_CONTENT must be a ShopOderItemContent,
     * and likewise for the others, or the cast in convert throws.
     */
    public static final int SHOP_ODER_TITLE = 0;
    public static final int SHOP_ODER_CONTENT = 1;
    public static final int SHOP_ODER_BOTTOM = 2;

    private ImageLoader instance;
    private DisplayImageOptions options;

    public ShopOderItemAdapter(List<MultiItemEntity> data) {
        super(data);
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)
                .showImageForEmptyUri(R.drawable.def_image)
                .showImageOnFail(R.drawable.def_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        addItemType(SHOP_ODER_TITLE, R.layout.shop_oder_layout_title);
        addItemType(SHOP_ODER_CONTENT, R.layout.shop_oder_layout_content);
        addItemType(SHOP_ODER_BOTTOM, R.layout.shop_oder_layout_bottom);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Dispatch uses the holder's view type, which the base adapter takes from the entry's item
        // type.
        switch (helper.getItemViewType()) {
            case SHOP_ODER_TITLE:
                final ShopOderItemTop shopOderItemTop = (ShopOderItemTop) item;
                helper.setText(R.id.shop_title, shopOderItemTop.getShopTitle());
                helper.setText(R.id.oder_date, shopOderItemTop.getOderDate());
                helper.setText(R.id.oder_status, shopOderItemTop.getOderStatus());
                break;
            case SHOP_ODER_CONTENT:
                final ShopOderItemContent shopOderItemContent = (ShopOderItemContent) item;
                helper.setText(R.id.shop_oder_title, shopOderItemContent.getGoodsname());
                helper.setText(R.id.shop_oder_type, shopOderItemContent.getAttrname());
                helper.setText(R.id.shop_price, shopOderItemContent.getGoodsamount());
                // The quantity is shown with an x prefix; e.g. 3 → "x3".
                helper.setText(R.id.shop_num, "x" + shopOderItemContent.getGoodsnum());

                // relative image paths get the server host prefixed
                String thumbImage = "";
                // A path that already starts with the host is kept as is; a relative path such as
                // "a/b.jpg" becomes the host, a slash, then "a/b.jpg".
                if (!shopOderItemContent.getImgpath().startsWith("http://app.example")) {
                    thumbImage = "http://app.example/" + shopOderItemContent.getImgpath();
                } else {
                    thumbImage = shopOderItemContent.getImgpath();
                }

                instance.displayImage(thumbImage, (ImageView) helper.getView(R.id.contentImage), options);
                helper.addOnClickListener(R.id.shop_content_layout);
                break;
            case SHOP_ODER_BOTTOM:
                final ShopOderItemBottom shopOderItemBottom = (ShopOderItemBottom) item;
                // E.g. a total of 5 goods renders as 共5件; the amount gets the yuan sign and the
                // paid coin total gets a TTX label.
                helper.setText(R.id.bottom_price, "￥" + shopOderItemBottom.getAmount());
                helper.setText(R.id.bottom_ttx_num, shopOderItemBottom.getTotalttx());
                helper.setText(R.id.bottom_shop_num, "共" + shopOderItemBottom.getGoodstotalnum() + "件");
                helper.setText(R.id.bottom_ttx_price, "TTX币：" + shopOderItemBottom.getPaytotalttx());

                // Both listeners are added on every bind, even when a button is then hidden below.
                helper.addOnClickListener(R.id.bottom_cancel);
                helper.addOnClickListener(R.id.bottom_btn_status);
                // Status table: 0 hides both buttons; 1 and 2 show cancel and the action button; 3
                // shows only the action button; 4 hides both; any other status shows only the
                // action button, with an empty label.
                if (shopOderItemBottom.getStatus() == 1 || shopOderItemBottom.getStatus() == 2) {
                    helper.getView(R.id.bottom_cancel).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.bottom_cancel).setVisibility(View.GONE);
                }

                if (shopOderItemBottom.getStatus() == 4 || shopOderItemBottom.getStatus() == 0) {
                    helper.getView(R.id.bottom_btn_status).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.bottom_btn_status).setVisibility(View.VISIBLE);
                    helper.setText(R.id.bottom_btn_status, getTypeString(shopOderItemBottom.getStatus()));
                }
                break;
        }
    }

    /**
     * Action-button label: 1 gives the pay label, 2 and 3 the confirm-completion label, and any
     * other value an empty string.
     */
    private String getTypeString(int status) {
        String statusText = "";
        switch (status) {
            case 1:
                statusText = "支付";
                break;
            case 2:
            case 3:
                statusText = "确认完成";
                break;
        }

        return statusText;
    }
}
