// Stand-in for AlipayPassDialog (com.lzj.pass.dialog), a small working replacement: a six-digit
// password entry with its own number pad. Six digits call onPassFinish with them (the boxes are
// emptied for another try), the close link calls onPayClose and the forget link onPayForget.
package com.lzj.pass.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PayPassView extends RelativeLayout {

    public interface OnPayClickListener {
        void onPassFinish(String passContent);

        void onPayClose();

        void onPayForget();
    }

    private static final int LENGTH = 6;
    private final StringBuilder mPassword = new StringBuilder();
    private final TextView[] mBoxes = new TextView[LENGTH];
    private final int mPad;
    private OnPayClickListener mListener;

    public PayPassView(Context context) {
        super(context);
        mPad = (int) (12 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout top = row(column);
        link(top, "关闭", 0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPayClose();
                }
            }
        });
        link(top, "请输入支付密码", 1).setTextColor(Color.BLACK);

        LinearLayout boxes = row(column);
        for (int i = 0; i < LENGTH; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, Color.GRAY);
            mBoxes[i] = link(boxes, "", 1);
            mBoxes[i].setBackground(border);
            mBoxes[i].setTextColor(Color.BLACK);
        }

        TextView forget = link(column, "忘记密码?", 0);
        ((LinearLayout.LayoutParams) forget.getLayoutParams()).gravity = Gravity.END;
        // The app hides this link through its own R.id.tv_forget, when it defines that id.
        int forgetId = getResources().getIdentifier("tv_forget", "id", context.getPackageName());
        if (forgetId != 0) {
            forget.setId(forgetId);
        }
        forget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPayForget();
                }
            }
        });

        String keys = "123456789 0<";
        LinearLayout keyRow = null;
        for (int i = 0; i < keys.length(); i++) {
            if (i % 3 == 0) {
                keyRow = row(column);
            }
            final char key = keys.charAt(i);
            TextView button = link(keyRow, key == '<' ? "删除" : String.valueOf(key), 1);
            button.setTextColor(Color.BLACK);
            button.setBackgroundColor(0xFFEEEEEE);
            if (key != ' ') {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
            }
        }
    }

    private LinearLayout row(LinearLayout parent) {
        LinearLayout row = new LinearLayout(getContext());
        parent.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Adds a text to the layout; weight 1 shares the row's width. */
    private TextView link(LinearLayout parent, String text, int weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(18);
        view.setTextColor(Color.BLUE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(mPad, mPad, mPad, mPad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight);
        params.setMargins(2, 2, 2, 2);
        parent.addView(view, params);
        return view;
    }

    private void press(char key) {
        if (key == '<') {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
            }
        } else if (mPassword.length() < LENGTH) {
            mPassword.append(key);
        }
        for (int i = 0; i < LENGTH; i++) {
            mBoxes[i].setText(i < mPassword.length() ? "●" : "");
        }
        if (mPassword.length() == LENGTH) {
            String password = mPassword.toString();
            mPassword.setLength(0);
            for (TextView box : mBoxes) {
                box.setText("");
            }
            if (mListener != null) {
                mListener.onPassFinish(password);
            }
        }
    }

    public PayPassView setPayClickListener(OnPayClickListener listener) {
        mListener = listener;
        return this;
    }
}
