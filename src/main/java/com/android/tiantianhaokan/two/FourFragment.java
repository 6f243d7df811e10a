/*
 * Builds the user profile tab: it inflates the layout, registers itself as click listener on four
 * tappable rows, then fills name, id and avatar from values cached in shared preferences. A
 * relative avatar path gets the image host prefixed before Glide loads it, with one drawable used
 * both as placeholder and on error. Taps open the information, collection or settings screens, or
 * a web view whose address comes from a config string parsed out of preferences.
 */
package com.android.tiantianhaokan.two;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.ui.InformationActivity;
import com.android.tiantianhaokan.ui.MyCollectListActivity;
import com.android.tiantianhaokan.ui.SettingsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/*
我的模块
 */
public class FourFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout mInformationInfo;
    private RelativeLayout mCustomService;
    private RelativeLayout mMyCollectLayout;
    private RelativeLayout mSettings;
    private View mRootView;
    private CircleImageView mUserHeadPic;
    private TextView mUserName;
    private TextView mUserId;
    /**
     * mUser, mId and mUserPicture are read once per view creation, so the profile only changes
     * when the view is rebuilt.
     */
    private String mUser;
    private String mId;

    private String mUserPicture;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.four_fragment_layout, container, false);
        // initView must run first: it assigns the text and image views that the lines below write
        // into.
        initView();
        // If a preference read throws, the remaining fields keep their earlier values, which are
        // null on first creation; a null picture then skips the prefix step below.
        try {
            mUser = SharedPMananger.getString("nickname", "");
            mUserPicture = SharedPMananger.getString("userPicture", "");
            mId = SharedPMananger.getString("userId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUserName.setText(mUser);
        mUserId.setText(String.format(getResources().getString(R.string.user_id), mId));
        // A stored relative path such as /a.png becomes the image host followed directly by
        // /a.png, with no slash inserted; a value already starting with the host is left as is.
        if (mUserPicture != null && !mUserPicture.startsWith("http://images.example")) {
            mUserPicture = "http://images.example" + mUserPicture;
        }
        // Glide is bound to the hosting activity, so the request follows its lifecycle.
        Glide.with(getActivity()).load(mUserPicture).placeholder(R.drawable.ic_pay_voucher).error(R.drawable.ic_pay_voucher).into(mUserHeadPic);

        return mRootView;
    }

    private void initView() {
        mInformationInfo = mRootView.findViewById(R.id.information_info);
        mCustomService = mRootView.findViewById(R.id.custom_service);
        mMyCollectLayout = mRootView.findViewById(R.id.my_collect_layout);
        mSettings = mRootView.findViewById(R.id.settings);
        mUserName = mRootView.findViewById(R.id.user_name);
        mUserId = mRootView.findViewById(R.id.user_id);
        mUserHeadPic = mRootView.findViewById(R.id.user_head_pic);

        mInformationInfo.setOnClickListener(this);
        mCustomService.setOnClickListener(this);
        mMyCollectLayout.setOnClickListener(this);
        mSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the four rows registered in initView; any other id falls to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.information_info:
                Intent intent = new Intent(getActivity(), InformationActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.custom_service:
                try {
                    // The customer service address sits inside the config string cached under
                    // MJKJ_CONFIG_LIST; parsing or launch errors are caught and printed, so a
                    // failed tap just does nothing.
                    String mjConfigStr = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
                    ConfigUtils configUtils = new ConfigUtils(mjConfigStr);
                    //调转联系客服
                    String customerServiceUrl = configUtils.getCustomerServiceUrl();
                    Intent intent1 = new Intent();
                    intent1.putExtra("url", customerServiceUrl);
                    intent1.setClass(getContext(), WebViewActivity.class);
                    getContext().startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.my_collect_layout:
                startActivity(new Intent(getActivity(), MyCollectListActivity.class));
                break;
            case R.id.settings:
                Intent intent2 = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
