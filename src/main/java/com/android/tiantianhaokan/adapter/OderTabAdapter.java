/*
 * List adapter over a growing list of hotspot article beans. addData appends each non-null batch
 * in order and redraws, and getData hands out the live backing list. getView inflates the
 * three-image row layout or reuses a recycled row, and stores a ViewHodler in the row's tag.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OderTabAdapter extends BaseAdapter {

    /**
     * Starts empty and only grows. Entries repeated across batches are all kept.
     */
    private List<HotspotListBean.DataBean> mArticles = new ArrayList<>();
    private Context context;
    private ImageLoader instance;
    private DisplayImageOptions options;

    public OderTabAdapter(Context context) {
        this.context = context;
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
     * A null batch is ignored with no redraw, while an empty batch still triggers
     * notifyDataSetChanged.
     */
    public void addData(List<HotspotListBean.DataBean> datas) {
        if (datas != null) {
            mArticles.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so a caller that changes it must call notifyDataSetChanged
     * for the view to follow.
     */
    public List<HotspotListBean.DataBean> getData() {
        return mArticles;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public HotspotListBean.DataBean getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewholder = null;
        // A null convertView means nothing can be recycled, so a new row and holder are made.
        // Otherwise the holder is read back from the tag set when that row was inflated.
        if (convertView == null) {
            viewholder = new ViewHodler();
            convertView = View.inflate(context, R.layout.hotspot_itme_three_img_view, null);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHodler) convertView.getTag();
        }
        return convertView;
    }

    class ViewHodler {
        public TextView title;
        public ImageView image_icon1, image_icon2, image_icon3;
        public TextView authorname;
        public TextView date;
        public TextView readnum;
    }

}
