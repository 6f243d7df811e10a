/*
 * The hint and listener live only in fields set by the two-argument constructor; the no-argument
 * one leaves them null, and it is the one the system uses when it recreates a fragment.
 * onCreateView wires the send button, onStart sets up the window each time the dialog starts, and
 * hideProgressdialog turns off the spinner that send turned on.
 */
package com.android.tiantianhaokan.customview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.android.tiantianhaokan.R;

/**
 * Bottom input dialog for a comment or a reply. Send shows a progress indicator and hands the text to
 * the listener; the caller hides the indicator and dismisses the dialog when its request ends.
 */
public class KeyMapDailog extends DialogFragment {
    private String mHint;
    private SendBackListener mSendBackListener;
    private ProgressBar mProgressBar;

    public interface SendBackListener {
        void sendBack(String msg);
    }

    public KeyMapDailog() {
    }

    public KeyMapDailog(String hint, SendBackListener sendBackListener) {
        mHint = hint;
        mSendBackListener = sendBackListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 keeps the default dialog theme and only drops its title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.key_map_dialog_layout, container, false);
        final EditText editText = view.findViewById(R.id.key_map_edit);
        editText.setHint(mHint);
        mProgressBar = view.findViewById(R.id.key_map_progress);
        view.findViewById(R.id.key_map_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means text made only of spaces counts as empty and is not sent.
                String msg = editText.getText().toString().trim();
                // Empty text is not sent. A dialog restored by the system has no listener.
                if (TextUtils.isEmpty(msg) || mSendBackListener == null) {
                    return;
                }
                // The spinner stays visible after sendBack returns; only hideProgressdialog hides
                // it, and another tap on send calls sendBack again with the current text.
                mProgressBar.setVisibility(View.VISIBLE);
                mSendBackListener.sendBack(msg);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set up here, once the dialog exists: the window sits at the bottom, spans the full
        // width, is as tall as its content and keeps the soft keyboard shown.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void hideProgressdialog() {
        // mProgressBar is null until onCreateView has run, so a call before then does nothing.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
