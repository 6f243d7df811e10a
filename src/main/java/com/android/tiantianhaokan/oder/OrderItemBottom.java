/*
 * Order-list footer row that totals one order's goods. getView sums each item's coin total and
 * amount, both parsed from strings. It shows the two sums to two decimals, with a yuan sign before
 * the amount.
 */
package com.android.tiantianhaokan.oder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.GoodsOrderBean;

import java.text.DecimalFormat;
import java.util.List;

public class OrderItemBottom implements OrderContent {

    private GoodsOrderBean.DataBean mDataBean;
    private double allGolds;
    private double allPrice;

    public OrderItemBottom(GoodsOrderBean.DataBean dataBean) {
        mDataBean = dataBean;
    }

    @Override
    public View getView(Context mContext, View convertView, LayoutInflater mInflater) {
        convertView = LayoutInflater.from(mContext).inflate(getLayout(), null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        List<GoodsOrderBean.DataBean.OrderGoodsBean> orderGoods = mDataBean.getOrder_goods();
        // The totals are reset on each call, so repeated getView calls for the same row do not
        // accumulate.
        allPrice = 0;
        allGolds = 0;
        for (int i = 0; i < orderGoods.size(); i++) {
            GoodsOrderBean.DataBean.OrderGoodsBean bean = orderGoods.get(i);
            // Double.parseDouble throws NumberFormatException on an empty or non-numeric string
            // and NullPointerException on null.
            allGolds += Double.parseDouble(bean.getGoods_total_ttx());
            allPrice += Double.parseDouble(bean.getGoods_amount());
        }
        // Example: item amounts 1.5 and 2 give 3.5, shown as ￥3.50; an empty goods list shows 0.00
        // for both.
        DecimalFormat fnum = new DecimalFormat("0.00");
        holder.goodsGolds.setText(fnum.format(allGolds));
        holder.goodsPrices.setText("￥" + fnum.format(allPrice));
        return convertView;
    }

    @Override
    public int getLayout() {
        return R.layout.order_bottom_item_layout;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    class ViewHolder {
        private TextView goodsPrices;
        private TextView goodsGolds;

        public ViewHolder(View v) {
            goodsPrices = v.findViewById(R.id.goods_price);
            goodsGolds = v.findViewById(R.id.goods_gold);
        }
    }
}
