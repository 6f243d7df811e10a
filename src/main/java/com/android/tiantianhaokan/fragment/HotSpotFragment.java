/*
 * Shows hotspot news channels as scrollable tabs over a ViewPager, a right-hand drawer with a grid
 * of the same channels, and a panel with the day's reward estimate and a claim button. The channel
 * list comes from a SharedPreferences cache or, when that is empty, from the network, and the
 * response is cached for later views. The network callbacks never touch views: they put results in
 * fields or Bundles and post to the handler, which updates the UI. The estimate is requested when
 * the view is created, on every resume, and again after each claim result, so the panel follows
 * the server's figures.
 */
package com.android.tiantianhaokan.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.GridViewAdapter;
import com.android.tiantianhaokan.adapter.NewsFragmentPagerAdapter;
import com.android.tiantianhaokan.bean.GetTTXBean;
import com.android.tiantianhaokan.bean.HotspotChannelBean;
import com.android.tiantianhaokan.bean.TTXEstimateBean;
import com.android.tiantianhaokan.ui.SearchActivity;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.LogUtil;
import com.android.tiantianhaokan.util.OkHttpUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.ScreenSizeUtil;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;

public class HotSpotFragment extends Fragment {
    private View mFailure_view;
    private LinearLayout mRight;
    private DrawerLayout mDrawerLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private GridView mGridView;
    private GridViewAdapter mGridAdapter;
    private TextView mDaynum, mDayGet;
    private Button mGetTTX;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment. The network callbacks post here to touch views on that thread. what = 1 is a
     * claim result, 2 is channel JSON, 3 is a refreshed estimate and 4 a failed channel request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    mFailure_view.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mFailure_view.setVisibility(View.GONE);
                    String result = msg.getData().getString("json");
                    initNaigation(result);
                    break;
                case 3:

