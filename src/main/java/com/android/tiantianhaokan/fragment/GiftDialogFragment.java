/*
 * The dialog is set up step by step through the fragment lifecycle. onCreate copies the three
 * argument strings into fields, onCreateView inflates the layout, onViewCreated looks up the
 * image, the close icon and the button, and onActivityCreated fills them in and attaches this
 * fragment as their click listener. Clicking the close icon dismisses the dialog, while the button
 * does something only when a URL was given.
 */
package com.android.tiantianhaokan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.bumptech.glide.Glide;

/**
 * Promotional dialog with an image, a close icon and a button that opens mJumpUrl in
 * WebViewActivity. Its content comes from the constructor, kept in the arguments so that a
 * dialog the system recreates shows the same.
 */
public class GiftDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView mImageView;
    private ImageView mCancelImg;
    private Button mJumpButton;
    private String mImgPath;
    private String mButtonText;
    private String mJumpUrl;
    /**
     * Used when the system recreates the fragment, which depends on the saved arguments. onCreate
     * reads the arguments without a null check, so a new dialog must be built with the
     * three-argument constructor.
     */
    public GiftDialogFragment() {
    }

    /**
     * Stores the values under the keys img, text and url, which onCreate reads back into the
     * fields.
     */
    public GiftDialogFragment(String mImgPath, String mButtonText, String mJumpUrl) {
        Bundle args = new Bundle();
        args.putString("img", mImgPath);
        args.putString("text", mButtonText);
        args.putString("url", mJumpUrl);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImgPath = getArguments().getString("img");
        mButtonText = getArguments().getString("text");
        mJumpUrl = getArguments().getString("url");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the Dialog exists by then. A tap outside the dialog no longer
        // dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_gift_app_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mImageView = view.findViewById(R.id.activity_img);
        mCancelImg = view.findViewById(R.id.close_img);
        mJumpButton  = view.findViewById(R.id.jump_button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the views that initView looked up are already assigned.
        initEvents();
    }

    private void initEvents() {
        // An empty or missing text keeps the layout's own button label, and an empty image path
        // leaves the image view unloaded.
        if (!TextUtils.isEmpty(mButtonText)) {
            mJumpButton.setText(mButtonText);
        }
        if (!TextUtils.isEmpty(mImgPath)) {
            // mImgPath is treated as a path: it is appended to a fixed host prefix before Glide
            // loads it into the image view.
            String imageUrl = "http://images.example" + mImgPath;
            Glide.with(getContext()).load(imageUrl).into(mImageView);
        }

        mCancelImg.setOnClickListener(this);
        mJumpButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                dismiss();
            break;
            case R.id.jump_button:
                // Without a URL the button does nothing and the dialog stays open. Otherwise
                // WebViewActivity receives the URL as the "url" extra and the dialog closes.
                if (!TextUtils.isEmpty(mJumpUrl)) {
                    Intent intent = new Intent();
                    intent.putExtra("url", mJumpUrl);
                    intent.setClass(getContext(), WebViewActivity.class);
                    getContext().startActivity(intent);
                    dismiss();
                }
            break;
        }
    }
}
