/*
 * Builds the profile tab by inflating the layout, binding its views and making the fragment the
 * one click handler that sends each tapped row to an activity, a web page or a toast. Each
 * onResume reloads the name, id and avatar from shared preferences. It then fires two asynchronous
 * requests, one for the user's coin and power figures and one for notice titles, whose callbacks
 * write into the views. getUserConfig must run before getNotices, because it stores the token that
 * getNotices sends. The notice text lives in a field that onResume clears before each fetch.
 */
package com.android.tiantianhaokan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.NoticeListBean;
import com.android.tiantianhaokan.bean.UserConfigBean;
import com.android.tiantianhaokan.customview.MarqueeTextView;
import com.android.tiantianhaokan.ui.BroadcastNotificationActivity;
import com.android.tiantianhaokan.ui.FriendActivity;
import com.android.tiantianhaokan.ui.InformationActivity;
import com.android.tiantianhaokan.ui.MemberActivity;
import com.android.tiantianhaokan.ui.MyCollectListActivity;
import com.android.tiantianhaokan.ui.SettingsActivity;
import com.android.tiantianhaokan.ui.TransactionSettingActivity;
import com.android.tiantianhaokan.ui.TtxMallActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;

/**
 * Holds the views found once in initView and the profile values reread in each onResume.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MeFragment";
    private RelativeLayout mTransactionPassword;
    private RelativeLayout mMyFriendLayout;
    private RelativeLayout mCollectRelative;
    private RelativeLayout mSettingLayout;
    protected View rootView;
    private RelativeLayout mInformationLayout;
    private RelativeLayout mShareLayout;
    private RelativeLayout mCustomService;
    private RelativeLayout mMemberRelative;
    private TextView mUserName;
    private TextView mUserId;
    private CircleImageView mUserHeadPic;
    private String mUserPicture;
    private String mUser;
    private String mId;
    private TextView mPower;
    private TextView mEffectivPower;
    private TextView mWorthTtxNum;
    private TextView mFreezeTtxNum;
    private TextView mTtxNum;
    private MarqueeTextView mBroadcastNotification;
    private TextView mMember;
    private LinearLayout mTtxMallLayout;
    private LinearLayout mLocalLifeLayout;
    private LinearLayout mSuperEarnLayout;
    private TextView mPShanerPower;


    /**
     * initView needs rootView assigned first, since it looks up every view from it. Views are
     * bound here once per view creation, while their content is filled in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.me_layout,container,false);
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failing preference read is only printed. Any field it did not reach keeps its value
        // from the previous resume, or null on the first, and setText then shows that value.
        try {
            mUser = SharedPMananger.getString("nickname", "'");
            mUserPicture = SharedPMananger.getString("userPicture", "'");
            mId = SharedPMananger.getString("userId", "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUserName.setText(mUser);
        mUserId.setText(String.format(getResources().getString(R.string.user_id), mId));
        // Relative picture paths get the fixed host prefix, so "/head/7.png" becomes the host
        // followed by "/head/7.png". Values that already start with the prefix, and null, are left
        // unchanged.
        if (mUserPicture != null && !mUserPicture.startsWith("http://app.example")){
            mUserPicture = "http://app.example" + mUserPicture;
        }
        // The same drawable serves as the placeholder while loading and as the image when the load
        // fails.
        Glide.with(getActivity()).load(mUserPicture).placeholder(R.drawable.ic_pay_voucher).error(R.drawable.ic_pay_voucher).into(mUserHeadPic);
        // Order matters: getUserConfig stores mToken synchronously before its request starts, and
        // getNotices reads it right after.
        getUserConfig();
        // Clearing first stops titles from an earlier resume being appended to again by the new
        // callback.
        notices = "";
        getNotices();

    }
    /**
     * Receives the numbered notice titles appended in getNotices' success callback;
     * setNotices(true) displays it.
     */
    private String notices="";
    private void initView() {
        mTransactionPassword = rootView.findViewById(R.id.transaction_setting);
        mMyFriendLayout = rootView.findViewById(R.id.my_friend_layout);
        mCollectRelative = rootView.findViewById(R.id.my_collect_layout);
        mSettingLayout = rootView.findViewById(R.id.settings);
        mInformationLayout = rootView.findViewById(R.id.information_info);
        mShareLayout = rootView.findViewById(R.id.share_layout);
        mCustomService = rootView.findViewById(R.id.custom_service);
        mMemberRelative = rootView.findViewById(R.id.member_relative);
        mUserName = rootView.findViewById(R.id.user_name);
        mUserId = rootView.findViewById(R.id.user_id);
        mUserHeadPic = rootView.findViewById(R.id.user_head_pic);
        mPower = rootView.findViewById(R.id.power);
        mEffectivPower = rootView.findViewById(R.id.effective_power);
        mWorthTtxNum = rootView.findViewById(R.id.worth_ttx_num);
        mFreezeTtxNum = rootView.findViewById(R.id.freeze_ttx_num);
        mTtxNum = rootView.findViewById(R.id.ttx_num);
        mBroadcastNotification = rootView.findViewById(R.id.broadcast_notification);
        mMember = rootView.findViewById(R.id.member);
        mTtxMallLayout = rootView.findViewById(R.id.ttx_mall_layout);
        mLocalLifeLayout = rootView.findViewById(R.id.local_life_layout);
        mSuperEarnLayout = rootView.findViewById(R.id.super_earn_layout);

        // All thirteen clickable views share this fragment as listener, and onClick tells them
        // apart by id.
        mTransactionPassword.setOnClickListener(this);
        mMyFriendLayout.setOnClickListener(this);
        mCollectRelative.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mInformationLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mCustomService.setOnClickListener(this);
        mMemberRelative.setOnClickListener(this);
        mBroadcastNotification.setOnClickListener(this);
        mTtxMallLayout.setOnClickListener(this);
        mLocalLifeLayout.setOnClickListener(this);
        mSuperEarnLayout.setOnClickListener(this);
        mMember.setOnClickListener(this);
        mPShanerPower = rootView.findViewById(R.id.shar_num);
        // Share power comes from the config list string cached in preferences. If parsing or
        // formatting throws, the label keeps its layout text.
        try {
            String configs = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
            ConfigUtils configUtils = new ConfigUtils(configs);
            String sharePower = configUtils.getPSharePower();
            String  power = String.format(getResources().getString(R.string.shar_power),sharePower);
            mPShanerPower.setText(power);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the accumulated notices text and the fixed no-notices string resource.
     */
    private void setNotices(boolean hasNotices){
        if (hasNotices){
            mBroadcastNotification.setText(notices);
        }else {
            mBroadcastNotification.setText(getString(R.string.no_notices));
        }

    }
    @Override
    public void onClick(View v) {
        Intent intent;
        // The member badge and the member row both open MemberActivity. The local life and super
        // earn entries only show the same fixed toast.
        switch (v.getId()){
            case R.id.my_friend_layout:
                intent = new Intent(getActivity(), FriendActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.my_collect_layout:
                startActivity(new Intent(getActivity(), MyCollectListActivity.class));
                break;
            case R.id.transaction_setting:
                intent = new Intent(getActivity(), TransactionSettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.information_info:
                intent = new Intent(getActivity(), InformationActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.settings:
                intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.broadcast_notification:
                startActivity(new Intent(getActivity(), BroadcastNotificationActivity.class));
                break;
            case R.id.member:
            case R.id.member_relative:
                startActivity(new Intent(getActivity(), MemberActivity.class));
                break;
            case R.id.share_layout:
                // The share page is the fixed host plus "/share/" and the stored account id, so
                // account 42 gives a path ending in /share/42. An empty id still opens the page
                // with nothing after the slash. Any exception is printed and the tap then does
                // nothing.
                try {
                    Intent encodeIntent = new Intent();
                    String accountId =  SharedPMananger.getString("accountid", "");
                    String url = "http://app.example/share/"+accountId;
                    encodeIntent.putExtra("url", url);
                    encodeIntent.setClass(getContext(), WebViewActivity.class);
                    getContext().startActivity(encodeIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.custom_service:
                // The customer service URL is read from the cached config list on every tap, so it
                // follows whichever config was last saved.
                try {
                    String configs = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
                    ConfigUtils configUtils = new ConfigUtils(configs);
                    String url = configUtils.getCustomerServiceUrl();
                    Intent encodeIntent = new Intent();
                    encodeIntent.putExtra("url", url);
                    encodeIntent.setClass(getContext(), WebViewActivity.class);
                    getContext().startActivity(encodeIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.ttx_mall_layout:
                startActivity(new Intent(getActivity(), TtxMallActivity.class));

                break;
            case R.id.local_life_layout:

                ToastUtils.showToast(getActivity(), "功能开发中，敬请期待。。。");
                break;
            case R.id.super_earn_layout:
                ToastUtils.showToast(getActivity(), "功能开发中，敬请期待。。。");
                break;
        }
    }

    /**
     * Stores the token in mToken before the asynchronous request, so callers such as onResume can
     * rely on it once this returns. The failure callback only logs, leaving the coin and power
     * views as they were.
     */
    public void getUserConfig(){
        try {
            mToken = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getUserTtxConfig(mToken, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.i(TAG, "onFailure: error = " + error + "----content = " + content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Type type =new TypeToken<UserConfigBean>(){}.getType();
                    Log.e(TAG, "onSuccess getPropertyList : statusCode = " + statusCode + "---context = " + content);
                    UserConfigBean bean = (UserConfigBean) ParseUtils.Gson2Object(content, type);
                    // Here the code is compared as the string "1", while getNotices compares its
                    // code as an int. The views are updated only on success and while the fragment
                    // is attached; otherwise they keep their previous values.
                    if ("1".equals(bean.getCode()) && isAdded()){
                        setDate(bean.getData());
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Fills the coin count, the frozen coins and the price-formatted amount. It then builds the
     * power line from the all_power format, with a literal suffix appended to both numbers.
     */
    private void setDate(UserConfigBean.DataBean data){
        mTtxNum.setText(data.getTtx_coin());
        mFreezeTtxNum.setText(data.getDj_ttx_coin());
        mWorthTtxNum.setText(String.format(getResources().getString(R.string.price),data.getAmount()));
        String power = String.format(getActivity().getResources().getString(R.string.all_power),
                data.getComputing_power()+"倍",data.getUser_power()+"倍");
        // Both labels must appear in the formatted text. Each span covers the four characters from
        // a label's start, which is the three-character label plus its colon, and colors them
        // white.
        int index = power.indexOf("总算力:");
        int index2 = power.indexOf("已激活:");
        SpannableStringBuilder style=new SpannableStringBuilder(power);
        style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.white)),index,index+4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.white)),index2,index2+4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mPower.setText(style);
        // An empty or null level hides the member badge entirely, which also removes it as a tap
        // target. A non-empty level shows it with that text.
        if (TextUtils.isEmpty(data.getUser_level())){
            mMember.setVisibility(View.GONE);
        }else {
            mMember.setVisibility(View.VISIBLE);
            mMember.setText(data.getUser_level());
        }
    }
    /**
     * Set by getUserConfig and reused by getNotices within the same resume.
     */
    private String mToken;

    private void getNotices() {
        HttpAPIControl.newInstance().getNoticeList("0",mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Type type =new TypeToken<NoticeListBean>(){}.getType();
                Log.e(TAG, "getNotices onSuccess: statusCode = " + statusCode + "---context = " + content);
                NoticeListBean bean = (NoticeListBean) ParseUtils.Gson2Object(content, type);
                // Here the code is compared as an int, and any code other than 1 shows the
                // no-notices text.
                int code = bean.getCode();
                if (code == 1){
                    if (bean.getData() != null && bean.getData().size() > 0){
                        // Only the first three titles are numbered and joined, with a comma after
                        // each one except the third or the last. Five notices A to E give
                        // "1、A,2、B,3、C", and two give "1、A,2、B". setNotices(true) runs on every
                        // pass, including the skipped ones, so the view shows the string built so
                        // far.
                        for (int i = 0; i < bean.getData().size(); i++) {
                            if (i<3){
                                if (i == 2|| i == bean.getData().size()-1){
                                    notices += (i+1) + "、" + bean.getData().get(i).getTitle();
                                }else {
                                    notices += (i+1) + "、" + bean.getData().get(i).getTitle() + ",";
                                }
                            }
                            setNotices(true);
                        }
                    }else {
                        setNotices(false);
                    }

                }else {
                    setNotices(false);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failed request replaces the marquee text with the no-notices string instead of
                // leaving the previous notices.
                setNotices(false);
                Log.e(TAG, "getNotices onFailure: ---context = " + content+"error = "+error);
            }
        });
    }

}
