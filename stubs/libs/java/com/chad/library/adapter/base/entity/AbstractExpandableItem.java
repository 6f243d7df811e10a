// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), a small working
// replacement: an item carrying sub-items that BaseQuickAdapter.expandAll() shows right after it.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {

    private boolean mExpanded;
    /**
     * Starts as an empty list, while the library's list stays null until the first addSubItem.
     */
    private final List<T> mSubItems = new ArrayList<>();

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public List<T> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(T subItem) {
        mSubItems.add(subItem);
    }

    /** Nesting depth of the item, 0 for the outermost level. */
    public abstract int getLevel();
}
