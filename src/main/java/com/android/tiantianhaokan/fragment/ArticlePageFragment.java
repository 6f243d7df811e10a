/*
 * Shows one channel's paged article list in a pull-to-refresh list, chosen by the tag id given to
 * newInstance. Pull-down resets the page counter and reloads; pull-up fetches the next page.
 * Network results are passed as Messages to the handler, which parses them in initArticleData,
 * fills the adapter and advances page. Tapping an unread item that costs coin opens a confirmation
 * dialog, checks the locally stored balance and calls the read endpoint; on success the handler
 * opens the web or video detail screen for the item kept in mDataBean. The adapter contents and
 * page survive recreation through shared preferences and the saved instance state.
 */
package com.android.tiantianhaokan.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.ArticleAdapter;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.ui.VideoDetailsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.EventMessage;
import com.android.tiantianhaokan.util.OkHttpUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;
import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

public class ArticlePageFragment extends Fragment {
    private TextView mNodataView;
    private PullToRefreshListView mPullListView;
    private ArticleAdapter articleAdapter;
    private View mContentView;
    private LayoutInflater mLayoutInflater;
    private String mTag_id;
    /**
     * Last batch parsed by initArticleData; it is replaced on every successful response.
     */
    private List<HotspotListBean.DataBean> articles;
    /**
     * Item whose payment is in progress; the dialog's confirm path sets it and handler case 0
     * reads it to choose the detail screen.
     */
    private HotspotListBean.DataBean mDataBean;
    /**
     * Next page number sent with the request. It is 0 on a fresh or pulled-down load and grows
     * only after a non-empty batch is added, so after the first load a pull-up asks for page 1.
     */
    private int page = 0;
    /**
     * Shown while the read request runs; every outcome path of getReadStatus or handler case 0
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    //获取数据索引
    public int firstVisible = 0;
    /**
     * visibleCount, not the callback's visibleItemCount, bounds how many children onScroll
     * inspects.
     */
    public int visibleCount = 0;
    public int totalCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment must be built here, because onCreateView reads PAGE_TAG_ID from the arguments
     * and calls getString on them without a null check.
     */
    public static ArticlePageFragment newInstance(String tag_id) {
        ArticlePageFragment fragmentFirst = new ArticlePageFragment();
        Bundle args = new Bundle();
        args.putString("PAGE_TAG_ID", tag_id);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mLayoutInflater = inflater;
        mTag_id = bundle.getString("PAGE_TAG_ID");
        mContentView = mLayoutInflater.inflate(R.layout.fragment_layout_content_list, null);
        // initView needs mContentView and mTag_id set first, since it looks up views in the
        // inflated layout and builds a preference key from the tag.
        initView(savedInstanceState);
        return mContentView;
    }

