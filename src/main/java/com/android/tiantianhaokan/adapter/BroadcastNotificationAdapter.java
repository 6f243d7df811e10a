/*
 * Shows notice items as rows of title and creation time, reading directly from the list passed to
 * the constructor. That list is held, not copied, so later changes to it appear after
 * notifyDataSetChanged.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.NoticeListBean;

import java.util.List;

/**
 * 广播（系统、通知）Adapter
 */

public class BroadcastNotificationAdapter extends BaseAdapter {

    private Context mContext;
    private List<NoticeListBean.DataBean> mList;

    public BroadcastNotificationAdapter(Context mContext, List<NoticeListBean.DataBean> mList) {
        this.mContext = mContext;
        this.mList = mList;

    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getView for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? 0 : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled one is given. Every row is built here with the
        // same layout and its holder set as tag, so a recycled row carries a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.broadcast_notification_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NoticeListBean.DataBean dataBean = mList.get(position);

        viewHolder.mTitle.setText(dataBean.getTitle());
        viewHolder.mDate.setText(dataBean.getCreatetime_text());

        return convertView;
    }

    public class ViewHolder {
        TextView mTitle;
        TextView mDate;


        public ViewHolder(View itemView) {
            mTitle = itemView.findViewById(R.id.broadcast_title);
            mDate = itemView.findViewById(R.id.broadcast_data);
        }
    }
}
