/*
 * Lists broadcast notices from the server in a pull-to-refresh list and opens a tapped notice in
 * WebViewActivity by its id. The pull listeners set page and isRefresh before getNoticeList runs.
 * The response handler then either replaces or extends mList, depending on isRefresh. The same
 * mList backs every adapter built in onSuccess, so the click handler indexes mList directly.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.BroadcastNotificationAdapter;
import com.android.tiantianhaokan.bean.NoticeListBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BroadcastNotificationActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private static final String TAG = "NotificationActivity";
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Rows shown in the list; cleared on a refresh, appended on paging, and indexed by the click
     * handler.
     */
    private List<NoticeListBean.DataBean> mList = new ArrayList<>();

    /**
     * Page sent with the next request; pull-down sets it to 0 and pull-up raises it before asking,
     * so the first pull-up after the initial load requests page 1.
     */
    private int page = 0;

    private BroadcastNotificationAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.broadcast_notification_layout);

        initView();

        // mToolbar is only found in initView, so initView has to run before the toolbar is set as
        // the action bar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getNoticeList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    private void initView() {
        mPullToRefreshListView = findViewById(R.id.list_view);
        mToolbar = findViewById(R.id.toolbar);

        // BOTH turns on pull-down refresh and pull-up paging from the start.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BroadcastNotificationActivity.this, WebViewActivity.class);
                // The click position includes the list's header row, so one is subtracted to reach
                // the matching mList entry.
                intent.putExtra("url", "http://tthk.example/article/" + mList.get(position - 1).getId());
                startActivity(intent);
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                isRefresh = true;
                getNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                isRefresh = false;
                getNoticeList();
            }
        });
    }

    /**
     * True for the first load and for pull-down, false for pull-up; it decides whether onSuccess
     * clears mList before adding rows.
     */
    private boolean isRefresh = true;

    private void getNoticeList() {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getNoticeList(page + "", token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // The pull indicator is ended before parsing, so it stops even when the reply
                    // is not code 1.
                    mPullToRefreshListView.onRefreshComplete();

                    Type type = new TypeToken<NoticeListBean>() {
                    }.getType();
                    Log.e(TAG, "onSuccess: statusCode = " + statusCode + "---context = " + content);
                    NoticeListBean noticeListBean = (NoticeListBean) ParseUtils.Gson2Object(content, type);
                    int code = noticeListBean.getCode();

                    // Only code 1 changes the list; any other code leaves the current rows as they
                    // are.
                    if (code == 1) {
                        if (isRefresh) {
                            if (mList.size() > 0) {
                                mList.clear();
                            }
                        }

                        if (noticeListBean.getData() != null && noticeListBean.getData().size() > 0) {
                            mList.addAll(noticeListBean.getData());
                            // Each non-empty reply sets a new adapter over the same mList, so
                            // appended pages keep the earlier rows.
                            mAdapter = new BroadcastNotificationAdapter(BroadcastNotificationActivity.this, mList);
                            mPullToRefreshListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else if (mAdapter != null) {
                            // An empty refresh has cleared mList; the list is told so.
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // Failure only ends the pull indicator; page keeps the value the pull listener
                    // gave it.
                    mPullToRefreshListView.onRefreshComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
