/*
 * Feeds a grid of category names for a drag-to-reorder screen and builds every cell anew on each
 * call. A drag calls exchange, which moves the item and marks the drop position so the next draw
 * shows that cell empty and selected. Removal takes two calls: setRemove blanks a cell, then
 * remove deletes it.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotCategory;

import java.util.List;

public class DragAdapter extends BaseAdapter {
	private static final String TAG = "DragAdapter";

    private Context context;

	public List<HotspotCategory> channelList;

	private int holdPosition;

	private boolean isChanged = false;
	private boolean isItemShow = false;

	boolean isVisible = true;

	public int remove_position = -1;

	public DragAdapter(Context context, List<HotspotCategory> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
        if (channelList == null){
		    return 0;
		}
		return channelList.size();

	}

	@Override
	public HotspotCategory getItem(int position) {
        if (channelList != null && channelList.size() != 0){
			return channelList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is not reused.
		TextView mTextView=(TextView) LayoutInflater.from(context)
	    .inflate(R.layout.univs_itme_channel_view, null);

		mTextView.setText(getItem(position).getName());
		// The first two positions are disabled, unless one of the drag states below enables them
		// again.
		if (position == 0 || position == 1
				){
			//前两个频道不可修改
			mTextView.setEnabled(false);
		}

		// isChanged is cleared here, so the drop cell shows blank for a single draw only.
		if (isChanged && (position == holdPosition) && !isItemShow) {
			mTextView.setText("");
			mTextView.setSelected(true);
			mTextView.setEnabled(true);
			isChanged = false;
		}


		if (!isVisible) {
			if (position == channelList.size()-1) {
				mTextView.setText("");
				mTextView.setSelected(true);
				mTextView.setEnabled(true);
			}
		}

		if(remove_position == position){
            mTextView.setText("");
		}

		return mTextView;
	}


	public void addItem(HotspotCategory channel) {
		channel.setSelect(true);
		channelList.add(channel);
		notifyDataSetChanged();
	}

	/**
	 * Example: with [A,B,C,D], moving 1 to 3 adds B at index 4, giving [A,B,C,D,B], then removes
	 * index 1, leaving [A,C,D,B]. Moving 3 to 1 adds D at index 1 and removes index 4, leaving
	 * [A,D,B,C].
	 */
	public void exchange(int dragPostion, int dropPostion) {
		holdPosition = dropPostion;
		HotspotCategory dragItem = getItem(dragPostion);
		Log.d(TAG, "startPostion=" + dragPostion
				+ ";endPosition=" + dropPostion);
		if (dragPostion < dropPostion) {
			channelList.add(dropPostion + 1, dragItem);
			channelList.remove(dragPostion);
		} else {
			channelList.add(dropPostion, dragItem);
			channelList.remove(dragPostion + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}


	public List<HotspotCategory> getChannnelLst() {
		return channelList;
	}

    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }


    /**
     * Has to follow setRemove, because it deletes the item at remove_position and then resets that
     * field to -1.
     */
    public void remove(){
        channelList.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }
	/**
	 * Swaps the list without calling notifyDataSetChanged, so the caller triggers the redraw
	 * itself.
	 */
	public void setListDate(List<HotspotCategory> list) {
		channelList = list;
	}

	
	public boolean isVisible() {
		return isVisible;
	}
	
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show){
		isItemShow = show;
	}
	
}
