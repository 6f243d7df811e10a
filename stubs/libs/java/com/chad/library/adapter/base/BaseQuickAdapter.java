// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), a small working
// replacement: a RecyclerView adapter over a list of items that binds each row through convert()
// and reports clicks on child views registered with BaseViewHolder.addOnClickListener.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected List<T> mData;
    OnItemChildClickListener mChildClickListener;

    public BaseQuickAdapter(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.mAdapter = this;
        convert(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        // Counts data rows only, while the library also counts header, footer, empty and load-more
        // views.
        return mData.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    /** Puts the sub-items of every collapsed expandable item right after it. */
    @SuppressWarnings("unchecked")
    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            T item = mData.get(i);
            if (item instanceof AbstractExpandableItem && !((AbstractExpandableItem) item).isExpanded()) {
                AbstractExpandableItem<T> expandable = (AbstractExpandableItem<T>) item;
                expandable.setExpanded(true);
                // Inserted sub-items are not expanded themselves, because the loop moves down past
                // them, while the library's expandAll also opens nested levels.
                mData.addAll(i + 1, expandable.getSubItems());
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mChildClickListener = listener;
    }
}
