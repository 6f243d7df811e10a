/*
 * Order-list row that shows one order's header. Each getView call inflates a fresh row layout,
 * ignoring the passed convertView and inflater. It then attaches a ViewHolder as the row's tag and
 * fills the shop name from the order's nickname.
 */
package com.android.tiantianhaokan.oder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.GoodsOrderBean;

public class ItemOrderTop implements OrderContent {
    private GoodsOrderBean.DataBean mDataBean;

    public ItemOrderTop(GoodsOrderBean.DataBean dataBean) {
        mDataBean = dataBean;
    }

    @Override
    public View getView(Context mContext, View convertView, LayoutInflater mInflater) {
        // Inflating with a null parent means the layout's root layout params are not applied here.
        convertView = LayoutInflater.from(mContext).inflate(getLayout(), null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        // A null order passed to the constructor makes this throw NullPointerException.
        holder.shopName.setText(mDataBean.getNickname());
        return convertView;
    }

    @Override
    public int getLayout() {
        return R.layout.order_item_top_layout;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    class ViewHolder {
        private TextView shopName;

        public ViewHolder(View v) {
            shopName = v.findViewById(R.id.shop_name);
        }
    }
}