                    if (mTTXData != null) {
                        String estimateFormat = getResources().getString(R.string.day_estimate);
                        if (!TextUtils.isEmpty(mTTXData.getDay_ttx())) {
                            String estiNum = String.format(estimateFormat, mTTXData.getDay_ttx());
                            mDaynum.setText(estiNum);
                        }

                        String controlled = getResources().getString(R.string.day_Controlled);
                        if (!TextUtils.isEmpty(mTTXData.getUser_read_ttx())) {
                            String controlledNum = String.format(controlled, mTTXData.getUser_read_ttx());
                            SpannableString ss = new SpannableString(controlledNum);
                            int start = controlledNum.indexOf(mTTXData.getUser_read_ttx());
                            ss.setSpan(new HotSpotFragment.Clickable(R.color.hotsopt_ttx), start, start + mTTXData.getUser_read_ttx().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mDayGet.setText(ss);
                        }

                    }
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    int code = bundle.getInt("code");
                    String strMsg = bundle.getString("msg");
                    String getttxSt = bundle.getString("getttx");
                    if (code == 1 && !TextUtils.isEmpty(getttxSt)) {
                        ttxDialog(code, strMsg, getttxSt);
                    } else {
                        ApplicationUtil.showToastInLogin(strMsg);
                    }
                    freshenTTX();
                    break;
            }


        }
    };
    /**
     * The single ordered channel list that feeds both the ViewPager adapter and the drawer grid,
     * so a grid position is also a page index.
     */
    private ArrayList<HotspotChannelBean.DataBean> myChannel = new ArrayList<>();
    /**
     * Written by the estimate callback only when the fragment is added, then read by handler case
     * 3. It stays null until the first successful response.
     */
    private TTXEstimateBean.DataBean mTTXData;

    private ImageView mSearchView;
    private static final int MA_REQUESTCODE = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hotspot_layout, container, false);
        initView(rootView);
        // onResume also calls freshenTTX, so on first display the estimate is requested twice.
        freshenTTX();
        return rootView;
    }

    private void initView(View v) {

        mDrawerLayout = v.findViewById(R.id.drawer_layout_home);
        mRight = v.findViewById(R.id.right_draw);
        mGridView = v.findViewById(R.id.channer_item_button);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mRight.getLayoutParams();
        // The drawer takes 66% of the screen width, truncated by the cast. For example, a 1080 px
        // wide screen gives 712 px, since 712.8 is cut down.
        params.width = (int) (ScreenSizeUtil.getScreenWidth(getContext()) * 0.66);
        mRight.setLayoutParams(params);
        v.findViewById(R.id.add_naviga_itme_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mRight);
            }
        });
        v.findViewById(R.id.iv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(mRight);
            }
        });

        mSearchView = v.findViewById(R.id.search_icon);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searIntent = new Intent(getContext(), SearchActivity.class);
                startActivity(searIntent);
            }
        });
        mFailure_view = v.findViewById(R.id.failure_view);
        v.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this reload button fetches channels again once a cache exists, because
                // initChannel uses the cache whenever it is not empty.
                getMjChanneldata();
            }
        });
        mTabLayout = v.findViewById(R.id.category_tab);
        mViewpager = v.findViewById(R.id.viewpager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Runs before mGridAdapter is created, so when the cache is used, initNaigation sees a
        // null adapter and skips the notify. The adapter built just below then starts from the
        // already filled list.
        initChannel();
        mTabLayout.setupWithViewPager(mViewpager);
        mGridAdapter = new GridViewAdapter(getContext(), myChannel);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid and the pager are both built from myChannel in the same order, so grid
                // item i opens page i.
                mViewpager.setCurrentItem(i);
                mDrawerLayout.closeDrawer(mRight);
            }
        });

        mDaynum = v.findViewById(R.id.day_estimate);
        mDayGet = v.findViewById(R.id.day_Controlled);
        mGetTTX = v.findViewById(R.id.get_ttx);

        mGetTTX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReadTTX();
            }
        });
    }

    /**
     * 初始化频道栏目
     */
    private void initChannel() {
        try {
            // An empty string means nothing has been cached yet. Only a successful channel
            // response with code "1" writes this key.
            String channel_cache = SharedPMananger.getString("MJKJ_CHANNEL_LIST", "");
            if ("".equals(channel_cache)) {
                getMjChanneldata();
            } else {
                initNaigation(channel_cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化导航栏类型
     */
    private void initNaigation(String channel) {

        try {
            // The JSON may come from the cache or from handler case 2. Parse failures are caught
            // below, leaving the current tabs as they were.
            HotspotChannelBean channelBean = (HotspotChannelBean) ParseUtils.
                    Gson2Object(channel, new TypeToken<HotspotChannelBean>() {
                    }.getType());
            if (channelBean != null) {
                // myChannel is refilled, so a reload or a new view shows each channel once.
                myChannel.clear();
                for (HotspotChannelBean.DataBean dataBean : channelBean.getData()) {
                    myChannel.add(dataBean);
                }
                // A new pager adapter is installed on every call rather than updating the old one.
                setViewPagerV(myChannel);
                if (mGridAdapter != null)
                    mGridAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取栏目数据
     */
    private void getMjChanneldata() {
        try {
            String token = SharedPMananger.getString("token", "");
            OkHttpUtils.getInstance().getHotSpotCategory("1", token, new OkHttpUtils.NetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    HotspotChannelBean channelBean = (HotspotChannelBean) ParseUtils.
                            Gson2Object(response.body().string(), new TypeToken<HotspotChannelBean>() {
                            }.getType());
                    // Here the code is compared as the string "1". Any other code, or a null
                    // parse, posts nothing, so the failure view keeps its current state.
                    if (channelBean != null && channelBean.getCode().equals("1")) {
                        // The parsed bean is serialized again, so the cache and the handler get
                        // the same JSON form of the response.
                        String channel = ParseUtils.Object2Json(channelBean);
                        SharedPMananger.putString("MJKJ_CHANNEL_LIST", channel);

                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("json", channel);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A transport failure shows the failure view, whose reload button calls this
                    // method again.
                    handler.sendEmptyMessage(4);
                }
            });
        } catch (Exception e) {
            LogUtil.e(HotSpotFragment.class, "getChanneldata exception", 172);
        }

    }

    private void setViewPagerV(ArrayList<HotspotChannelBean.DataBean> channel) {
        mViewpager.setAdapter(new NewsFragmentPagerAdapter(getChildFragmentManager(), channel));
        // setOnPageChangeListener keeps one listener, so each new adapter's listener replaces the
        // previous one.
        mViewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Releases players of both video libraries on every page switch, so a video from
                // the page left behind stops playing.
                Jzvd.releaseAllVideos();
                VideoPlayerManager.instance().releaseVideoPlayer();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        freshenTTX();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取预估天天星
     */
    private void freshenTTX() {

        try {
            String token = SharedPMananger.getString("token", "");
            OkHttpUtils.getInstance().getEstimateTtx(token, new OkHttpUtils.NetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    TTXEstimateBean ttxEstimateBean = (TTXEstimateBean)
                            ParseUtils.Gson2Object(response.body().string(), new TypeToken<TTXEstimateBean>() {
                            }.getType());
                    // isAdded() is checked before storing data, because handler case 3 calls
                    // getResources(), which needs the fragment attached. A failed or rejected
                    // request leaves the previous figures on screen.
                    if (ttxEstimateBean != null && ttxEstimateBean.getCode() == 1 && isAdded()) {
                        mTTXData = ttxEstimateBean.getData();
                        handler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加（点击）真实的天天星
     */
    private void addReadTTX() {
        try {
            String token = SharedPMananger.getString("token", "");
            OkHttpUtils.getInstance().getclickAddTTX(token, new OkHttpUtils.NetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String value = response.body().string();
                    try {
                        // Parsing and field access run inside this try. A null bean or null data
                        // throws here and is only printed, and no message reaches the handler.
                        GetTTXBean ttxBean = (GetTTXBean) ParseUtils.
                                Gson2Object(value, new TypeToken<GetTTXBean>() {
                                }.getType());
                        int code = ttxBean.getCode();
                        String strMsg = ttxBean.getMsg();

                        String getttx = "";
                        String surplusttx = "";
                        // Only code 1 fills the amounts. For any other code both stay empty, so
                        // handler case 1 shows msg as a toast instead of the dialog.
                        if (code == 1) {
                            getttx = ttxBean.getData().getYes_ttx();
                            surplusttx = ttxBean.getData().getNo_ttx();
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("code", code);
                        bundle.putString("msg", strMsg);
                        bundle.putString("getttx", getttx);
                        bundle.putString("surplusttx", surplusttx);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A span used only for styling: onClick does nothing. It draws the matched text in a color
     * without an underline.
     */
    class Clickable extends ClickableSpan {
        /**
         * Holds a color resource id, not a color value. It is resolved through getResources() each
         * time the span is drawn.
         */
        int mColor;

        public Clickable(int colorResId) {
            mColor = colorResId;
        }

        @Override
        public void onClick(@NonNull View widget) {

        }

        @Override
        public void updateDrawState(@NonNull android.text.TextPaint ds) {
            //去掉下划线
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            //设置颜色
            ds.setColor(getResources().getColor(mColor));
        }

    }

    //对话框
    private void ttxDialog(int code, String strMsg, String addTTxValue) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ttx, null);
        TextView txt = contentView.findViewById(R.id.dialog_txt);
        if (code == 1 && !TextUtils.isEmpty(addTTxValue)) {
            // The claimed amount is put into the format string, and then its first occurrence in
            // the result is colored green. For example, if "5" lands at index 3, the span covers
            // index 3 up to 4.
            String msg = String.format(getResources().getString(R.string.get_ttx_dialog), addTTxValue);
            SpannableString ss = new SpannableString(msg);
            int start = msg.indexOf(addTTxValue);
            ss.setSpan(new Clickable(R.color.green), start, start + addTTxValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(ss);
        } else {
            txt.setText(strMsg);
        }
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom layout is set on the window after show(), because the AlertDialog installs
        // its own content when first shown, and that would replace anything set before.
        dialog.getWindow().setContentView(contentView);
    }

    //PopupWindow
    private void createPopuWindow(int code, String strMsg, String addTTxValue, String restTTX) {
        View pop_view = LayoutInflater.from(getContext()).inflate(R.layout.popupindow_getttx, null, false);
        LinearLayout currentTTX = pop_view.findViewById(R.id.current_ttx_layout);
        LinearLayout surplusTTX = pop_view.findViewById(R.id.surplus_ttx_layout);
        TextView currentTxt = pop_view.findViewById(R.id.current_txt);
        TextView restTxt = pop_view.findViewById(R.id.surplus_ttx);
        TextView msg = pop_view.findViewById(R.id.msg_ttx);
        // On success the amount rows are filled and the message line hidden. Otherwise the
        // message, if any, is shown and both amount rows are hidden. An empty amount leaves that
        // TextView with its layout text.
        if (code == 1) {
            if (!TextUtils.isEmpty(addTTxValue)) {
                currentTxt.setText(addTTxValue);

            }
            if (!TextUtils.isEmpty(restTTX)) {
                restTxt.setText(restTTX);

            }
            msg.setVisibility(View.GONE);

        } else {
            if (!TextUtils.isEmpty(strMsg)) {
                msg.setVisibility(View.VISIBLE);
                msg.setText(strMsg);
            }
            surplusTTX.setVisibility(View.GONE);
            currentTTX.setVisibility(View.GONE);

        }
        // The last argument makes the popup focusable. Together with the background drawable and
        // outside-touchable flag, this lets a touch outside close it.
        PopupWindow popupWindow = new PopupWindow(pop_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shape_btn_ttx_white));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // 相对领取按钮的位置
        popupWindow.showAsDropDown(mGetTTX, 24, 10);
    }
}
