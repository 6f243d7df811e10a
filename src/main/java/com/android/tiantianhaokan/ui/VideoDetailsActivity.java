/*
 * Shows one video item handed over through a sticky EventBus event, and surrounds it with the
 * item's author, coin price, collect state, a comment sheet and a pull-to-refresh list of related
 * items. The Activity registers with EventBus before initView, so mDataBean is filled in before
 * any view reads it. Network calls go through HttpAPIControl with AsyncHttpResponseHandler
 * callbacks. Some callbacks update views directly, and others store values in fields and post a
 * code to mHandler. The fields mId and mCtype identify the item for every comment, collect and
 * detail request, while mPaidBean holds only the related item currently being unlocked.
 */
package com.android.tiantianhaokan.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import cn.jzvd.Jzvd;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.CommentExpandAdapter;
import com.android.tiantianhaokan.adapter.OfChoiceListAdapter;
import com.android.tiantianhaokan.bean.CommentBean;
import com.android.tiantianhaokan.bean.CommentDetailBean;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.bean.ReplyDetailBean;
import com.android.tiantianhaokan.bean.SingleArticleDetailBean;
import com.android.tiantianhaokan.customview.CommentExpandableListView;
import com.android.tiantianhaokan.customview.KeyMapDailog;
import com.android.tiantianhaokan.customview.MyJzvdStd;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.EventMessage;
import com.android.tiantianhaokan.util.LogUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.ResourceUtil;
import com.android.tiantianhaokan.util.ScreenSizeUtil;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.VideoThumbLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * A single onClick handles the back, collect, write-comment, comment-list and sheet-close buttons
 * by switching on the view id.
 */
