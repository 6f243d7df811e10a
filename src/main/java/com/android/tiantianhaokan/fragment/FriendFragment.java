/*
 * Shows a paged list of friend entries for the list type in the fragment's "type" argument,
 * fetched with the stored token. onResume and pull-down reset page to 0 and replace the list,
 * while pull-up moves page forward and appends the next batch of 10. Every request goes through
 * initData, which ends the pull indicator and, on code "1", merges the response into mFriendList.
 * The inner adapter reads that same list and uses mType to choose which power value each row
 * shows.
 */
package com.android.tiantianhaokan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.FriendListBean;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends Fragment{

    private View mRootView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backing list shared with FriendListAdapter; initData is the only code that modifies it.
     */
    private List<FriendListBean.DataBean> mFriendList;
    private FriendListAdapter mAdapter;
    /**
     * Taken from the "type" argument. "1" shows getParent_power in each row, and any other value
     * shows getParent_j_power; the value is also sent with every request.
     */
    private String mType;

    /**
     * Zero-based page index, sent as a string together with a fixed page size of 10.
     */
    private int page;
    private static final String TAG = "FriendFragment";

    public FriendFragment() {
        // Required empty public constructor
        mFriendList = new ArrayList<>();
        page = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_layout_content_list, container, false);
        // The fragment must be given arguments that contain "type"; they are read again each time
        // the view is created.
        mType = getArguments().getString("type");
        mPullToRefreshListView = mRootView.findViewById(R.id.mylistView);
        // BOTH enables both gestures: pull-down reloads from page 0 and pull-up fetches the next
        // page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mAdapter = new FriendListAdapter(getActivity());
        // Clears translucency and paints the status bar green. These flags are set on the host
        // activity's window, so they outlast this fragment's view.
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.green));
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载更多逻辑
                page++;
                // page has already been incremented, so, for example, after two pull-ups page is 2
                // and the request asks for the third batch of 10, which is appended.
                initData(false);
            }
        });
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches from page 0 with isRefresh set, so the list is replaced rather
        // than appended.
        page = 0;
        initData(true);
    }

    /**
     * page is read when the request is built, so callers must set it before calling. isRefresh
     * decides whether the current rows are dropped before the new ones are added.
     */
    private void initData(boolean isRefresh) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getFrienfList(mType, page + "", "10", token, new AsyncHttpResponseHandler(){
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // Ends the pull indicator on failure too, leaving the list as it was.
                    mPullToRefreshListView.onRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    mPullToRefreshListView.onRefreshComplete();
                    Type type = new TypeToken<FriendListBean>() {
                    }.getType();
                    Log.e(TAG, "getFrienfList onSuccess: statusCode = " + statusCode + "---context = " + content);

                    FriendListBean msgBean = (FriendListBean) ParseUtils.Gson2Object(content, type);
                    // Any code other than "1" leaves the list unchanged. A refresh that returns
                    // null or empty data still clears the list, so the view ends up with no rows.
                    if ("1".equals(msgBean.getCode())) {
                        if (isRefresh && mFriendList.size()>0){
                            mFriendList.clear();
                        }
                        if (null != msgBean.getData() && msgBean.getData().size()>0) {
                            mFriendList.addAll(msgBean.getData());
                        }
                        // Only a refresh sets the adapter again; a load-more keeps the scroll position.
                        if (isRefresh) {
                            mPullToRefreshListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the outer mFriendList directly, so any change to it appears after the next
     * notifyDataSetChanged.
     */
    public class FriendListAdapter extends BaseAdapter{

        private Context mContext;
        public FriendListAdapter(Context context) {
            mContext = context;
        }


        @Override
        public int getCount() {
            // With a null list the adapter reports zero rows, and getItem returns null.
            return null == mFriendList ? 0 : mFriendList.size();
        }

        @Override
        public Object getItem(int position) {
            return null == mFriendList ? null : mFriendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout and stores its holder as the view's tag; a recycled
            // row gets the holder back from the tag, so findViewById runs once per row view.
            ViewHolder mHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_layout, parent, false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            FriendListBean.DataBean dataBean = mFriendList.get(position);
            mHolder.mUserName.setText(dataBean.getUsername());
            mHolder.mUserPhone.setText(dataBean.getMobile());
            // computing_power is a format string that is filled with the power value for this list
            // type.
            if ("1".equals(mType)) {
                mHolder.mUserComputingPower.setText(String.format(mContext.getResources().getString(R.string.computing_power), dataBean.getParent_power()));
            } else {
                mHolder.mUserComputingPower.setText(String.format(mContext.getResources().getString(R.string.computing_power), dataBean.getParent_j_power()));
            }

            mHolder.mUserDate.setText(dataBean.getP_time_text());

            return convertView;
        }

        public class ViewHolder {
            private TextView mUserName;
            private TextView mUserPhone;
            private TextView mUserComputingPower;
            private TextView mUserDate;
            private TextView mUserTime;

            public ViewHolder(@NonNull View convertView) {
                mUserName = convertView.findViewById(R.id.user_name);
                mUserPhone = convertView.findViewById(R.id.user_phone);
                mUserComputingPower = convertView.findViewById(R.id.user_computing_power);
                mUserDate = convertView.findViewById(R.id.user_date);
                mUserTime = convertView.findViewById(R.id.user_time);
            }
        }
    }
}
