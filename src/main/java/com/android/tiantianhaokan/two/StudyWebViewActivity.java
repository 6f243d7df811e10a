/*
 * Shows the answer analysis page in a WebView under a plain header with a back button. onCreate
 * registers with the activity collector, wires the header, configures the WebView and then loads
 * the fixed start address; onDestroy unregisters. Links using http or https stay in this WebView,
 * and any other scheme is handed to other apps. The back key steps back through the page history
 * before it closes the screen.
 */
package com.android.tiantianhaokan.two;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.CommentExpandAdapter;
import com.android.tiantianhaokan.bean.CommentBean;
import com.android.tiantianhaokan.bean.CommentDetailBean;
import com.android.tiantianhaokan.customview.CommentExpandableListView;
import com.android.tiantianhaokan.customview.ItemLongClickedPopWindow;
import com.android.tiantianhaokan.customview.KeyMapDailog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class StudyWebViewActivity extends AppCompatActivity {

    private TextView mTitle;
    private ImageView mLeft;
    private WebView mWebviewContent;

    private View mCommentEdit;
    private CommentExpandableListView expandableListView;
    private ImageView mCommentButton;
    private ImageView mScButton;
    private TextView mCommentNum;
    private String mId;
    private String mCommentCount;
    private KeyMapDailog dialog;
    private CommentExpandAdapter adapter;
    private List<CommentDetailBean> mCommentsList=new ArrayList<>();


    private int page=0;
    private ItemLongClickedPopWindow itemLongClickedPopWindow;
    private String saveImgUrl="";
    private boolean isCollect=false;
    private String mIsCollect;
    private CommentBean commentBean;
    private String mCtype;
    private NestedScrollView mNestedScrollView;
    private int downX;
    private int downY;
    private BottomSheetBehavior mBehavior;
    private ImageView mCancel;
    private FrameLayout mFrameLayout;
    private View mCommentLayuout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_study_webview);
        initView();
        initWebview();
        // Runs after initWebview, so the first page already gets the settings and clients set
        // there.
        mWebviewContent.loadUrl("http://study.example/answer");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCommentsList.clear();
        // Pairs with the addActivity call in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }


    private void initView() {

        mTitle = findViewById(R.id.tv_head_title);
        mLeft = findViewById(R.id.iv_head_left);
        mTitle.setText("答题解析");
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebviewContent = findViewById(R.id.webview_content);

    }

    /**
     * The file-URL access settings below need API 16, which is why the method carries this
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initWebview() {

        // Gives the WebView focus so key events go to the page.
        mWebviewContent.requestFocus();

        final WebSettings settings = mWebviewContent.getSettings();
        settings.setDefaultTextEncodingName("utf-8");

        // Together these fit the page to the screen width, using the page's viewport meta tag.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Scripts may run and may open windows without a user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Turns on the storage that pages use for Web SQL and localStorage.
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAppCacheEnabled(true);

        // Content and file URLs may load, but scripts running in a file URL may not read other
        // files or other origins.
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setSupportZoom(true);
        settings.setTextZoom(100);

        mWebviewContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Example: "tel:123" has the scheme "tel", so it goes out as an ACTION_VIEW
                    // intent. A URL with no scheme makes getScheme return null and the check
                    // throw, and so does an intent that no app can take. Both cases land in the
                    // catch and return false.
                    Uri uri = Uri.parse(url);
                    // 非 http/https 请求交给外部应用处理
                    if (!uri.getScheme().equalsIgnoreCase("https") && !uri.getScheme().equalsIgnoreCase("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // 如果是http  https 请求，则在当前webview中加载
                mWebviewContent.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
        // Page progress goes to the base class. onJsAlert and onShowFileChooser return true, which
        // tells the WebView these requests are handled here.
        WebChromeClient wc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // handled without a dialog: the page's script goes on at once
                result.confirm();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }

            // These overloads are not part of the public WebChromeClient API, which is why they
            // carry no @Override.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

            }

            protected void openFileChooser(ValueCallback uploadMsgs, String AcceptType) {

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            }
        };
        mWebviewContent.setWebChromeClient(wc);

    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first; only when no history is left does it close
        // the activity as usual.
        if (mWebviewContent.canGoBack()) {
            mWebviewContent.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
