/*
 * Shows the collected items as a pull-to-refresh list, loaded page by page from the server with
 * the stored token. getdata fetches a page and either replaces the adapter (refresh) or appends to
 * it (pull-up), keeping page as the next page to ask for. Tapping an item opens it in a web view
 * or a video screen, depending on its type. An unread item with a positive coin cost first goes
 * through createDialog, getReadStatus and the handler, which share mDataBean and progressDialog.
 * The list and page survive recreation through SharedPMananger and the saved Bundle, and every
 * onResume reloads from page 0.
 */
package com.android.tiantianhaokan.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.SearchListAdapter;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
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
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;

public class MyCollectListActivity extends AppCompatActivity {

    private PullToRefreshListView mPullListView;
    /**
     * Index of the next page to request. 0 means nothing is loaded yet, and each reply that
     * returns items moves it up by one.
     */
    private int page = 0;
    private SearchListAdapter articleAdapter;
    private TextView mNodataText;
    /**
     * Non-cancelable dialog shown while a paid read is processed. createDialog opens it, and the
     * handler or getReadStatus's callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * The item whose payment is in flight. The handler opens it once the server accepts the
     * payment.
     */
    private HotspotListBean.DataBean mDataBean;
    private TextView mTitle;
    private ImageView mLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_alllist);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        mNodataText = findViewById(R.id.no_data);
        mTitle = findViewById(R.id.tv_head_title);
        mLeft = findViewById(R.id.iv_head_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mPullListView = findViewById(R.id.data_list);
        mTitle.setText(getResources().getString(R.string.my_collect));
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from the first page without the round progress dialog, since
                // frist is false.
                page = 0;
                getdata(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the current page value and appends the reply. For example,
                // after one refresh that returned items, page is 1, so page 1 is requested, and
                // page becomes 2 if that page returns items.
                getdata(false, false);
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts the pull-to-refresh header row, so one is subtracted to
                // get the adapter index.
                HotspotListBean.DataBean dataBean = articleAdapter.getItem(position - 1);
                // Unread items with a coin cost above zero go through the payment dialog, and
                // everything else opens directly. The adapter index is passed on so that row can
                // be marked read later.
                if (Float.parseFloat(dataBean.getTtx_coin()) > 0 && !dataBean.getIs_read()) {
                    try {
                        createDialog(dataBean, position - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Type "1" opens the item's page in WebViewActivity with its id, ctype,
                    // comment count and collect flag, and type "2" opens the video screen. Any
                    // other type does nothing.
                    if (dataBean.getType().equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://app.example/see/" + dataBean.getId());
                        intent.putExtra("ctype", dataBean.getCtype());
                        intent.putExtra("id", dataBean.getId());
                        intent.putExtra("commentNum", dataBean.getComment_num());
                        intent.putExtra("isCollect", dataBean.getIs_collect());
                        intent.setClass(MyCollectListActivity.this, WebViewActivity.class);
                        startActivity(intent);
                    } else if (dataBean.getType().equals("2")) {
                        // The item reaches VideoDetailsActivity as a sticky EventBus event rather
                        // than as intent extras. Because it is sticky, the activity still receives
                        // it when it subscribes after starting.
                        EventBus.getDefault().postSticky(new EventMessage(dataBean));
                        Intent intent = new Intent(MyCollectListActivity.this, VideoDetailsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // On recreation the list is rebuilt from the copy onSaveInstanceState stored and from the
        // saved page, with no network call here. On first creation the initial load also shows the
        // round progress dialog.
        if (savedInstanceState != null) {
            List<HotspotListBean.DataBean> mdata = SharedPMananger.getArticleBean("CHEARCHLIST_PAGE_DATA");
            page = savedInstanceState.getInt("page");
            articleAdapter = new SearchListAdapter(this);
            mPullListView.setAdapter(articleAdapter);
            articleAdapter.addData(mdata);
        } else {
            getdata(true, true);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving happens only once an adapter exists. The items go to SharedPMananger rather than
        // into the Bundle, under the same key initView reads back.
        if (null != articleAdapter) {
            SharedPMananger.putArticleBean("CHEARCHLIST_PAGE_DATA", articleAdapter.getData());
            outState.putInt("page", page);
        }

    }

    /**
     * isRefresh swaps in a fresh adapter before the reply is added, and frist also shows a round
     * progress dialog while the request runs. page is read when the request is built, so callers
     * set it before calling.
     */
    private void getdata(final boolean isRefresh, final boolean frist) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getCollectList(String.valueOf(page), token, new AsyncHttpResponseHandler() {
                // Held per request, so onFailure and onSuccess dismiss only the dialog this
                // request opened. It stays null when no dialog was shown.
                private RoundProgressDialog dialog;

                @Override
                public void onFailure(Throwable e, String content) {
                    super.onFailure(e, content);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The pull-to-refresh animation is ended on failure too, so the list does not
                    // stay in its refreshing state.
                    mPullListView.onRefreshComplete();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (isRefresh && frist) {
                        dialog = RoundProgressDialog.createDialog(MyCollectListActivity.this);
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
                    HotspotListBean mHotspotListBean = (HotspotListBean) ParseUtils.Gson2Object(content, type);
                    // A null parse result hides the list and shows the no-data text, until a later
                    // reply parses. A parsed bean with empty data keeps the list and adds nothing.
                    if (mHotspotListBean != null) {
                        mNodataText.setVisibility(View.GONE);
                        mPullListView.setVisibility(View.VISIBLE);
                        List<HotspotListBean.DataBean> mHotspotDatas = mHotspotListBean.getData();
                        if (isRefresh) {
                            // A refresh holds page 0, whichever request it answers, so the next
                            // pull-up asks for page 1.
                            page = 0;
                            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            articleAdapter = new SearchListAdapter(MyCollectListActivity.this);
                            mPullListView.setAdapter(articleAdapter);
                        }


                        // page moves on only when items arrive, so after an empty reply the next
                        // pull-up asks for the same page again.
                        if (null != mHotspotDatas && mHotspotDatas.size() > 0) {
                            page++;
                            articleAdapter.addData(mHotspotDatas);

                        }

                    } else {
                        mPullListView.setVisibility(View.GONE);
                        mNodataText.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before spending coins on mdata, where postion is the adapter index
     * that is later marked read. The negative button just closes the dialog.
     */
    private void createDialog(final HotspotListBean.DataBean mdata, final int postion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectListActivity.this);
        builder.setMessage(R.string.dia_log_message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    float coin = Float.parseFloat(mdata.getTtx_coin());
                    // The balance is the "ttx" string kept in SharedPMananger. For example, a
                    // balance of 0.5 against a cost of 1 shows the insufficient-funds toast and
                    // sends no request. A non-numeric balance throws and is only logged, with no
                    // progress dialog shown.
                    if (Float.parseFloat(SharedPMananger.getString("ttx", "")) < coin) {
                        ApplicationUtil.showToastInLogin(getResources().getString(R.string.not_sufficient_funds));
                    } else {
                        // The progress dialog cannot be cancelled. The handler dismisses it after
                        // a successful payment, the read callback after a failed one.
                        progressDialog = ProgressDialog.show(MyCollectListActivity.this, "",
                                getString(R.string.payment_in_progress), true, false);
                        getReadStatus(mdata.getId(), postion);
                        mDataBean = mdata;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Sends the paid-read request for the item id, and the code in the server's reply decides the
     * outcome. The return value is false on every path, so the result reaches the screen only
     * through the callbacks.
     */
    private boolean getReadStatus(String mId, final int postion) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getUserReadTTX(mId, token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String content) {
                    super.onFailure(e, content);
                    progressDialog.dismiss();
                    ApplicationUtil.showToastInLogin(content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String msg = jsonObject.getString("msg");
                        int mCode = jsonObject.getInt("code");
                        // Code 1 means the payment went through: the handler opens the item, and
                        // the row is marked read so a later tap skips the dialog. Any other code
                        // shows the server's msg.
                        if (mCode == 1) {
                            handler.sendEmptyMessage(0);
                            articleAdapter.getItem(postion).setIs_read(true);
                            articleAdapter.notifyDataSetChanged();
                        } else {
                            progressDialog.dismiss();
                            ApplicationUtil.showToastInLogin(msg);

                        }
                    } catch (Exception e) {
                        // A reply that is not JSON, or that lacks msg or code, still closes the
                        // progress dialog.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Created with the activity, so it handles messages on the main thread. After a successful
     * payment it closes the progress dialog and opens mDataBean the same way a tap on a read item
     * does.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (mDataBean.getType().equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("url", "http://app.example/see/" + mDataBean.getId());
                intent.putExtra("ctype", mDataBean.getCtype());
                intent.putExtra("id", mDataBean.getId());
                intent.putExtra("commentNum", mDataBean.getComment_num());
                intent.putExtra("isCollect", mDataBean.getIs_collect());
                intent.setClass(MyCollectListActivity.this, WebViewActivity.class);
                startActivity(intent);
            } else if (mDataBean.getType().equals("2")) {

                EventBus.getDefault().postSticky(new EventMessage(mDataBean));
                Intent intent = new Intent(MyCollectListActivity.this, VideoDetailsActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The video player manager gets the first chance to handle back, and the activity closes
        // only when that call returns false.
        if (VideoPlayerManager.instance().onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any video player is released whenever the activity leaves the foreground.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }


    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads from page 0 without the round dialog. On first
        // launch this runs right after onCreate's own load, so two requests go out.
        page = 0;
        getdata(true,false);

    }
}
