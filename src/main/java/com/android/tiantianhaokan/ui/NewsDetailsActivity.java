/*
 * Shows one news item: its title goes in the header and its HTML body is rendered into a text view
 * by RichText. The item arrives as a sticky EventBus message, not through the intent, so onCreate
 * registers with EventBus before it reads mDataBean. Registering hands the pending sticky event to
 * onMessageEvent, which fills the field. From onCreate until onDestroy the activity is also listed
 * in ActivityCollectorUtil, and onDestroy removes it and unregisters it.
 */
package com.android.tiantianhaokan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.EventMessage;
import com.zzhoujay.richtext.RichText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsDetailsActivity extends Activity implements View.OnClickListener {
    private TextView mContentTextView;
    private ImageView mLeftImg, mCommentButton, mScButton;
    private TextView mTitle;
    private View mCommentEdit;
    /**
     * Only onMessageEvent sets this, so a sticky EventMessage must already have been posted when
     * this activity starts.
     */
    private HotspotListBean.DataBean mDataBean;
    private String mContent;
    private String mCtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        // Must come before the read of mDataBean below: registering on the main thread delivers
        // the stored sticky EventMessage to onMessageEvent at once, and that is what gives
        // mDataBean a value.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_news_details);
        mContent = mDataBean.getContent();
        initView();
    }

    private void initView() {
        //头部
        mLeftImg = findViewById(R.id.iv_head_left);
        mTitle = findViewById(R.id.tv_head_title);

        mContentTextView = findViewById(R.id.tv_headline_content);

        mCommentEdit = findViewById(R.id.comment_edit);
        mCommentButton = findViewById(R.id.comment_list_img);
        mScButton = findViewById(R.id.sc_img);

        mCommentEdit.setOnClickListener(this);
        mCommentButton.setOnClickListener(this);
        mScButton.setOnClickListener(this);

        mTitle.setText(mDataBean.getTitle());//设置标题头
        mLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailsActivity.this.finish();
            }
        });
        // The cache directory is set up before fromHtml so the renderer has a place to keep the
        // images it downloads.
        RichText.initCacheDir(this);
        //设置内容

        RichText.fromHtml(mContent)
                .bind(this)
                .showBorder(false)
                .autoPlay(true)//视频自动播放
                .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                .into(mContentTextView);

    }

    /**
     * Because the subscription is sticky, an event posted before this activity existed is still
     * delivered when the activity registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        mDataBean = event.getMessage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }
}
