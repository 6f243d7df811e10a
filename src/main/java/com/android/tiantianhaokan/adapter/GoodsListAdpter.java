/*
 * Binds a list of commodity beans to the rows of a list view. setDate swaps in a new list and
 * triggers a redraw, and getCount and getItem treat a null list as empty. getView inflates a row
 * or reuses a recycled one, keeping its child views in a ViewHolder tag. It then fills the name,
 * category, formatted price and coin text, and starts an asynchronous image load through the
 * shared ImageLoader, using placeholder options built once in the constructor.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.CommodityListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsListAdpter extends BaseAdapter {

    /**
     * Holds the caller's list by reference. It stays null until setDate is called, and getCount
     * reports that as zero rows.
     */
    List<CommodityListBean.DataBean> mDataBeanList;
    private Context mContext;
    /**
     * Shared by every image load in this adapter: the same placeholder drawable shows while
     * loading, for an empty URI and on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    private ImageLoader instance;


    public GoodsListAdpter(Context context) {
        this.mContext = context;
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.def_image) // resource or drawable
                .showImageOnFail(R.drawable.def_image) // resource or drawable
                .cacheInMemory(true) // default is false
                .cacheOnDisc(true) // default is false
                .build();
    }

    /**
     * Stores the given list itself, not a copy, then calls notifyDataSetChanged so the list view
     * asks getCount and getView again. Passing null empties the view.
     */
    public void setDate(List<CommodityListBean.DataBean> list) {
        mDataBeanList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataBeanList == null ? 0 : mDataBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataBeanList == null ? null : mDataBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder stored as the tag. Otherwise the holder from the earlier inflate is reused and
        // findViewById is not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commodity_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommodityListBean.DataBean dataBean = mDataBeanList.get(position);
        holder.mCommodityDescription.setText(dataBean.getGoods_name());
        holder.mCommodityTitle.setText(dataBean.getCate_name());
        // The price string resource is used as a format pattern, with the base price as its only
        // argument.
        String basePrice = String.format(mContext.getResources().getString(R.string.price), dataBean.getBase_price());
        holder.mCommodityPrice.setText(basePrice);
        holder.mCommodityGold.setText(dataBean.getTtx_coin());

        String url = dataBean.getBig_img();
        // A path not starting with the host string gets that string prepended with no separator,
        // so "/img/a.jpg" becomes the prefix followed by "/img/a.jpg". A null URL is passed on as
        // is, and the loader then shows the empty-URI placeholder.
        if (url != null && !url.startsWith("http://cdn.example")) url = "http://cdn.example" + url;
        instance.displayImage(url, holder.mCommodityImg, options);
        return convertView;
    }

    /**
     * Finds each child view of a row once, when the row is inflated.
     */
    class ViewHolder {

        private ImageView mCommodityImg;
        private TextView mCommodityDescription;
        private TextView mCommodityTitle;
        private TextView mCommodityPrice;
        private TextView mCommodityGold;
        private RelativeLayout mCommodityLayout;
        private TextView mBuyBtn;

        public ViewHolder(View view) {
            mCommodityImg = view.findViewById(R.id.commodity_image);
            mCommodityDescription = view.findViewById(R.id.commodity_description);
            mCommodityTitle = view.findViewById(R.id.commodity_title);
            mCommodityPrice = view.findViewById(R.id.commodity_price);
            mCommodityGold = view.findViewById(R.id.commodity_gold);
            mCommodityLayout = view.findViewById(R.id.commodity_layout);
            mBuyBtn = view.findViewById(R.id.buy_btn);
        }
    }
}
