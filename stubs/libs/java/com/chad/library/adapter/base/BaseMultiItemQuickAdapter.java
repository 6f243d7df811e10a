// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), a small working
// replacement: each row's view type is its item's getItemType(), inflated from the layout given
// to addItemType for that type.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always builds a plain BaseViewHolder, while the library creates the K subclass by
        // reflection.
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(mLayouts.get(viewType), parent, false));
    }
}