public class VideoDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTitle;
    private TextView mTTXNum;
    private MyJzvdStd mJzvideo;
    private PullToRefreshListView mPullListView;
    /**
     * Zero-based page number for the next related-list request. It is reset to 0 by pull-down and
     * advanced by one only when a request returns a non-empty page.
     */
    private int page = 0;
    private HotspotListBean.DataBean mDataBean;
    /** The related item being paid for; this screen's own item stays in mDataBean. */
    private HotspotListBean.DataBean mPaidBean;
    private VideoThumbLoader mVideoThumbLoader;
    private View mTTXlayout;
    private TextView mUserName;
    private CircleImageView mUserImg;
    private TextView mSCnum;
    private ImageView mSCImg;
    private ImageView mBack;// 回退按钮
    private View mVideoListLayout;
    private BottomSheetBehavior mBehavior;
    private View mCommentLayuout;
    private View mCommentEdit;
    private ImageView mCommentButton;
    private ImageView mCancel;
    /**
     * Kept in step with the comment adapter's groups, so a group position indexes this list when a
     * reply dialog looks up the nickname and comment id.
     */
    private List<CommentDetailBean> mCommentsList = new ArrayList<>();
    private ImageLoader instance;
    private ProgressDialog progressDialog;
    private DisplayImageOptions options;
    private CommentExpandableListView expandableListView;
    private CommentExpandAdapter adapter;
    private String mCommentCount;
    /**
     * Page number for the comment request. It grows only when a comment page comes back non-empty.
     */
    private int commentPage = 0;
    /**
     * Collect flag as the server sends it. "0" means not collected, and any other value, including
     * null or empty, is treated as collected.
     */
    private String mIsCollect;
    /**
     * Local collect state. It is flipped on tap before the server answers, and clickCollect reads
     * it to choose its toast.
     */
    private boolean isCollect = false;
    /**
     * Shared by the write-comment and reply dialogs. addComment's callbacks close whichever dialog
     * was created last.
     */
    private KeyMapDailog dialog;
    private TextView mCommentNum;
    private ImageView mScButton;
    private NestedScrollView mNestedScrollView;
    private CommentBean commentBean;
    private String mCollectCount;
    private FrameLayout mFrameLayout;
    /**
     * Id of the item shown on this screen, copied from mDataBean. It keys the comment, collect and
     * detail requests.
     */
    private String mId;
    private String mCtype;
    private OfChoiceListAdapter articleAdapter;
    /**
     * Message codes: 0 opens mPaidBean after a successful paid read, 1 requests the viewing reward
     * after the configured delay, and 2 copies the refreshed comment and collect state into the
     * views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    if (mPaidBean.getType().equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://video.example/see/" + mPaidBean.getId());
                        intent.putExtra("ctype", mPaidBean.getCtype());
                        intent.putExtra("id", mPaidBean.getId());
                        intent.putExtra("commentNum", mPaidBean.getComment_num());
                        intent.putExtra("isCollect", mPaidBean.getIs_collect());
                        intent.setClass(VideoDetailsActivity.this, WebViewActivity.class);
                        startActivity(intent);
                    } else if (mPaidBean.getType().equals("2")) {
                        EventBus.getDefault().postSticky(new EventMessage(mPaidBean));
                        Intent intent = new Intent(VideoDetailsActivity.this, VideoDetailsActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    getReadTTX();
                    break;
                case 2:
                    updateView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        // Registering delivers the pending sticky EventMessage to onMessageEvent, which sets
        // mDataBean. That is why this call must come before initView.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mVideoThumbLoader = new VideoThumbLoader(this);
        instance = ImageLoader.getInstance();
        // Every avatar load shows def_image while loading, for an empty URI and on failure, and
        // caches the image in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)//
                .showImageForEmptyUri(R.drawable.def_image)//
                .showImageOnFail(R.drawable.def_image) //
                .cacheInMemory(true)//
                .cacheOnDisc(true).build();//
        // Passes the saved state along so the related list can be restored from storage instead of
        // being requested again.
        initView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
        // Stops and frees the player so playback does not continue after the screen is gone.
        Jzvd.releaseAllVideos();//销毁播放器
    }

    private void initView(Bundle savedInstanceState) {
        mTitle = findViewById(R.id.video_title);
        mTTXNum = findViewById(R.id.ttx_num);
        mTTXlayout = findViewById(R.id.ttx_layout);
        mUserName = findViewById(R.id.user_name);
        mUserImg = findViewById(R.id.user_img);
        mSCnum = findViewById(R.id.sc_num);
        mSCImg = findViewById(R.id.sc_img);
        mJzvideo = findViewById(R.id.jz_video);
        mPullListView = findViewById(R.id.data_list);
        mVideoListLayout = findViewById(R.id.video_list_layout);
        mFrameLayout = findViewById(R.id.framelayout);

        mBack = findViewById(R.id.ic_back);
        mBack.setOnClickListener(this);

        // Without a delivered item, all item-specific setup is skipped and only the related-list
        // listeners and the list load below run.
        if (mDataBean != null) {
            mCollectCount = mDataBean.getCollect_num();
            mCommentCount = mDataBean.getComment_num();
            mIsCollect = mDataBean.getIs_collect();
            mCtype = mDataBean.getCtype();
            mId = mDataBean.getId();
            getCommentData(true, true);

            String path = mDataBean.getFile().get(0);
            if (!TextUtils.isEmpty(path) && !path.startsWith("http://video.example")) {
                path = "http://video.example/" + path;
            }
            mJzvideo.setUp(path, "");
            ResourceUtil.loadVideoScreenshot(VideoDetailsActivity.this,
                    path, mJzvideo.thumbImageView, 1000L);


            mTitle.setText(mDataBean.getTitle());
            String ttx_coin = mDataBean.getTtx_coin();
            // A price above zero, such as "2.5", is shown next to the coin icon. A price of "0"
            // hides the whole coin row.
            if (Float.parseFloat(ttx_coin) > 0) {
                mTTXNum.setText(ttx_coin);
            } else {
                mTTXlayout.setVisibility(View.GONE);
            }
            mUserName.setText(mDataBean.getUsername());
            String url = "";
            // A null avatar leaves url empty, which the display options turn into the def_image
            // placeholder. A relative avatar path gets the same host prefix as the video path.
            if (mDataBean.getAvatar() != null) {
                if (!mDataBean.getAvatar().startsWith("http://video.example")) {
                    url = "http://video.example/" + mDataBean.getAvatar();
                } else {
                    url = mDataBean.getAvatar();
                }
            }
            instance.displayImage(url, mUserImg, options);

            //初始化首次进行设置评论条数
            mSCnum.setText(mCommentCount);
            //ctype为1时，按配置的时间延时请求赚TTX
            if (!TextUtils.isEmpty(mDataBean.getCtype()) && "1".equals(mDataBean.getCtype())) {
                // For ctype "1" a viewing reward is scheduled. The delay defaults to 30000 ms and
                // is replaced by the configured seconds times 1000, so "15" gives 15000 ms. Any
                // failure to read or parse the config keeps the default. message 1 then triggers
                // getReadTTX unless onPause removes it first.
                int msTime = 30000;
                try {
                    String listStr = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
                    ConfigUtils configUtils = new ConfigUtils(listStr);
                    String seeValidTime = configUtils.getSeeValidTime();
                    msTime = 1000 * Integer.parseInt(seeValidTime);//秒数 *1000 =毫秒时间
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //按配置的时间执行
                mHandler.sendEmptyMessageDelayed(1, msTime);
                ImageView imageView = findViewById(R.id.image);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.cover));
                mFrameLayout.setVisibility(View.VISIBLE);
                //设置FrameLayout的底部边距为屏幕高度的0.26
                RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
                // Lifts the overlay above the bottom area. On a 2000-pixel-tall screen, the bottom
                // margin is (int)(2000 * 0.26) = 520 pixels.
                frameLayoutParams.setMargins(0, 0, 0, (int) (ScreenSizeUtil.getScreenHeight(VideoDetailsActivity.this) * 0.26));
                mFrameLayout.setLayoutParams(frameLayoutParams);
            } else {
                mFrameLayout.setVisibility(View.GONE);
            }
            //设置评论框
            mBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) findViewById(R.id.bottom_sheet)
                    .getLayoutParams()).getBehavior();


            // The comment bar, collect button and their listeners exist only when the item has a
            // ctype. Later code that touches mCommentNum or mScButton relies on this branch having
            // run.
            mCommentLayuout = findViewById(R.id.comment_layuout);
            if (!TextUtils.isEmpty(mCtype)) {
                mCommentLayuout.setVisibility(View.VISIBLE);

                mCommentEdit = findViewById(R.id.comment_edit);
                mCommentButton = findViewById(R.id.comment_list_img);
                mCancel = findViewById(R.id.comment_head_left);
                mCancel.setOnClickListener(this);

                mCommentNum = findViewById(R.id.comment_num);
                mScButton = findViewById(R.id.add_sc_img);

                mCommentEdit.setOnClickListener(this);
                mCommentButton.setOnClickListener(this);
                //点击收藏按钮
                mScButton.setOnClickListener(this);

                // Shows the numeric comment count only when it is above zero. "0" or an empty
                // value shows the comment_sf string instead.
                if (!TextUtils.isEmpty(mCommentCount) && Integer.parseInt(mCommentCount) > 0) {
                    mCommentNum.setText(mCommentCount);
                } else {
                    mCommentNum.setText(R.string.comment_sf);
                }

                // Both collect icons, the bar's and the header's, are set together so they always
                // agree with isCollect.
                if (!TextUtils.isEmpty(mIsCollect) && mIsCollect.equals("0")) {
                    mScButton.setImageDrawable(getDrawable(R.drawable.ic_sc));
                    mSCImg.setImageDrawable(getDrawable(R.drawable.ic_sc));
                    isCollect = false;
                } else {
                    mScButton.setImageDrawable(getDrawable(R.drawable.ic_sc_click));
                    mSCImg.setImageDrawable(getDrawable(R.drawable.ic_sc_click));
                    isCollect = true;
                }

                //刷新评论数量和收藏状态
                freshenCommentNumAndCollect();
            } else {
                mCommentLayuout.setVisibility(View.GONE);
            }


            // The comment list is set up whether or not the comment bar is shown.
            expandableListView = findViewById(R.id.comment_list);
            //设置评论列表不显示分组图标及点击监听
            initExpandableListView();


            mNestedScrollView = findViewById(R.id.nestedScrollView);

            mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int scrollViewMeasuredHeight = v.getChildAt(0).getMeasuredHeight();
                    int zongHeight = v.getMeasuredHeight();
                }
            });


        }

        // Pull-down reloads the related list from page 0 and rebuilds its adapter. Pull-up appends
        // the page number currently held in page.
        mPullListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Reset before the request, because getdata sends the current value of
                        // page.
                        page = 0;
                        getdata(true, false);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        getdata(false, false);
                    }
                }
        );

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are one ahead of adapter indexes, so position 3 reads item 2 and
                // position 0 is ignored.
                if (position <= 0) {
                    return;
                }
                HotspotListBean.DataBean item = articleAdapter.getItem(position - 1);
                // An item with a price that has not been read yet must be paid for through
                // createDialog first. Free items and already-read items open at once.
                if (Float.parseFloat(item.getTtx_coin()) > 0 && !item.getIs_read()) {
                    try {
                        createDialog(item, position - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Type "1" opens as a web page built from the item id. Any other type is
                    // handed to a new instance of this screen through a sticky event.
                    if (item.getType().equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://video.example/see/" + item.getId());
                        intent.putExtra("ctype", item.getCtype());
                        intent.putExtra("id", item.getId());
                        intent.putExtra("commentNum", item.getComment_num());
                        intent.putExtra("isCollect", item.getIs_collect());
                        intent.setClass(VideoDetailsActivity.this, WebViewActivity.class);
                        startActivity(intent);
                    } else {
                        EventBus.getDefault().postSticky(new EventMessage(item));
                        Intent intent = new Intent(VideoDetailsActivity.this, VideoDetailsActivity.class);
                        startActivity(intent);
                        // This screen is replaced rather than stacked when moving to another video
                        // from the list. The paid path in mHandler case 0 does not finish this
                        // screen.
                        finish();
                    }
                }
            }
        });

        //恢复或请求视频列表
        if (savedInstanceState != null) {
            // Restores the list saved by onSaveInstanceState from storage, along with the page
            // counter, so pull-up continues from the same page.
            List<HotspotListBean.DataBean> data = SharedPMananger.getArticleBean("VIDEO_PAGE_DATA");
            page = savedInstanceState.getInt("page");
            articleAdapter = new OfChoiceListAdapter(this, true);
            mPullListView.setAdapter(articleAdapter);
            articleAdapter.addData(data);
        } else {
            getdata(true, true);
        }
    }

    /**
     * Runs on the main thread through message 2 after freshenCommentNumAndCollect has stored fresh
     * server values. It applies the same rules initView uses for the count and the icons.
     */
    private void updateView() {
        if (!TextUtils.isEmpty(mCommentCount) && Integer.parseInt(mCommentCount) > 0) {
            mCommentNum.setText(mCommentCount);
        } else {
            mCommentNum.setText(R.string.comment_sf);
        }

        if (!TextUtils.isEmpty(mIsCollect) && mIsCollect.equals("0")) {
            mScButton.setImageDrawable(getDrawable(R.drawable.ic_sc));
            mSCImg.setImageDrawable(getDrawable(R.drawable.ic_sc));
            isCollect = false;
        } else {
            mScButton.setImageDrawable(getDrawable(R.drawable.ic_sc_click));
            mSCImg.setImageDrawable(getDrawable(R.drawable.ic_sc_click));
            isCollect = true;
        }
        // mSCnum first shows the comment count set in initView. From here on it shows the collect
        // count, which is updated only when the server sent one.
        if (!TextUtils.isEmpty(mCollectCount)) {
            mSCnum.setText(mCollectCount);
        }
    }

    private void initExpandableListView() {
        // Removes the default expand arrow from each comment group.
        expandableListView.setGroupIndicator(null);//去箭头

        // Group taps open a reply to that comment, using the same position to index mCommentsList.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //true 是不需要系统在继续处理点击事件，false相反
                // Tapping a group always opens the reply dialog. Returning true keeps the tap from
                // collapsing or expanding the group.
                showReplyDialog(groupPosition);

                return true;
            }
        });


        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_sc_img://点击收藏按钮，需要请求后台，并且修改按钮状态
                // The icons and isCollect flip before the request, so clickCollect's success toast
                // reports the new state. freshenCommentNumAndCollect afterwards replaces it with
                // the server's state.
                if (isCollect) {
                    mScButton.setImageDrawable(getDrawable(R.drawable.ic_sc));
                    mSCImg.setImageDrawable(getDrawable(R.drawable.ic_sc));
                    isCollect = false;
                } else {
                    mScButton.setImageDrawable(getDrawable(R.drawable.ic_sc_click));
                    mSCImg.setImageDrawable(getDrawable(R.drawable.ic_sc_click));
                    isCollect = true;
                }
                //请求收藏接口
                clickCollect();
                break;
            // Opens the input dialog. On send, the comment is posted and also added locally at
            // once with the user's stored nickname and picture.
            case R.id.comment_edit:
                //评论
                dialog = new KeyMapDailog(getResources().getString(R.string.input_comment), new KeyMapDailog.SendBackListener() {
                    @Override
                    public void sendBack(String msg) {
                        // "0" goes where a reply passes the parent comment's id.
                        addComment(msg, "0");
                        try {
                            //在本地组装自己的评论数据
                            String nickname = SharedPMananger.getString( "nickname", "");
                            String userPicture = SharedPMananger.getString( "userPicture", "");
                            //默认设置时间为刚刚
                            CommentDetailBean commentDetailBean = new CommentDetailBean(nickname, msg, "刚刚", userPicture);
                            // When no comments have loaded yet, the adapter is attached again so
                            // the locally added first comment appears.
                            if (mCommentsList != null && mCommentsList.size() <= 0) {
                                expandableListView.setAdapter(adapter);
                            }
                            // 把自己的评论组装到评论列表
                            mCommentsList.add(commentDetailBean);
                            // Adding to both mCommentsList and the adapter keeps group positions
                            // matching list indexes for later replies.
                            adapter.addTheCommentData(commentDetailBean);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //刷新评论数量和收藏状态
                        freshenCommentNumAndCollect();
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog");

                break;
            case R.id.comment_list_img:
                // Toggles the comment bottom sheet between expanded and hidden.
                if (mBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                break;
            case R.id.comment_head_left:
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                break;
            case R.id.ic_back:
                finish();
                break;

        }
    }


    /**
     * Asks the user to confirm paying for a priced item. Confirming checks the stored coin
     * balance, then starts the paid-read request, and the result arrives through getReadStatus and
     * mHandler message 0.
     */
    private void createDialog(final HotspotListBean.DataBean mdata, final int postion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dia_log_message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    float ttnCoin_need = Float.parseFloat(mdata.getTtx_coin());
                    // The balance comes from the stored "ttx" value. If it is missing or not
                    // numeric, parseFloat throws, the catch below logs it, and no payment starts.
                    float hadHooCoin = Float.parseFloat(SharedPMananger.getString( "ttx", ""));

                    // For example, an item needing 5 coins with a stored balance of 3 only shows
                    // the insufficient-funds toast.
                    if (hadHooCoin < ttnCoin_need) {
                        ApplicationUtil.showToastInLogin(getResources().getString(R.string.not_sufficient_funds));
                    } else {
                        // This dialog cannot be cancelled by the user. Handling message 0
                        // dismisses it, or the read callback when the payment fails.
                        progressDialog = ProgressDialog.show(VideoDetailsActivity.this, "", getString(R.string.payment_in_progress), true, false);
                        getReadStatus(mdata.getId(), postion);
                        // The read request's callback runs later, so by the time message 0 is
                        // handled, mPaidBean is already the item that was just paid for, and that
                        // item is what gets opened. The viewing reward and the related list keep
                        // using this screen's own item.
                        mPaidBean = mdata;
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
     * Does nothing for an empty message. Otherwise it posts the comment for this screen's item,
     * and when the post finishes it closes whichever dialog is current.
     */
    private void addComment(String message, String mId) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            String token = SharedPMananger.getString( "token", "");
            // The parameter mId hides the field, so this.mId is the item id and mId is the parent
            // comment id, or "0".
            HttpAPIControl.newInstance().addComment(this.mId, mCtype, message, mId, token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // On failure, the dialog's progress indicator is hidden and the dialog is
                    // closed before the server message is shown, so the input is not kept for a
                    // retry.
                    dialog.hideProgressdialog();
                    dialog.dismiss();
                    ApplicationUtil.showToastInLogin(content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    dialog.hideProgressdialog();
                    dialog.dismiss();

                    ApplicationUtil.showToastInLogin(getResources().getString(R.string.comment_send_toast));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReplyDialog(final int position) {
        // Ignores taps on a group position that mCommentsList does not hold.
        if (position >= mCommentsList.size()) {
            return;
        }
        dialog = new KeyMapDailog("回复 " + mCommentsList.get(position).getNickname() + " 的评论:", new KeyMapDailog.SendBackListener() {
            @Override
            public void sendBack(String msg) {
                try {
                    String nickname = SharedPMananger.getString( "nickname", "");
                    ReplyDetailBean replyDetailBean = new ReplyDetailBean(nickname, msg);
                    // The reply is shown under its comment and that group is expanded before the
                    // request is sent, so it appears even if the request later fails.
                    adapter.addTheReplyData(replyDetailBean, position);
                    expandableListView.expandGroup(position);//将ExpandableListView以展开的方式显示
                    dialog.hideProgressdialog();
                    dialog.dismiss();
                    // Sends the reply with the parent comment's id, which the server uses to
                    // attach it.
                    addComment(msg, mCommentsList.get(position).getId());
                    //刷新评论数量和收藏状态
                    freshenCommentNumAndCollect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Loads one page of comments for mId and mCtype at commentPage. With isRefresh, a new adapter
     * replaces the old one before the page is added, and every group in mCommentsList is expanded
     * afterwards.
     */
    private void getCommentData(final boolean isRefresh, boolean first) {
        try {
            final String token = SharedPMananger.getString( "token", "");
            HttpAPIControl.newInstance().getComment(mId, mCtype, String.valueOf(commentPage), token, new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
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
                                CommentBean bean = (CommentBean) ParseUtils.Gson2Object(content, new TypeToken<CommentBean>() {
                                }.getType());

                                if (bean == null) {
                                    return;
                                }

                                // If the response has no data object, the exception this raises is
                                // caught below and the list is left unchanged.
                                List<CommentDetailBean> listBeen = bean.getData().getList();

                                // Only the first load passes true here. The adapter created here
                                // is the one the comment and reply handlers add to.
                                if (isRefresh) {//可以刷新评论列表
                                    adapter = new CommentExpandAdapter(VideoDetailsActivity.this);
                                    expandableListView.setAdapter(adapter);

                                }
                                // An empty page leaves commentPage and the lists unchanged, so the
                                // next request asks for the same page again.
                                if (listBeen != null && listBeen.size() > 0) {
                                    commentPage++;
                                    adapter.addData(listBeen);
                                    mCommentsList.addAll(listBeen);
                                }

                                //评论列表默认展开显示
                                for (int i = 0; i < mCommentsList.size(); i++) {
                                    // Expands every group in mCommentsList so replies show without
                                    // a tap.
                                    expandableListView.expandGroup(i);//将ExpandableListView以展开的方式显示
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 点击收藏按钮
     */

    private void clickCollect() {
        // Sends the collect toggle for this item. The server is expected to flip the state, and
        // the local icons were already flipped by onClick.
        try {
            String token = SharedPMananger.getString( "token", "");

            HttpAPIControl.newInstance().clickCollect(mId, mCtype, token, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {

                            super.onSuccess(statusCode, content);

                            // isCollect already holds the new state here, so true means the item
                            // was just collected.
                            if (isCollect) {
                                ApplicationUtil.showToastInLogin(getResources().getString(R.string.collect_ok));
                            } else {
                                ApplicationUtil.showToastInLogin(getResources().getString(R.string.collect_cancel));
                            }
                            //刷新评论数量和收藏状态
                            freshenCommentNumAndCollect();
                        }

                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取收藏条数和评论数量
     */
    private void freshenCommentNumAndCollect() {
        // Asks the server for the item's current comment count, collect flag and collect count,
        // stores them in fields, and posts message 2 so updateView applies them on the main
        // thread.
        try {
            String token = SharedPMananger.getString( "token", "");

            HttpAPIControl.newInstance().getSingleArticleDetail(mId, mCtype, token, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {

                            super.onSuccess(statusCode, content);


                            SingleArticleDetailBean mDetailBean = (SingleArticleDetailBean) ParseUtils.Gson2Object(content, new TypeToken<SingleArticleDetailBean>() {
                            }.getType());
                            if (mDetailBean != null) {
                                SingleArticleDetailBean.DataBean data = mDetailBean.getData();
                                if (data != null) {

                                    mCommentCount = data.getComment_num();
                                    mIsCollect = data.getIs_collect();
                                    mCollectCount = data.getCollect_num();
                                    // Posted only when both the response and its data object
                                    // parse. A failed or empty response leaves the views as they
                                    // are.
                                    mHandler.sendEmptyMessage(2);


                                }

                            }
                        }

                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 请求阅读付费内容，成功后标记为已读并打开
     */
    private boolean getReadStatus(String Id, int postion) {

        // Sends the paid-read request for the item at adapter index postion. A response code of 1
        // counts as success, and any other code shows the server's msg. In each outcome the
        // progress dialog is closed, either here or by message 0.
        try {
            String token = SharedPMananger.getString( "token", "");


            HttpAPIControl.newInstance().getUserReadTTX(Id, token, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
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
                                    //阅读文章成功-调用已读接口成功
                                    mHandler.sendEmptyMessage(0);
                                    //修改已阅读
                                    articleAdapter.getItem(postion).setIs_read(true);
                                    // Marking the item read here means a second tap on it skips
                                    // the payment dialog, because the click handler checks
                                    // getIs_read.
                                    articleAdapter.notifyDataSetChanged();
                                } else {
                                    //阅读文章失败
                                    progressDialog.dismiss();
                                    ApplicationUtil.showToastInLogin(msg);
                                }
                            } catch (Exception e) {
                                // A response that is not valid JSON, or that lacks msg or code,
                                // still closes the progress dialog so the screen is not left
                                // blocked.
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The result is known only later in the callback, so this return value is false on every
        // path.
        return false;
    }

    /***
     * 请求赚取TTX
     */

    private void getReadTTX() {

        // Requests the viewing reward for this screen's own item, not mPaidBean, and skips the
        // request when the item has no id.
        if (TextUtils.isEmpty(mDataBean.getId())) {
            LogUtil.i(WebViewActivity.class, "atticle id is null", 189);
            return;
        }
        try {
            String token = SharedPMananger.getString( "token", "");

            HttpAPIControl.newInstance().getAchieveReadTTX(mDataBean.getId(), mDataBean.getCtype(), token, "", "", new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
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
                                ApplicationUtil.showToastInLogin(msg);
                                // Drops any message 1 that is still queued, so the reward is
                                // requested at most once from the queue.
                                mHandler.removeMessages(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }


                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only when the related list has been built. The list goes to storage under
        // "VIDEO_PAGE_DATA" and the page counter into the Bundle, and initView reads both back.
        if (articleAdapter != null) {
            //持久化列表数据
            SharedPMananger.putArticleBean("VIDEO_PAGE_DATA", articleAdapter.getData());
            //保存页数
            outState.putInt("page", page);
        }
    }

    /**
     * Loads one page of items related to mDataBean's id. A refresh replaces the adapter, a
     * load-more appends to it, and page goes up by one per non-empty page. For example, a first
     * load at page 0 that returns 10 items leaves page at 1 for the next pull-up.
     */
    private void getdata(final boolean refresh, boolean frist) {
        try {
            String token = SharedPMananger.getString( "token", "");
            HttpAPIControl.newInstance().getVideoList(mDataBean.getId(), String.valueOf(page), token, new AsyncHttpResponseHandler() {

                private RoundProgressDialog dialog;

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    mPullListView.onRefreshComplete();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mVideoListLayout.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The blocking progress dialog appears only on the first load, not on
                    // pull-down or pull-up.
                    if (refresh && frist) {
                        dialog = RoundProgressDialog.createDialog(VideoDetailsActivity.this);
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
                    HotspotListBean mData = (HotspotListBean) ParseUtils.Gson2Object(content, new TypeToken<HotspotListBean>() {
                    }.getType());
                    if (mData != null) {
                        List<HotspotListBean.DataBean> dataList = mData.getData();
                        // Only a refresh enables both pull directions and swaps in a fresh
                        // adapter. A load-more keeps the current one.
                        if (refresh) {
                            //能下拉刷新上啦加载
                            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            //刷新数据
                            articleAdapter = new OfChoiceListAdapter(VideoDetailsActivity.this, true);
                            mPullListView.setAdapter(articleAdapter);
                        }
                        if (dataList != null && dataList.size() > 0) {
                            mVideoListLayout.setVisibility(View.VISIBLE);

                            page += 1;
                            articleAdapter.addData(dataList);
                        } else {//为空隐藏
                            // An empty page hides the whole related-list section, whether it came
                            // from a refresh or a load-more.
                            mVideoListLayout.setVisibility(View.GONE);
                        }
                    }
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // EventBus，处理接收到的事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // Sticky with MAIN mode, so the event posted before this screen started is delivered
        // during register in onCreate.
        mDataBean = event.getMessage();//获得消息

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops later sticky events, such as the one posted when opening the
        // next video, from replacing mDataBean on this paused screen.
        EventBus.getDefault().unregister(this);
        // Leaving the screen before the configured delay cancels the pending viewing reward.
        mHandler.removeMessages(1);
        //暂停视频播放
        MyJzvdStd.goOnPlayOnPause();

    }


    @Override
    public void onBackPressed() {
        // When the player consumes the back press, for example to leave full screen, the Activity
        // stays open.
        if (Jzvd.backPress())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the playback that onPause paused.
        MyJzvdStd.goOnPlayOnResume();

    }


}
