/*
 * Shows a wallet screen with coin balances, computing power split into per-miner progress bars,
 * and a server-paged list of property records. onCreateView wires the views and checks once
 * whether to offer an upgrade dialog. onResume reloads page 0 of the list and the user config.
 * Pull-to-refresh and load-more post messages 2 and 3 to a Handler, which sets the shared page and
 * isRefresh fields and then calls getPropertyList. The async callbacks read those same fields to
 * choose which indicator to finish and whether to roll page back. The Handler is also handed to
 * the transfer dialog, and message 1 reloads config here and in MeFragment.
 */
package com.android.tiantianhaokan.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.PropertyListBean;
import com.android.tiantianhaokan.bean.UserConfigBean;
import com.android.tiantianhaokan.customview.ScrolViewListView;
import com.android.tiantianhaokan.ui.MemberActivity;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "WalletFragment";
    private LinearLayout ttxInfo;
    private TextView kyTtxNum;
    private TextView worthCount;
    private TextView freezeTtxNum;
    private TextView dayTtxNum;
    private TextView walletCode;
    private TextView copy;
    private TextView currentSuanli;
    private TextView countSuanli;

    private ScrolViewListView mPropertyList;
    private PropertyAdapter mPropertyAdapter;
    /**
     * Backing list for the adapter. A refresh clears it and a load-more appends to it, and every
     * adapter created below is given this same reference.
     */
    private List<PropertyListBean.DataBean> mList = new ArrayList<>();
    private TextView mInviteFriends;
    private View rootView;
    private LinearLayout kuangjiProgressLayout;
    private TextView kuangjiName;
    private View mTransferAccounts;
    private NestedScrollView mNestedScrollView;
    private ClassicsHeader mClassicsHeader;
    private ClassicsFooter mClassicsFooter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Zero-based page index sent to the server. It is advanced before a load-more request and
     * stepped back when that request fails or returns nothing, so the next load-more asks for the
     * same page again.
     */
    private int page = 0;
    /**
     * Read from preferences in isNeedUpgrade and getPropertyList. getUserConfig and the transfer
     * dialog use whatever value was stored last.
     */
    private String mToken;
    /**
     * True for a first load or refresh, false for load-more. Callbacks read it when the response
     * arrives, not when the request was sent.
     */
    private boolean isRefresh = true;
    private TextView mProfitTtxNum;
    private FrameLayout bringForward;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        initView(rootView);
        mClassicsHeader = rootView.findViewById(R.id.classics_headerc);
        mClassicsFooter = rootView.findViewById(R.id.classics_footer);
        mClassicsHeader.setAccentColor(getActivity().getResources().getColor(R.color.green));
        mClassicsFooter.setAccentColor(getActivity().getResources().getColor(R.color.green));
        // Runs once per view creation, while the data reloads are left to onResume so they repeat
        // on every return to this screen.
        isNeedUpgrade();
        return rootView;
    }

    /**
     * Sets paging state the same way Handler cases 2 and 3 do, but sends no request itself.
     */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            page = 0;
        } else {
            page++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts the list again from page 0 and refetches config, so values changed
        // in other screens show up on return.
        page = 0;
        isRefresh = true;
        getPropertyList();
        getUserConfig();
    }

    /**
     * Expects JSON whose boolean "data" field says whether to prompt. If "data" is missing or not
     * a boolean, a JSONException is caught and no dialog is shown. If the token read throws,
     * mToken keeps its previous value.
     */
    private void isNeedUpgrade() {
        try {
            mToken = SharedPMananger.getString("token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpAPIControl.newInstance().isNeedUpgrade(mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean isNeed = jsonObject.getBoolean("data");
                    // The response arrives asynchronously, so the fragment may already be
                    // detached. isAdded() guards the getActivity() calls below.
                    if (isNeed && isAdded()) {
                        Dialog dialog;
                        View view;
                        TextView cacel;
                        TextView sure;
                        dialog = new Dialog(getActivity());

                        // 1、使用自定义的布局文件作为弹出框的Content
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        view = inflater.inflate(R.layout.breakthrough_node_layout, null);
                        cacel = view.findViewById(R.id.cacel);
                        sure = view.findViewById(R.id.sure);
                        TextView textView = view.findViewById(R.id.text_view);
                        String configs = null;
                        try {
                            configs = SharedPMananger.getString("MJKJ_CONFIG_LIST","");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ConfigUtils configUtils = new ConfigUtils(configs);
                        String user_level_desc = configUtils.getUser_level_desc();
                        // If the config has no level description, the text defined in the dialog
                        // layout is left as it is.
                        if (!TextUtils.isEmpty(user_level_desc)) {
                            textView.setText(user_level_desc);
                        }
                        cacel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // Confirming opens the member screen and then closes the dialog.
                        // Cancelling only closes it.
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), MemberActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        dialog.setContentView(view);
                        // A transparent window background lets the custom layout's own shape show
                        // instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Requests the current page with a page size of "20". The token is read synchronously first,
     * so callers that run getUserConfig right after this one get a freshly stored token.
     * Exceptions thrown before the request is queued are only logged.
     */
    public void getPropertyList() {
        try {
            mToken = SharedPMananger.getString("token","");
            HttpAPIControl.newInstance().getPropertyList("" + page, "20", mToken, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error, String content) {
                    // Stops whichever indicator started this request. For load-more it also undoes
                    // the page++ from Handler case 3: for example, page 2 becomes 3 for the
                    // request, then fails and goes back to 2.
                    super.onFailure(error, content);
                    if (isRefresh) {
                        mSmartRefreshLayout.finishRefresh();
                    } else {
                        mSmartRefreshLayout.finishLoadMore();
                    }
                    if (!isRefresh) {
                        page--;
                    }
                    Log.i(TAG, "getPropertyList onFailure: error = "+error+"----content = "+content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (isRefresh) {
                        mSmartRefreshLayout.finishRefresh();
                    } else {
                        mSmartRefreshLayout.finishLoadMore();
                    }
                    // The anonymous TypeToken subclass captures PropertyListBean as a Type for the
                    // Gson-based parser.
                    Type type = new TypeToken<PropertyListBean>() {
                    }.getType();
                    PropertyListBean propertyListBean = (PropertyListBean) ParseUtils.Gson2Object(content, type);
                    // A code of "1" means success. Any other code leaves the list untouched and
                    // steps a load-more page back.
                    if (!"1".equals(propertyListBean.getCode()) && !isRefresh) {
                        page--;
                    }
                    if ("1".equals(propertyListBean.getCode())) {
                        List<PropertyListBean.DataBean> data = propertyListBean.getData();
                        if (isRefresh) {
                            // On refresh the list is emptied before appending, so page 0 replaces
                            // the old rows. On load-more the new rows are added after the existing
                            // ones.
                            mList.clear();
                        }
                        if (data != null && data.size() > 0) {
                            mList.addAll(data);
                            // Each non-empty page creates a fresh adapter over the same mList and
                            // sets it on the list view.
                            mPropertyAdapter = new PropertyAdapter(mList, getActivity());
                            mPropertyList.setAdapter(mPropertyAdapter);
                            mPropertyAdapter.notifyDataSetChanged();
                        } else {
                            // An empty load-more page steps back. For example, requesting page 3
                            // with no rows sets page to 2, so the next load-more asks for 3 again.
                            if (!isRefresh) {
                                page--;
                            }
                        }
                        Log.e(TAG, "onSuccess getPropertyList : statusCode = " + statusCode + "--page = " + page + "---context = " + content);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getPropertyList: e "+e );
        }
    }

    /**
     * Created at fragment construction without an explicit Looper, so it uses the constructing
     * thread's looper. Refresh and load-more post messages 2 and 3 here, and the transfer dialog
     * receives this Handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // After a transfer, reloads wallet config here and, when the host activity
                    // exposes a MeFragment, there too.
                    getUserConfig();
                    NewsActivity activity = (NewsActivity) getActivity();
                    if(activity != null){
                        MeFragment meFragment = (MeFragment) activity.getMeFragment();
                        if(meFragment != null){
                            meFragment.getUserConfig();
                        }
                    }
                    break;
                case 2:
                    // Same reset as onResume: start again from page 0 and refresh config as well.
                    page = 0;
                    isRefresh = true;
                    getPropertyList();
                    getUserConfig();
                    break;
                case 3:
                    // The page is advanced before the request is sent, and the failure or
                    // empty-result paths in getPropertyList take it back.
                    page++;
                    isRefresh = false;
                    getPropertyList();
                    break;
            }
        }
    };

    /**
     * Fetches balances and computing power using the last stored token. onResume and Handler case
     * 2 call getPropertyList first, which stores the token synchronously before this request is
     * sent.
     */
    public void getUserConfig() {
        HttpAPIControl.newInstance().getUserTtxConfig(mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "onFailure: error = "+error+"----content = "+content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Type type = new TypeToken<UserConfigBean>() {
                }.getType();
                Log.e(TAG, "onSuccess getPropertyList : statusCode = " + statusCode + "---context = " + content);
                UserConfigBean bean = (UserConfigBean) ParseUtils.Gson2Object(content, type);
                // Only a "1" code updates the wallet views, while the fragment is attached. On
                // failure the previously shown values stay.
                if ("1".equals(bean.getCode()) && isAdded()) {
                    setDate(bean.getData());
                }
            }
        });
    }

    /**
     * Fills the wallet views from strings. Computing_power and bei_power are parsed with
     * Float.valueOf, so they must be numeric strings or a NumberFormatException is thrown.
     */
    private void setDate(UserConfigBean.DataBean bean) {
        kyTtxNum.setText(bean.getTtx_coin());
        worthCount.setText(String.format(getResources().getString(R.string.price),bean.getAmount()));
        freezeTtxNum.setText(bean.getDj_ttx_coin());
        dayTtxNum.setText(bean.getDay_ttx_coin());
        walletCode.setText(bean.getMoney_host());
        currentSuanli.setText("当前算力：" + bean.getComputing_power());
        countSuanli.setText(String.format(getResources().getString(R.string.computing_power), bean.getBei_power()) +"/条");
        mProfitTtxNum.setText(bean.getDay_sum_ttx_coin());
        // Both values are scaled by 100 before the int casts below, so fractional power is not cut
        // to zero. For example, power "2.5" with bei_power "1" gives 250 and 100, so ceil(2.5)
        // gives 3 bars.
        float nowPower = Float.valueOf(bean.getComputing_power())*100;
        float oneMaxPower = Float.valueOf(bean.getBei_power())*100;
        // one progress bar per miner; every miner but the last is full
        int count = (int) Math.ceil(nowPower/oneMaxPower);
        // Clears bars from earlier config loads so repeated refreshes don't stack them. A power of
        // 0 gives a count of 0, which leaves no bars.
        kuangjiProgressLayout.removeAllViews();
        for(int i = 0; i< count;i++){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_layout, null);
            ProgressBar progressBar = view.findViewById(R.id.kuangji_progress);
            TextView kuangjiName = view.findViewById(R.id.kuangji_name);
            kuangjiName.setText((i+1)+"号矿机");
            kuangjiProgressLayout.addView(view);
            // Each bar's max is one miner's scaled capacity, so a full bar equals bei_power.
            progressBar.setMax((int)oneMaxPower);
            if(i == count-1){
                if(count == 1){
                    progressBar.setProgress((int)nowPower);
                }else{
                    // The last bar shows what is left over. With 250 and 100, bars one and two are
                    // full and bar three is at 50. With 200 the remainder is 0, meaning an exact
                    // multiple, so the last bar is drawn full instead of empty.
                    int remainder = (int)nowPower%(int)oneMaxPower;
                    if(remainder == 0){
                        progressBar.setProgress((int)oneMaxPower);
                    }else{
                        progressBar.setProgress(remainder);
                    }
                }
            }else{
                progressBar.setProgress((int)oneMaxPower);
            }
        }
    }

    /**
     * Binds the views and sets up paging gestures. Load-more starts disabled, is enabled by the
     * scroll listener once the bottom is reached, and is disabled again by each refresh.
     */
    private void initView(View view) {
        kyTtxNum = view.findViewById(R.id.ky_ttx_num);
        bringForward = view.findViewById(R.id.bring_forward);
        ttxInfo = view.findViewById(R.id.ttx_info);
        worthCount = view.findViewById(R.id.worth_count);
        freezeTtxNum = view.findViewById(R.id.freeze_ttx_num);
        dayTtxNum = view.findViewById(R.id.day_ttx_num);
        walletCode = view.findViewById(R.id.wallet_code);
        copy = view.findViewById(R.id.copy);
        currentSuanli = view.findViewById(R.id.current_suanli);
        countSuanli = view.findViewById(R.id.count_suanli);
        mPropertyList = view.findViewById(R.id.property_list);
        mInviteFriends = view.findViewById(R.id.invite_friends);
        kuangjiProgressLayout = view.findViewById(R.id.kuangji_progress_layout);
        mTransferAccounts = view.findViewById(R.id.transfer_accounts_layout);
        // These use the rootView field, which onCreateView assigns before calling initView, so it
        // is the same view as the parameter.
        mNestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        mSmartRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mProfitTtxNum = rootView.findViewById(R.id.profit_ttx_num);

        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setEnableRefresh(true);

        copy.setOnClickListener(this);
        mInviteFriends.setOnClickListener(this);
        mTransferAccounts.setOnClickListener(this);

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = v.getChildAt(0);
                // Bottom is reached when scrollY is at least the content height minus the viewport
                // height. For example, with 2000 px of content and an 800 px viewport, load-more
                // turns on at scrollY 1200.
                if (scrollY >= contentView.getMeasuredHeight() - v.getMeasuredHeight()) {
                    mSmartRefreshLayout.setEnableLoadMore(true);
                }
            }
        });
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The reload goes through the Handler so page and isRefresh are reset in one
                // place. Load-more stays off until the user scrolls to the bottom again.
                mHandler.sendEmptyMessage(2);
                mSmartRefreshLayout.setEnableLoadMore(false);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mHandler.sendEmptyMessage(3);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy:
                // Copies whatever the wallet code view shows at tap time, which is the value
                // setDate last wrote.
                String walletCodeText = walletCode.getText().toString();
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", walletCodeText));
                ToastUtils.showToast(getActivity(), "复制成功");
                break;
            case R.id.invite_friends:
                try {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The share page URL ends with the stored account id. If the preference read
                    // throws, the exception is caught and no screen opens.
                    intent.putExtra("url", "http://app.example/share/"+SharedPMananger.getString("accountid",""));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.transfer_accounts_layout:
                // Passes the token and this fragment's Handler so the dialog can post back to it;
                // message 1 reloads config.
                TransferAccountsDialogFragment.getInstance().showFragment(getChildFragmentManager(), mToken, mHandler);
                break;
            default:
                break;
        }
    }

    /**
     * Renders property records from the list reference it is given. Item ids are simply the row
     * positions.
     */
    private class PropertyAdapter extends BaseAdapter {
        private List<PropertyListBean.DataBean> list = null;
        private Context context = null;


        public PropertyAdapter(List<PropertyListBean.DataBean> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Child views are looked up only when a row is first inflated and then cached in the
            // row's tag. Recycled rows reuse those cached views.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.property_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.userTypeName = convertView.findViewById(R.id.user_type_name);
                viewHolder.date = convertView.findViewById(R.id.date);
                viewHolder.buyTypeName = convertView.findViewById(R.id.buy_type_name);
                viewHolder.buyCountNum = convertView.findViewById(R.id.buy_count_num);
                viewHolder.buyGetNum = convertView.findViewById(R.id.buy_get_num);
                viewHolder.buyStatus = convertView.findViewById(R.id.buy_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PropertyListBean.DataBean dataBean = list.get(position);
            viewHolder.userTypeName.setText(dataBean.getLtype_text()+":"+dataBean.getOrder_sn());
            viewHolder.date.setText(dataBean.getCreatetime_text());
            viewHolder.buyTypeName.setText(dataBean.getOtype_text());
            viewHolder.buyStatus.setText(dataBean.getStatus_text());
            viewHolder.buyCountNum.setText(dataBean.getTtx_coin());
            // The amount's sign prefix picks its color: "+" is green, "-" is red, and anything
            // else is black.
            if(dataBean.getTtx_coin().startsWith("+")){
                viewHolder.buyCountNum.setTextColor(getActivity().getResources().getColor(R.color.green));
            }else if(dataBean.getTtx_coin().startsWith("-")){
                viewHolder.buyCountNum.setTextColor(getActivity().getResources().getColor(R.color.red));
            }else{
                viewHolder.buyCountNum.setTextColor(getActivity().getResources().getColor(R.color.text_color_000000));
            }
            viewHolder.buyGetNum.setText(String.format(getActivity().getResources().getString(R.string.price),dataBean.getAmount()));
            // A status of "0" is shown red. Any other value, including null since "0".equals(null)
            // is false, is shown green.
            if("0".equals(dataBean.getStatus())){
                viewHolder.buyStatus.setTextColor(getActivity().getResources().getColor(R.color.red));
            }else{
                viewHolder.buyStatus.setTextColor(getActivity().getResources().getColor(R.color.green));
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView does not look them up again when a row is recycled.
     */
    public class ViewHolder {
        public TextView userTypeName;
        public TextView date;
        public TextView buyTypeName;
        public TextView buyCountNum;
        public TextView buyGetNum;
        public TextView buyStatus;
    }
}
