/*
 * Row contract for order lists: each row builds its own View, names its layout resource and
 * reports clickability.
 */
package com.android.tiantianhaokan.oder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface OrderContent {
    public View getView(Context mContext, View convertView, LayoutInflater mInflater);

    public int getLayout();

    public boolean isClickable();
}