    private void initView(Bundle savedInstanceState) {
        mNodataView = mContentView.findViewById(R.id.no_data);
        //刷新框架
        mPullListView = mContentView.findViewById(R.id.mylistView);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page before the call makes the request ask for the first page, and
                // isRefresh true makes initArticleData swap in a new adapter.
                page = 0;
                getdata(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the current page, which already points past the last loaded batch; the
                // adapter is kept and the new items are appended.
                getdata(false, false);
            }
        });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //listView外层包裹的是一个pull，所以获取的是真实的item（从1算起）
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignoring position 0 and subtracting one keeps the adapter index in range:
                // tapping the first article gives position 1 and adapter item 0.
                if (position <= 0)
                    return;
                HotspotListBean.DataBean mdata = articleAdapter.getItem(position - 1);
                if (Float.parseFloat(mdata.getTtx_coin()) > 0 && (!mdata.getIs_read())) {//文章已读以及头条币为0的文字文章将不弹框
                    // Any exception while building or showing the dialog is caught and only
                    // printed.
                    try {
                        createDialog(mdata, position - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Type "1" opens the web view with the item's id, ctype, comment count and
                    // collection flag; any other type is treated as video.
                    if (mdata.getType().equals("1")) {//显示详情网页
                        //跳转到webview并传递url和Id值
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://tthk.example/see/" + mdata.getId());
                        intent.putExtra("ctype", mdata.getCtype());
                        intent.putExtra("id", mdata.getId());
                        intent.putExtra("commentNum", mdata.getComment_num());
                        intent.putExtra("isCollect", mdata.getIs_collect());
                        intent.setClass(getContext(), WebViewActivity.class);
                        startActivity(intent);
                    } else {
                        // The event is posted sticky before startActivity so that it is retained
                        // and delivered to VideoDetailsActivity when it registers later.
                        EventBus.getDefault().postSticky(new EventMessage(mdata));
                        Intent intent = new Intent(getContext(), VideoDetailsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //控制ListView中的视频播放样式
                for (int i = 0; i < visibleCount; i++) {
                    if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.video_player) != null) {//当前屏幕可视item中含有视频播放VideoPlayer控件
                        VideoPlayer videoPlayer = view.getChildAt(i).findViewById(R.id.video_player);
                        Rect rect = new Rect();
                        // getLocalVisibleRect fills rect with the on-screen part of the player in
                        // its own coordinates; a fully shown 200px-high player gives top 0 and
                        // bottom 200.
                        videoPlayer.getLocalVisibleRect(rect);
                        int videoHeight = videoPlayer.getHeight();
                        Log.e("videoTest", "i=" + i + "===videoheight3:" + videoHeight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);

                        if (rect.top == 0 && rect.bottom == videoHeight) { //当播放器完全显示在当前屏幕上时，释放当前VideoPlayer
                            VideoPlayer vp = VideoPlayerManager.instance().getCurrentVideoPlayer();
                            // The player is released only when the manager's current player is
                            // this same view instance; either way the loop stops at the first
                            // fully visible player.
                            if (vp == videoPlayer)//当前播放器和ListView中的播放器相同
                                VideoPlayerManager.instance().releaseVideoPlayer();
                            return;
                        }
                    }
                }
            }
        });
        if (savedInstanceState != null) {//恢复保存的数据
            // Restores the list from the preference entry written in onSaveInstanceState under the
            // same tag-specific key, and the page counter from the bundle, with no network
            // request.
            List<HotspotListBean.DataBean> mlist = SharedPMananger.getArticleBean("ARTICLE_PAGE_DATA" + mTag_id);
            page = savedInstanceState.getInt("page");
            articleAdapter = new ArticleAdapter(getActivity());
            mPullListView.setAdapter(articleAdapter);
            articleAdapter.addData(mlist);
        } else { //第一次加载页面数据
            // First load: isRefresh creates the adapter, and first lets an empty answer show the
            // no-data view.
            getdata(true, true);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first adapter exists.
        if (articleAdapter != null) {
            SharedPMananger.putArticleBean("ARTICLE_PAGE_DATA" + mTag_id, articleAdapter.getData());
            outState.putInt("page", page);
        }
    }

    private void initArticleData(String content, boolean isRefresh, boolean first) {
        // The refresh indicator is stopped first so it ends even when parsing yields nothing.
        mPullListView.onRefreshComplete();
        HotspotListBean hotspotListBean = (HotspotListBean) ParseUtils.Gson2Object(content, new TypeToken<HotspotListBean>() {
        }.getType());
        if (hotspotListBean != null) {
            articles = hotspotListBean.getData();
            // A refresh replaces the adapter rather than clearing it, and turns both pull
            // directions back on.
            if (isRefresh) {
                mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                articleAdapter = new ArticleAdapter(getActivity());
                mPullListView.setAdapter(articleAdapter);
            }
            // The no-data view changes only on refresh or first load; an empty pull-up leaves the
            // list as it is.
            if (isRefresh || first) {
                if (articles != null && articles.size() > 0) {
                    mNodataView.setVisibility(View.GONE);
                } else {
                    mNodataView.setVisibility(View.VISIBLE);
                }
            }
            if (articles != null && articles.size() > 0) {
                // page advances only for a non-empty batch, so an empty last page is requested
                // again on the next pull-up.
                page++;
                articleAdapter.addData(articles);
            }
        } else {
            // An unparsable body shows the no-data view only on refresh or first load.
            if (isRefresh || first) {
                mNodataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 按频道请求文章列表，first表示第一次加载
     */
    private void getdata(boolean isRefresh, boolean first) {
        try {
            String token = SharedPMananger.getString("token", "");
            // Each channel fills the seven slots in its own way: recommend sets slots 1 and 2, hot
            // sets slots 1 and 3, and any other tag puts itself in slot 0 with slot 1; slot 4
            // always carries the current page.
            String[] articleType = new String[7];//配置不同频道的请求参数
            if (mTag_id.equals("recommend")) {//推荐频道
                articleType[0] = "";
                articleType[1] = "1";
                articleType[2] = "1";
                articleType[3] = "";
                articleType[4] = page + "";
                articleType[5] = "";
                articleType[6] = token;
            } else if (mTag_id.equals("hot")) {//热点频道
                articleType[0] = "";
                articleType[1] = "1";
                articleType[2] = "";
                articleType[3] = "1";
                articleType[4] = page + "";
                articleType[5] = "";
                articleType[6] = token;
            } else {//其他分类频道
                articleType[0] = mTag_id;
                articleType[1] = "1";
                articleType[2] = "";
                articleType[3] = "";
                articleType[4] = page + "";
                articleType[5] = "";
                articleType[6] = token;
            }
            // Responses become handler messages: what 2 carries the body and both flags, and what
            // 1 carries only first. The list and view updates therefore run on the thread the
            // handler was created with.
            OkHttpUtils.getInstance().getArticleList(articleType[0], articleType[1], articleType[2], articleType[3], articleType[4], articleType[5], token, new OkHttpUtils.NetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body is read here, before switching threads; an IOException from reading
                    // propagates out of success and no message is sent.
                    String content = response.body().string();
                    Message message = new Message();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("content", content);
                    bundle.putBoolean("isRefresh", isRefresh);
                    bundle.putBoolean("first", first);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                @Override
                public void failed(Call call, IOException e) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("first", first);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //未读文章将计算阅读需要的币种
    private void createDialog(HotspotListBean.DataBean mdata, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dia_log_message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { //点击确定按钮
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {//调用token阅读文件
                    // Compares the item's price with the balance stored under "ttx". A balance of
                    // 5 and a price of 2 proceeds; a balance of 1 and a price of 2 shows the
                    // insufficient-funds toast. An empty or non-numeric stored value makes
                    // parseFloat throw, and the click only prints the exception.
                    float ttx_coin = Float.parseFloat(mdata.getTtx_coin());
                    float ttx = Float.parseFloat(SharedPMananger.getString("ttx", ""));
                    if (ttx < ttx_coin) {
                        ApplicationUtil.showToastInLogin(getResources().getString(R.string.not_sufficient_funds));
                    } else {
                        // The progress dialog cannot be cancelled, so it stays until a response
                        // path dismisses it.
                        progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.payment_in_progress), true, false);
                        getReadStatus(mdata.getId(), position);
                        mDataBean = mdata;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {//取消按钮监听
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    //请求阅读接口，未读将扣减头条币，上报数据
    private boolean getReadStatus(String id, int position) {
        try {
            String token = SharedPMananger.getString("token", "");
            // On failure the dialog is dismissed and the server content is shown. Code 1 hands off
            // to handler case 0, which dismisses and navigates. Any other code, or a body that is
            // not valid JSON, dismisses the dialog and shows msg or prints the error.
            HttpAPIControl.newInstance().getUserReadTTX(id, token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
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
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            handler.sendEmptyMessage(0);
                            // Marking the item read makes later taps skip the dialog and open the
                            // article directly.
                            articleAdapter.getItem(position).setIs_read(true);
                            articleAdapter.notifyDataSetChanged();//刷新适配器
                        } else {
                            progressDialog.dismiss();
                            ApplicationUtil.showToastInLogin(msg);
                        }
                    } catch (Exception e) {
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
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Message codes: 0 is a paid read, 1 a failed list request, 2 list
     * data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: //支付成功
                    progressDialog.dismiss();
                    // After dismissing, navigation is skipped if the fragment is no longer
                    // attached, because starting an activity needs its context.
                    if (!isAdded()) {
                        break;
                    }
                    if (mDataBean.getType().equals("1")) {//显示详情网页
                        //跳转到webview并传递url和Id值
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://tthk.example/see/" + mDataBean.getId());
                        intent.putExtra("ctype", mDataBean.getCtype());
                        intent.putExtra("id", mDataBean.getId());
                        intent.putExtra("commentNum", mDataBean.getComment_num());
                        intent.putExtra("isCollect", mDataBean.getIs_collect());
                        intent.setClass(getContext(), WebViewActivity.class);
                        startActivity(intent);
                    } else if (mDataBean.getType().equals("2")) {
                        EventBus.getDefault().postSticky(new EventMessage(mDataBean));
                        Intent intent = new Intent(getContext(), VideoDetailsActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 1://请求失败
                    // On failure only a first load shows the no-data view; a failed refresh or
                    // pull-up keeps the current list.
                    mPullListView.onRefreshComplete();
                    Bundle bundle = msg.getData();
                    boolean first = bundle.getBoolean("first");
                    if (first) {
                        mNodataView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2: //主页热点新闻数据
                    Bundle bundle1 = msg.getData();
                    boolean isFirst = bundle1.getBoolean("first");
                    boolean isRefresh = bundle1.getBoolean("isRefresh");
                    String content = bundle1.getString("content");
                    // Both flags come back exactly as getdata received them, so initArticleData
                    // treats the response as the request asked.
                    initArticleData(content, isRefresh, isFirst);
                    break;
                default:
                    break;
            }
        }
    };
}
