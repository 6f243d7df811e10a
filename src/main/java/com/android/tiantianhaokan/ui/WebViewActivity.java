/*
 * Hosts a WebView for the url extra and, when a ctype extra is present, an article's comment bar.
 * onCreate reads the extras, sets up and loads the WebView, then calls initComment for a non-empty
 * ctype. For ctype "1" it also posts a delayed message that asks for the reading reward, and
 * onPause cancels that message. Sending a comment or tapping collect goes to the server, then
 * freshenCommentNumAndCollect reloads the count and collect state into mCommentCount and
 * mIsCollect and redraws through updateView. Every request reads the token from SharedPMananger
 * when it is sent.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.CommentExpandAdapter;
import com.android.tiantianhaokan.bean.CommentBean;
import com.android.tiantianhaokan.bean.CommentDetailBean;
import com.android.tiantianhaokan.bean.SingleArticleDetailBean;
import com.android.tiantianhaokan.customview.CommentExpandableListView;
import com.android.tiantianhaokan.customview.KeyMapDailog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the page of the "url" extra. Article items also pass "ctype", "id", "commentNum" and
 * "isCollect": for them a comment bar with the comment list and the collect button is shown, and
 * for ctype "1" the reading reward is requested after the configured time.
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView mWebView;
    private TextView mTitle;
    /**
     * Article id and ctype from the extras. They are sent with every comment, collect, detail and
     * reward request, and an empty mId stops the reward request.
     */
    private String mId;
    private String mCtype;
    /**
     * Comment count and collect flag as strings. They come first from the extras and later from
     * the detail reply, and updateView turns them into the bar's text and icon.
     */
    private String mCommentCount;
    private String mIsCollect;
    /**
     * Collect state shown on the icon. A tap flips it before the server answers, and updateView
     * sets it again from mIsCollect.
     */
    private boolean isCollect = false;
    private TextView mCommentNum;
    private ImageView mScButton;
    private BottomSheetBehavior mBehavior;
    private CommentExpandableListView expandableListView;
    private CommentExpandAdapter adapter;
    /**
     * Holds the same comments in the same order as the adapter, so a group position maps back to
     * its comment when replying.
     */
    private List<CommentDetailBean> mCommentsList = new ArrayList<>();
    /**
     * Set by showCommentDialog; the send callbacks hide its progress and dismiss it.
     */
    private KeyMapDailog dialog;

    /**
     * Message 1 requests the reading reward.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the delayed message posted in onCreate uses what 1. Other messages are passed
            // over.
            if (msg.what == 1) {
                getReadTTX();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_web_view_layout);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mCtype = intent.getStringExtra("ctype");
        mCommentCount = intent.getStringExtra("commentNum");
        mIsCollect = intent.getStringExtra("isCollect");

        mTitle = findViewById(R.id.tv_head_title);
        findViewById(R.id.iv_head_left).setOnClickListener(this);
        mWebView = findViewById(R.id.webview_content);
        initWebview();
        // Loaded after initWebview so the settings and clients apply to the first page too.
        mWebView.loadUrl(intent.getStringExtra("url"));

        // Any non-empty ctype turns on the comment bar; only "1" below also starts the reward
        // timer.
        if (!TextUtils.isEmpty(mCtype)) {
            initComment();
        }
        if ("1".equals(mCtype)) {
            // Default 30 s, or config see_valid_time seconds.
            int msTime = 30000;
            try {
                ConfigUtils configUtils = new ConfigUtils(SharedPMananger.getString("MJKJ_CONFIG_LIST", ""));
                // The config value is taken as whole seconds, e.g. "45" gives 45000 ms. Any
                // exception, such as a non-numeric value, is logged and leaves the 30000 ms
                // default.
                msTime = 1000 * Integer.parseInt(configUtils.getSeeValidTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reward fires only if the screen stays in front for the whole delay, because
            // onPause removes this message and nothing posts it again on return.
            mHandler.sendEmptyMessageDelayed(1, msTime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page before the time is up drops the reward request.
        mHandler.removeMessages(1);
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        // Releases the WebView before the activity goes; it must not be used after this.
        mWebView.destroy();
        super.onDestroy();
    }

    private void initWebview() {
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // JavaScript and DOM storage are on for the pages' scripts. A wide viewport with overview
        // mode lays pages out at their own width and zooms out to fit the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) links load here, anything else goes to another app.
                Uri uri = Uri.parse(url);
                if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                try {
                    // Any other scheme goes to ACTION_VIEW. When no app takes it, the exception is
                    // logged and the link is still consumed, so the WebView does not try to load
                    // it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header follows the page's own title, so it changes as the user follows
                // links.
                mTitle.setText(title);
            }
        });
    }

    private void initComment() {
        // The bar's views are looked up only here, so mCommentNum, mScButton, mBehavior and
        // expandableListView stay null without a ctype. onClick reaches them only through views
        // wired in this method.
        findViewById(R.id.comment_layuout).setVisibility(View.VISIBLE);
        mCommentNum = findViewById(R.id.comment_num);
        mScButton = findViewById(R.id.add_sc_img);
        findViewById(R.id.comment_edit).setOnClickListener(this);
        findViewById(R.id.comment_list_img).setOnClickListener(this);
        findViewById(R.id.comment_head_left).setOnClickListener(this);
        mScButton.setOnClickListener(this);
        mBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));

        expandableListView = findViewById(R.id.comment_list);
        // No group arrow, and the group click below returns true, so a tap opens a reply dialog
        // instead of collapsing the group.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                showReplyDialog(groupPosition);
                return true;
            }
        });
        // Shows the count and collect state from the extras at once, then loads the comment list.
        updateView();
        getCommentData();
    }

    /**
     * A count of zero or none shows the placeholder. Only isCollect "0" means not collected.
     */
    private void updateView() {
        // An empty count goes straight to the placeholder; e.g. "3" shows 3 and "0" shows the
        // placeholder.
        if (!TextUtils.isEmpty(mCommentCount) && Integer.parseInt(mCommentCount) > 0) {
            mCommentNum.setText(mCommentCount);
        } else {
            mCommentNum.setText(R.string.comment_sf);
        }
        // A missing extra (null) therefore also shows the collected icon.
        isCollect = !"0".equals(mIsCollect);
        mScButton.setImageDrawable(getResources().getDrawable(isCollect ? R.drawable.ic_sc_click : R.drawable.ic_sc));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The head back button finishes at once, without stepping back through the WebView
            // history as the back key does.
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.add_sc_img:
                // The icon flips before the request, and clickCollect's toast reads this new
                // value. The detail reload after success then sets the state the server reports.
                isCollect = !isCollect;
                mScButton.setImageDrawable(getResources().getDrawable(isCollect ? R.drawable.ic_sc_click : R.drawable.ic_sc));
                clickCollect();
                break;
            case R.id.comment_edit:
                // parentId "0" marks a comment on the article itself.
                showCommentDialog(getResources().getString(R.string.input_comment), "0");
                break;
            case R.id.comment_list_img:
                // Toggles the sheet. Any state other than expanded, such as collapsed, leads to
                // expanded.
                if (mBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                break;
            case R.id.comment_head_left:
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }
    }

    private void showReplyDialog(int position) {
        // Skips a tap at a position that mCommentsList does not have.
        if (position >= mCommentsList.size()) {
            return;
        }
        CommentDetailBean comment = mCommentsList.get(position);
        // The comment's id becomes the parent id, so the reply is sent under that comment.
        showCommentDialog("回复 " + comment.getNickname() + " 的评论:", comment.getId());
    }

    /**
     * parentId "0" sends a comment on the article, otherwise a reply to that comment.
     */
    private void showCommentDialog(String hint, final String parentId) {
        // Each call builds a new dialog and stores it in the field that the send callbacks close.
        dialog = new KeyMapDailog(hint, new KeyMapDailog.SendBackListener() {
            @Override
            public void sendBack(String msg) {
                // parentId is captured here, so the text goes to the comment chosen when the
                // dialog opened.
                addComment(msg, parentId);
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void addComment(String message, String parentId) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().addComment(mId, mCtype, message, parentId, token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // On failure the dialog still closes and the response content is shown as the
                    // toast.
                    dialog.hideProgressdialog();
                    dialog.dismiss();
                    ApplicationUtil.showToastInLogin(content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    dialog.hideProgressdialog();
                    dialog.dismiss();
                    // The toast goes through the application context, so it still shows if this
                    // screen has closed.
                    ApplicationUtil.showToastInLogin(getResources().getString(R.string.comment_send_toast));
                    // The list and the count are read again so the new comment shows.
                    getCommentData();
                    freshenCommentNumAndCollect();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the first page of comments into a new adapter and shows them expanded.
     */
    private void getCommentData() {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getComment(mId, mCtype, "0", token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // Gson2Object gives null for empty or unparsable content; the early return
                    // then keeps the old list.
                    CommentBean bean = (CommentBean) ParseUtils.Gson2Object(content, new TypeToken<CommentBean>() {
                    }.getType());
                    if (bean == null || bean.getData() == null) {
                        return;
                    }
                    List<CommentDetailBean> list = bean.getData().getList();
                    mCommentsList.clear();
                    // A new adapter replaces the old one rather than appending, so a reload after
                    // sending never doubles rows. mCommentsList is cleared to match.
                    adapter = new CommentExpandAdapter(WebViewActivity.this);
                    expandableListView.setAdapter(adapter);
                    if (list != null && list.size() > 0) {
                        adapter.addData(list);
                        mCommentsList.addAll(list);
                    }
                    // One expandGroup per comment, so replies show under each comment without a
                    // tap.
                    for (int i = 0; i < mCommentsList.size(); i++) {
                        expandableListView.expandGroup(i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickCollect() {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().clickCollect(mId, mCtype, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // isCollect already holds the state set by the tap, which picks collect_ok or
                    // collect_cancel.
                    ApplicationUtil.showToastInLogin(getResources().getString(isCollect ? R.string.collect_ok : R.string.collect_cancel));
                    // The detail reload then overwrites the local flag with the server's
                    // is_collect.
                    freshenCommentNumAndCollect();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the article detail and copies comment_num and is_collect into the string fields, then
     * redraws the bar. A reply that does not parse changes nothing.
     */
    private void freshenCommentNumAndCollect() {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getSingleArticleDetail(mId, mCtype, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    SingleArticleDetailBean bean = (SingleArticleDetailBean) ParseUtils.Gson2Object(content,
                            new TypeToken<SingleArticleDetailBean>() {
                            }.getType());
                    if (bean != null && bean.getData() != null) {
                        mCommentCount = bean.getData().getComment_num();
                        mIsCollect = bean.getData().getIs_collect();
                        updateView();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the reading reward for this article and toasts the server's message.
     */
    private void getReadTTX() {
        // Without an article id no reward request is sent.
        if (TextUtils.isEmpty(mId)) {
            return;
        }
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getAchieveReadTTX(mId, mCtype, token, "", "", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        // A reply without msg throws; that is only logged, and no toast is shown.
                        ApplicationUtil.showToastInLogin(new JSONObject(content).getString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
