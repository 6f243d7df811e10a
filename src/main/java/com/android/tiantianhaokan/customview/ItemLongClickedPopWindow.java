package com.android.tiantianhaokan.customview;

import android.widget.PopupWindow;

/**
 * Pop-up for a long-pressed web view item.
 */
public class ItemLongClickedPopWindow extends PopupWindow {
}
