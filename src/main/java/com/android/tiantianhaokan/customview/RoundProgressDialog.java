/*
 * The constructor is private, so createDialog is the only way to get one; it returns the dialog
 * fully set up but not shown, and the caller shows and dismisses it.
 */
package com.android.tiantianhaokan.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A borderless dialog holding only a round spinner.
 */
public class RoundProgressDialog extends Dialog {

    private RoundProgressDialog(Context context) {
        super(context);
    }

    public static RoundProgressDialog createDialog(Context context) {
        RoundProgressDialog dialog = new RoundProgressDialog(context);
        // requestWindowFeature must come before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close it; the back key still cancels it, since setCancelable is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
