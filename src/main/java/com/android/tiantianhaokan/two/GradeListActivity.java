/*
 * Shows a paged, pull-to-refresh list of grade items for one channel, which arrives as a sticky
 * EventBus message and not through the intent. onCreate registers for that message before building
 * the views, so its name can become the title and its type feeds every request made by getdata.
 * getdata asks HttpAPIControl for the page held in page. Its callback either rebuilds the adapter
 * (refresh) or appends to it (load more), and advances page only when rows come back. Rows and
 * page survive recreation through onSaveInstanceState and SharedPMananger.
 */
package com.android.tiantianhaokan.two;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GradeListActivity extends Activity {

    private PullToRefreshListView mPullListView;
    private ImageView mLeft;
    private TextView mTitle;
    private TextView mNodataView;
    /**
     * Index of the next page to request, sent as a string. Pull-down resets it to 0 and each
     * non-empty response raises it by one, so the first load asks for "0" and a pull-up after it
     * asks for "1".
     */
    private int page = 0;
    private ProgressDialog progressDialog;
    private GradeAdapter articleAdapter;
    /**
     * Set only by onMessageEvent; it stays null if no GradelistEventMessage was posted.
     */
    private GradeChannelBean.DataBean mChannerData;
    private HotspotListBean.DataBean mDataBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        // This must come before initView. A sticky MAIN subscriber registered on the main thread
        // receives the last posted GradelistEventMessage during register, so mChannerData is
        // already set when initView reads its name and starts the first load.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_alllist);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        mTitle = findViewById(R.id.tv_head_title);
        mLeft = findViewById(R.id.iv_head_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullListView = findViewById(R.id.data_list);
        mNodataView = findViewById(R.id.no_data);
        if (mChannerData != null && !TextUtils.isEmpty(mChannerData.getName())) {
            mTitle.setText(mChannerData.getName());
        }
        // Pull-down restarts from page 0 and replaces the adapter on success, while pull-up keeps
        // the current page and appends. Neither passes frist, so neither shows the progress
        // dialog.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                getdata(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getdata(false, false);
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same screen; neither the position nor the row's data is put
                // into the intent.
                Intent intent = new Intent(GradeListActivity.this, StudyWebViewActivity.class);
                startActivity(intent);
            }
        });

        // After recreation the rows are read back from the copy written in onSaveInstanceState
        // instead of refetched. If "page" was never saved, no adapter existed then and the rows
        // are fetched anew.
        if (savedInstanceState != null && savedInstanceState.containsKey("page")) {
            List<GradeListBean.DataBean> list = SharedPMananger.getGradeBean("GRADE_PAGE_DATA");
            page = savedInstanceState.getInt("page");
            articleAdapter = new GradeAdapter(this);
            mPullListView.setAdapter(articleAdapter);
            articleAdapter.addData(list);
        } else {
            getdata(true, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes only once an adapter exists, after a successful load or a restore. The rows go to
        // SharedPMananger and only page goes into outState; the restore branch in initView keys on
        // "page".
        if (articleAdapter != null) {
            SharedPMananger.putGradeBean("GRADE_PAGE_DATA", articleAdapter.getData());
            outState.putInt("page", page);
        }
    }

    /**
     * isRefresh chooses replace (true) or append (false). frist marks the initial load, the only
     * one that shows the round progress dialog or shows the no-data view on failure. If
     * mChannerData is still null, getType throws, the catch below prints the exception and no
     * request is sent.
     */
    private void getdata(final boolean isRefresh, final boolean frist) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getGradeList(mChannerData.getType(), "", String.valueOf(page), token, new AsyncHttpResponseHandler() {
                private RoundProgressDialog dialog;

                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mPullListView.onRefreshComplete();
                    if (frist) {
                        mNodataView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (isRefresh) {
                        if (frist) {
                            dialog = RoundProgressDialog.createDialog(GradeListActivity.this);
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onSuccess(int i, String s) {
                    super.onSuccess(i, s);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mPullListView.onRefreshComplete();
                    // If the body does not parse, bean is null and the method returns with the
                    // list unchanged; the refresh spinner has already been stopped by then.
                    GradeListBean bean = (GradeListBean) ParseUtils.Gson2Object(s, new TypeToken<GradeListBean>() {
                    }.getType());
                    if (bean == null) {
                        return;
                    }
                    final List<GradeListBean.DataBean> list = bean.getData();
                    if (isRefresh) {
                        // Mode BOTH turns on pull-up, so loading more becomes possible after a
                        // successful refresh. The new adapter drops the old rows before the new
                        // ones are added.
                        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        articleAdapter = new GradeAdapter(GradeListActivity.this);
                        mPullListView.setAdapter(articleAdapter);
                    }
                    if (isRefresh || frist) {
                        if (list != null && list.size() > 0) {
                            mNodataView.setVisibility(View.GONE);
                        } else {
                            mNodataView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Example: a pull-up with page at 2 that returns three rows appends them and
                    // sets page to 3. An empty result leaves page at 2, so the next pull-up asks
                    // for the same page again.
                    if (list != null && list.size() > 0) {
                        page++;
                        articleAdapter.addData(list);
                    } else {
                        if (isRefresh || frist) {
                            mNodataView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(GradelistEventMessage message) {
        mChannerData = message.getMessage();
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
