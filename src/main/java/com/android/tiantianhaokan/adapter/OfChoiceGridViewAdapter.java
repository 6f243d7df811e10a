/*
 * Grid adapter for choice categories with two modes. With isMore set it shows every category.
 * Otherwise it shows a capped number of categories followed by one extra "more" tile. getCount
 * works out the cap and writes it into the size field, which getView then reads to tell a category
 * cell from the "more" tile, so getView relies on getCount having run first.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.OfChoiceCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OfChoiceGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OfChoiceCategory.DataBean> list;
    LayoutInflater layoutInflater;
    /**
     * Written by getCount and read by getView. In isMore mode it holds the full list size.
     */
    int size;
    private ImageView mItemImg;
    private TextView mItemText;
    boolean mIsMore = false;
    private DisplayImageOptions options;
    private ImageLoader instance;

    public OfChoiceGridViewAdapter(Context context, ArrayList<OfChoiceCategory.DataBean> categorys, boolean isMore) {
        this.context = context;
        this.list = categorys;
        this.mIsMore = isMore;
        layoutInflater = LayoutInflater.from(context);
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.def_image) // resource or drawable
                .showImageOnFail(R.drawable.def_image) // resource or drawable
                .cacheInMemory(true) // default is false
                .cacheOnDisc(true) // default is false
                .build();

    }

    @Override
    public int getCount() {
        // Sizes 0 to 4 are kept, 5 to 8 drop to 4, and 9 or more drop to 9, then one cell is added
        // for "more". For example, 7 categories give size 4 and a count of 5, 12 give 9 and 10,
        // and 0 give only the "more" cell.
        size = list.size();
        if (mIsMore) {
            return list.size();
        } else if (size > 4 && size < 9) {
            size = 4;
        } else if (size >= 9) {
            size = 9;
        }
        return size + 1;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on each call, and mItemImg and mItemText are overwritten to point
        // at the cell being built.
        View view = layoutInflater.inflate(R.layout.ofchoice_grid_item, null);
        mItemImg = view.findViewById(R.id.ofchoice_item_img);
        mItemText = view.findViewById(R.id.ofchoice_item_txt);
        if (mIsMore) {
            instance.displayImage(list.get(position).getCimg(), mItemImg, options);
            mItemText.setText(list.get(position).getCname());
        } else if (position < size) {
            instance.displayImage(list.get(position).getCimg(), mItemImg, options);
            mItemText.setText(list.get(position).getCname());
        } else {
            mItemImg.setBackgroundResource(R.drawable.ic_more);
            mItemText.setText(R.string.more);
        }
        return view;
    }
}
