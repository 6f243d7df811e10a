/*
 * Information screen with a back-arrow toolbar, an auto-playing image carousel filled from a
 * banner request, and five rows that open further screens. The banner is configured and started
 * only when the asynchronous response arrives. Its auto-play is stopped in onStop and resumed in
 * onStart. All five rows share one click handler that switches on the view id.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.BannerBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.GlideImageLoader;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The five tappable rows; this activity is their shared click listener.
     */
    private View mInformationInfo,mManualInfo,mCollaborateInfo,mContactUsInfo,mComplainInfo;
    private Toolbar toolbar;
    private Banner mBanner;
    /**
     * Image URLs taken from each banner entry, in response order; this is the list shown by the
     * carousel.
     */
    private ArrayList<String> mBannePic = new ArrayList<>();
    private List<BannerBean.DataBean> mBannerData = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_information);
        mBanner = findViewById(R.id.banner);

        // initView must run before setSupportActionBar because it assigns `toolbar`; otherwise the
        // toolbar calls below would act on null.
        initView();
        // Sends the banner request only; the carousel is set up later, in the response callback.
        initBanner();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    private void initView(){
        mInformationInfo = findViewById(R.id.information_info);
        mManualInfo = findViewById(R.id.manual_info);
        mCollaborateInfo = findViewById(R.id.collaborate_info);
        mContactUsInfo = findViewById(R.id.contact_us_info);
        mComplainInfo = findViewById(R.id.complain_info);
        toolbar = findViewById(R.id.toolbar);

        mInformationInfo.setOnClickListener(this);
        mManualInfo.setOnClickListener(this);
        mCollaborateInfo.setOnClickListener(this);
        mContactUsInfo.setOnClickListener(this);
        mComplainInfo.setOnClickListener(this);


    }

    /**
     * 功能描述：轮播广告
     */
    private void initBanner() {
        try {
            // An empty string is sent when no token is stored.
            String token = SharedPMananger.getString("token","");
            HttpAPIControl.newInstance().getBannerRequest("1",token,new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Type type = new TypeToken<BannerBean>(){}.getType();
                    BannerBean bannerBean = (BannerBean) ParseUtils.Gson2Object(content, type);
                    // Only a parsed response with code "1" adds image URLs. Otherwise the list
                    // stays empty, yet the carousel is still configured and started below.
                    if (bannerBean != null && bannerBean.getCode().equals("1")) {
                        mBannerData = bannerBean.getData();
                        for (BannerBean.DataBean data:mBannerData){
                            // Each entry's file text is used directly as the image URL loaded by
                            // the carousel.
                            String imageUrl = data.getFile_text();
                            mBannePic.add(imageUrl);
                        }


                    }
                    // The carousel uses Glide for images, a circle indicator centred below the
                    // slides, and a 3000 ms delay between slides.
                    mBanner.setImageLoader(new GlideImageLoader());
                    mBanner.setImages(mBannePic);
                    mBanner.setBannerAnimation(Transformer.Default);
                    mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    mBanner.setIndicatorGravity(BannerConfig.CENTER);
                    mBanner.setDelayTime(3000);
                    mBanner.start();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // On failure nothing is configured, so this request never starts the carousel.
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //开始轮播
        mBanner.startAutoPlay();
    }


    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        mBanner.stopAutoPlay();
    }

    @Override
    public void onClick(View v) {
        // Four rows open WebViewActivity with a "url" extra that points to a fixed article page.
        // The complaint row opens FeedbackActivity with no extras.
        switch (v.getId()){
            case R.id.information_info :
                Intent infoIntent = new Intent();
                infoIntent.putExtra("url","http://portal.example/article/4");
                infoIntent.setClass(InformationActivity.this,WebViewActivity.class);
                startActivity(infoIntent);
                break;
            case R.id.manual_info :
                Intent manualIntent = new Intent();
                manualIntent.putExtra("url","http://portal.example/article/5");
                manualIntent.setClass(InformationActivity.this,WebViewActivity.class);
                startActivity(manualIntent);
                break;
            case R.id.collaborate_info :
                Intent collaborateIntent = new Intent();
                collaborateIntent.putExtra("url","http://portal.example/article/6");
                collaborateIntent.setClass(InformationActivity.this,WebViewActivity.class);
                startActivity(collaborateIntent);
                break;
            case R.id.contact_us_info :
                Intent contactUsIntent = new Intent();
                contactUsIntent.putExtra("url","http://portal.example/article/7");
                contactUsIntent.setClass(InformationActivity.this,WebViewActivity.class);
                startActivity(contactUsIntent);
                break;
            case R.id.complain_info :
                Intent complainIntent = new Intent();
                complainIntent.setClass(InformationActivity.this,FeedbackActivity.class);
                startActivity(complainIntent);
                break;
        }
    }
}
