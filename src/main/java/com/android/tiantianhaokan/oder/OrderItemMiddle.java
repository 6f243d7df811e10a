/*
 * Order-list row for one purchased item. The constructor captures the item and an image loader set
 * to cache in memory and on disk. The loader shows a default drawable while loading, for an empty
 * URI and on failure. getView inflates a new row, loads the item's image, and fills in the name,
 * attribute, quantity and price text.
 */
package com.android.tiantianhaokan.oder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.GoodsOrderBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderItemMiddle implements OrderContent {
    private GoodsOrderBean.DataBean.OrderGoodsBean mOrderGoodsBean;
    private ImageLoader instance;
    private DisplayImageOptions options;

    public OrderItemMiddle(GoodsOrderBean.DataBean.OrderGoodsBean orderGoodsBean) {
        mOrderGoodsBean = orderGoodsBean;
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)
                .showImageForEmptyUri(R.drawable.def_image)
                .showImageOnFail(R.drawable.def_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public View getView(Context mContext, View convertView, LayoutInflater mInflater) {
        convertView = LayoutInflater.from(mContext).inflate(getLayout(), null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        // A null attribute image path throws NullPointerException at the startsWith check.
        String attrImg = mOrderGoodsBean.getAttr_img();
        // A relative image path is made absolute by prefixing the shop host; a path that already
        // begins with that host is left as it is. Example: /img/a.jpg becomes the host followed by
        // /img/a.jpg.
        if (!attrImg.startsWith("http://shop.example")) {
            attrImg = "http://shop.example" + attrImg;
        }
        // displayImage shows the stub drawable at once and fills in the real image asynchronously.
        instance.displayImage(attrImg, holder.goodsImage, options);
        holder.attrName.setText(mOrderGoodsBean.getAttr_name());
        holder.goodsName.setText(mOrderGoodsBean.getGoods_name());
        // A quantity of 3 shows as x3; the price is shown as given after a yuan sign, without
        // reformatting.
        holder.goodsNum.setText("x" + mOrderGoodsBean.getGoods_num());
        holder.goodsPrice.setText("￥" + mOrderGoodsBean.getGoods_price());
        return convertView;
    }

    @Override
    public int getLayout() {
        return R.layout.order_middle_item_layout;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    class ViewHolder {
        private ImageView goodsImage;
        private TextView goodsName;
        private TextView attrName;
        private TextView goodsPrice;
        private TextView goodsNum;

        public ViewHolder(View v) {
            goodsImage = v.findViewById(R.id.goods_image);
            goodsName = v.findViewById(R.id.goods_name);
            goodsPrice = v.findViewById(R.id.goods_price);
            goodsNum = v.findViewById(R.id.goods_num);
            attrName = v.findViewById(R.id.attr_name);
        }
    }
}
