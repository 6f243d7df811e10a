/*
 * Shows one channel's paged list of articles and videos, loaded from the server with pull-down
 * refresh and pull-up paging, and opens an item's detail screen on tap. The channel arrives as a
 * sticky EventBus event. onMessageEvent stores it before initView reads its name, and getdata then
 * requests pages using the shared page counter. An item with a coin price that is not yet read
 * goes through createDialog, which checks the stored balance and calls getReadStatus. A successful
 * reply marks the item read and posts to handler, which opens the same detail screen a free item
 * opens. On recreation the loaded items and page come back from storage instead of from a new
 * request.
 */
package com.android.tiantianhaokan.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.OfChoiceListAdapter;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.bean.OfChoiceCategory;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.ALLlistEventMessage;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.EventMessage;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AllListActivity extends Activity {

    private ImageView mLeft;
    private PullToRefreshListView mPullListView;
    private TextView mTitle;
    private TextView mNodataView;
    /**
     * Channel whose id is sent with every list request and whose name becomes the title; only
     * onMessageEvent sets it.
     */
    private OfChoiceCategory.DataBean mChannerData;
    private OfChoiceListAdapter articleAdapter;
    /**
     * Item whose payment is in flight; handler reads it to choose the detail screen after the
     * server confirms the read.
     */
    private HotspotListBean.DataBean mDataBean;
    private ProgressDialog progressDialog;
    /**
     * Next page number to request; getdata raises it by one after each non-empty page, and
     * pull-down puts it back to 0.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        // Registering before initView matters: EventBus hands over the sticky channel event during
        // register, so mChannerData is already filled when the title and first request need it.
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

        if (mChannerData != null && !TextUtils.isEmpty(mChannerData.getCname())) {
            mTitle.setText(mChannerData.getCname());
        }

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 0 with isShowRefresh true makes getdata replace the adapter
                // instead of appending to it.
                page = 0;
                getdata(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging keeps the current page value, which already points past the last loaded
                // page.
                getdata(false, false);
            }
        });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts the list's header row, so the adapter index is one
                // lower.
                HotspotListBean.DataBean datas = articleAdapter.getItem(position - 1);
                // A positive coin price on an unread item needs payment first; otherwise the item
                // opens directly, chosen by its type.
                if (Float.parseFloat(datas.getTtx_coin()) > 0 && !datas.getIs_read()) {
                    try {

                        createDialog(datas, position - 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (datas.getType().equals("1")) {//文章
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://tthk.example/see/" + datas.getId());
                        intent.putExtra("ctype", datas.getCtype());
                        intent.putExtra("id", datas.getId());
                        intent.putExtra("commentNum", datas.getComment_num());
                        intent.putExtra("isCollect", datas.getIs_collect());
                        intent.setClass(AllListActivity.this, WebViewActivity.class);
                        startActivity(intent);
                    } else if (datas.getType().equals("2")) {//视频
                        // The video screen receives the item as a sticky event posted before it
                        // starts, not through the intent.
                        EventBus.getDefault().postSticky(new EventMessage(datas));
                        Intent intent = new Intent(AllListActivity.this, VideoDetailsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // After recreation the saved items and page number are restored and no request is made; a
        // fresh start loads page 0 with the loading dialog.
        if (savedInstanceState != null) {
            List<HotspotListBean.DataBean> articleBean = SharedPMananger.getArticleBean("ALLLIST_PAGE_DATA");
            page = savedInstanceState.getInt("page");
            articleAdapter = new OfChoiceListAdapter(this, true);
            mPullListView.setAdapter(articleAdapter);
            articleAdapter.addData(articleBean);
        } else {
            getdata(true, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first successful load creates the adapter; the restore path
        // in initView reads both the stored list and the page.
        if (articleAdapter != null) {
            SharedPMananger.putArticleBean("ALLLIST_PAGE_DATA", articleAdapter.getData());
            outState.putInt("page", page);
        }

    }


    /**
     * isShowRefresh replaces the adapter with an empty one before adding the result, as on a first
     * load or pull-down. frist marks the first load, the only case that shows the round loading
     * dialog and shows the no-data view on failure. For example, a first load of ten items sends
     * page 0 and leaves page at 1, so the next pull-up asks for page 1; an empty pull-up leaves
     * page unchanged.
     */
    private void getdata(final boolean isShowRefresh, final boolean frist) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getArticleList(mChannerData.getId(), "2", "", "", page + "", "", token, new AsyncHttpResponseHandler() {
                // Created in onStart only for the first load, so the null checks below skip
                // dismissal on later requests.
                private RoundProgressDialog dialog;

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Ends the pull indicator whether or not a pull started this request.
                    mPullListView.onRefreshComplete();
                    if (frist)
                    mNodataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (isShowRefresh && frist) {
                        dialog = RoundProgressDialog.createDialog(AllListActivity.this);
                        dialog.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    mPullListView.onRefreshComplete();

                    Type type = new TypeToken<HotspotListBean>() {
                    }.getType();
                    HotspotListBean hotspotListBean = (HotspotListBean) ParseUtils.Gson2Object(content, type);

                    if (hotspotListBean != null) {
                        List<HotspotListBean.DataBean> result = hotspotListBean.getData();

                        if (isShowRefresh) {
                            // Both pull directions are enabled only once a replacing load
                            // succeeds.
                            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            articleAdapter = new OfChoiceListAdapter(AllListActivity.this, true);
                            mPullListView.setAdapter(articleAdapter);
                        }

                        // The no-data view is updated only on replacing or first loads; an empty
                        // pull-up leaves the current list and its visibility as they are.
                        if (isShowRefresh || frist) {
                            if (result != null && result.size() > 0) {
                                mNodataView.setVisibility(View.GONE);
                            } else {
                                mNodataView.setVisibility(View.VISIBLE);
                            }
                        }

                        // page advances only when rows arrive, so an empty page can be asked for
                        // again.
                        if (result != null && result.size() > 0) {
                            page++;
                            articleAdapter.addData(result);
                        } else {
                            if (isShowRefresh || frist)
                                mNodataView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky, so an event posted before this activity registered is still delivered on register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onMessageEvent(ALLlistEventMessage event) {
        mChannerData = event.getMessage();
    }


    /**
     * postion is the adapter index, used after the server confirms so that the right row is marked
     * read.
     */
    private void createDialog(HotspotListBean.DataBean mdata, final int postion) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.dia_log_message);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    float dataprice = Float.parseFloat(mdata.getTtx_coin());
                    // The stored balance is compared with the item's coin price; a shortfall shows
                    // a toast and sends nothing.
                    if (Float.parseFloat(SharedPMananger.getString("ttx", "")) < dataprice) {
                        ApplicationUtil.showToastInLogin(getResources().getString(R.string.not_sufficient_funds));
                    } else {
                        // A non-cancelable progress dialog that stays up until getReadStatus or
                        // handler dismisses it.
                        progressDialog = ProgressDialog.show(AllListActivity.this, "", getString(R.string.payment_in_progress), true, false);
                        getReadStatus(mdata.getId(), postion);
                        // handler reads this item once the server confirms the read, to pick the
                        // screen to open.
                        mDataBean = mdata;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Asks the server to record a paid read of item id. If the JSON reply has code 1, it posts to
     * handler and marks row postion read, so a later tap opens the item without the dialog. Any
     * other code dismisses the progress dialog and shows the reply's msg. The return value is
     * always false; the outcome comes only through the callback.
     */
    private boolean getReadStatus(String id, final int postion) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getUserReadTTX(id, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);


                        String msg = jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");
                        if (code == 1){
                            handler.sendEmptyMessage(0);
                            articleAdapter.getItem(postion).setIs_read(true);
                            articleAdapter.notifyDataSetChanged();
                        }else {
                            progressDialog.dismiss();
                            ApplicationUtil.showToastInLogin(msg);
                        }


                    } catch (Exception e) {
                        // A reply that is not valid JSON, or that lacks msg or code, still closes
                        // the progress dialog.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    progressDialog.dismiss();
                    ApplicationUtil.showToastInLogin(content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs after a confirmed payment: it closes the progress dialog and opens the detail screen
     * for mDataBean the same way a free item opens, with type "1" going to the web page and "2" to
     * the video screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (mDataBean.getType().equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("url", "http://tthk.example/see/" + mDataBean.getId());
                intent.putExtra("ctype", mDataBean.getCtype());
                intent.putExtra("id", mDataBean.getId());
                intent.putExtra("commentNum", mDataBean.getComment_num());
                intent.putExtra("isCollect", mDataBean.getIs_collect());
                intent.setClass(AllListActivity.this, WebViewActivity.class);
                startActivity(intent);
            } else if (mDataBean.getType().equals("2")) {
                EventBus.getDefault().postSticky(new EventMessage(mDataBean));

                Intent intent = new Intent(AllListActivity.this, VideoDetailsActivity.class);
                startActivity(intent);
            }
        }
    };


    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        // Unregistering stops further channel events from reaching this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
