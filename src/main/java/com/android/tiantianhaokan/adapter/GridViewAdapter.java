/*
 * Backs a grid-style AdapterView: getView inflates univs_itme_channel_view, treating its root as a
 * TextView, and reuses convertView when one is passed in. The list is stored by reference, not
 * copied, so later changes to it show after the adapter is told its data changed.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotChannelBean;

import java.util.ArrayList;

/**
 * Channel grid of the hot-spot drawer: one cell per channel, in pager order, showing its name.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HotspotChannelBean.DataBean> mChannelList;

    public GridViewAdapter(Context context, ArrayList<HotspotChannelBean.DataBean> channelList) {
        mContext = context;
        mChannelList = channelList;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of an exception.
        return mChannelList == null ? 0 : mChannelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is assumed to come from the same layout, so its root is a TextView.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.univs_itme_channel_view, parent, false);
        }
        textView.setText(mChannelList.get(position).getCname());
        return textView;
    }
}
