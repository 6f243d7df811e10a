// Stand-in for AlipayPassDialog (com.lzj.pass.dialog), a small working replacement: a dialog at
// the bottom of the screen holding a PayPassView, shown as soon as it is created.
package com.lzj.pass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class PayPassDialog {

    private final Dialog mDialog;
    private final PayPassView mPassView;

    public PayPassDialog(Context context) {
        mPassView = new PayPassView(context);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mPassView);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    public PayPassView getPayViewPass() {
        return mPassView;
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
