/*
 * Shows a home screen with an image banner above a paged product list, with pull-to-refresh and
 * load-more. onCreateView inflates the views, reads the saved token, then requests the banner
 * images and the first page of products. Product pages come back through OkHttpUtils callbacks,
 * which pack the parsed data and a refresh flag into a Message for the handler. The handler ends
 * the refresh or load-more animation, merges the rows into mList and hands that list to the
 * adapter. Banner data arrives through HttpAPIControl and is loaded straight into the banner, and
 * tapping a product row opens its detail screen by id.
 */
package com.android.tiantianhaokan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.GoodsListAdpter;
import com.android.tiantianhaokan.bean.BannerBean;
import com.android.tiantianhaokan.bean.CommodityListBean;
import com.android.tiantianhaokan.ui.CommodityDetailsActivity;
import com.android.tiantianhaokan.ui.GoodsSearchActivity;
import com.android.tiantianhaokan.util.GlideImageLoader;
import com.android.tiantianhaokan.util.OkHttpUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own list item click listener, so row taps land in onItemClick at the end of the
 * class.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener{

    private View mContentView;
    private ListView mListView;
    private ClassicsHeader mClassicsHeader;
    private ClassicsFooter mClassicsFooter;
    private Banner mBanner;
    private static final String TAG = "HomeFragment";
    /**
     * Products from every loaded page; list positions map onto it offset by one because of the
     * header row.
     */
    private List<CommodityListBean.DataBean> mList = new ArrayList<>();
    private List<BannerBean.DataBean> mBannerData = new ArrayList<>();
    /**
     * Full image URLs built from mBannerData in the same order and fed to the banner.
     */
    private List<String> mBannePic = new ArrayList<>();
    private GoodsListAdpter mAdpter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Zero-based page index sent with each product request; set to 0 for a refresh and incremented
     * before each load-more.
     */
    private int page =0;
    /**
     * Token sent with both requests; stays null if reading preferences throws.
     */
    private String mToken;
    private View mHeader;
    private ImageView mBackImage,mMsgImage;
    private RelativeLayout mHeaderTitleLayout;
    private TextView mSearchBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.home_layout,null);
        initView();
        // Read before the requests below, since both of them send the token.
        try{
            mToken = SharedPMananger.getString("token","");
        }catch (Exception e){
            Log.e(TAG, "onCreate: e :" + e );
        }

        getBanner();
        page = 0;
        // The page is reset here so a recreated view starts again from the first page.
        getCommodity(true);
        mClassicsHeader = mContentView.findViewById(R.id.classics_headerc);
        mClassicsFooter = mContentView.findViewById(R.id.classics_footer);
        mClassicsHeader.setAccentColor(getActivity().getResources().getColor(R.color.green));
        mClassicsFooter.setAccentColor(getActivity().getResources().getColor(R.color.green));
        return mContentView;
    }

    private void initView(){
        mSmartRefreshLayout   = mContentView.findViewById(R.id.swipeLayout);
        // The inflated header holds the banner and is added as the list's first row, so it scrolls
        // with the products.
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_layout,null);
        mBackImage = mContentView.findViewById(R.id.back_image);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mSearchBtn = mContentView.findViewById(R.id.search_button);
        mMsgImage = mContentView.findViewById(R.id.msg_btn);
        mBanner = mHeader.findViewById(R.id.banner);
        mListView = mContentView.findViewById(R.id.list_view);
        mHeaderTitleLayout = mContentView.findViewById(R.id.header_title_layout);
        mListView.addHeaderView(mHeader);
        mListView.setOnItemClickListener(this);
        mAdpter = new GoodsListAdpter(getActivity());
        mListView.setAdapter(mAdpter);
        // Load-more starts off and is only switched on by the scroll listener once the last row is
        // in view, so the footer cannot fire before the user reaches the end of the list.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Turned off again so it must be re-enabled by scrolling to the bottom of the
                // fresh list.
                mSmartRefreshLayout.setEnableLoadMore(false);
                page =0;
                getCommodity(true);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                getCommodity(false);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header row; with 10 products the list has 11 rows,
                // and load-more turns on once row 11 is visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount){
                    mSmartRefreshLayout.setEnableLoadMore(true);
                }
            }
        });

        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),GoodsSearchActivity.class);
                startActivity(intent);
            }
        });

    }

    public void getCommodity(final boolean isRefresh){
        // Sends the current page, a page size of 10, an empty string and the token; the request
        // uses the page value at the moment of the call.
        OkHttpUtils.getInstance().getCommodity(page+"","10","",mToken, new OkHttpUtils.NetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String content = response.body().string();
                Log.d(TAG, "getCommodity onSuccess: content = " + content);
                // The code from this bean is later passed through Integer.parseInt into arg1, and
                // the handler treats 1 as success.
                CommodityListBean commodityListBean = (CommodityListBean)ParseUtils.Gson2Object(content,new TypeToken<CommodityListBean>(){}.getType());
                String code = commodityListBean.getCode();
                Message message = new Message();
                message.what = 1;
                // The refresh flag travels with the data so the handler knows whether to replace
                // or append rows and which animation to finish.
                message.obj = new Object[]{commodityListBean.getData(),isRefresh};
                message.arg1 =  Integer.parseInt(code);
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Log.d(TAG, "getCommodity onFailure: e = " + e);
                Message message = new Message();
                message.what = 2;
                // Only the flag is sent on failure, just enough for the handler to stop the right
                // animation.
                message.obj = isRefresh;
                handler.sendMessage(message);
            }
        });
    }

    public void getBanner(){
        HttpAPIControl.newInstance().getBannerRequest("3", mToken, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, "getBanner onSuccess: content = " + content);
                BannerBean bannerBean = (BannerBean)ParseUtils.Gson2Object(content,new TypeToken<BannerBean>(){}.getType());
                // Both lists are cleared first, so a response without code "1" leaves the banner
                // empty instead of showing old images.
                mBannePic.clear();
                mBannerData.clear();
                if(bannerBean != null && bannerBean.getCode().equals("1")){
                    // The field now points at the parsed list itself rather than being filled
                    // element by element.
                    mBannerData = bannerBean.getData();
                    String file_text = "";
                    for (BannerBean.DataBean dataBean: mBannerData) {
                        file_text = dataBean.getFile_text();
                        // Paths that do not already start with the fixed image host get it
                        // prepended; full URLs are kept as they are.
                        if(!file_text.startsWith("http://images.example")){
                            file_text = "http://images.example" + file_text;
                        }
                        mBannePic.add(file_text);
                    }
                }
                // The banner is configured and started even when no images were parsed: default
                // transition, centred circle indicator and 3000 ms between slides.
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
                super.onFailure(error, content);
                Log.d(TAG, "getBanner onFailure: content = " + content);
            }
        });
    }

    /**
     * Built with the default constructor, so it binds to the looper of the thread that constructs
     * the fragment; network callbacks reach the views only through messages here, with what 1 for
     * a page result and what 2 for a failure.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Object[] obj = (Object[]) msg.obj;
                    List<CommodityListBean.DataBean> mBeens = (List<CommodityListBean.DataBean>) obj[0];
                    boolean isRefresh = (boolean) obj[1];
                    // The animation is finished before the code check, so a non-success code still
                    // stops the spinner.
                    if (isRefresh){
                        mSmartRefreshLayout.finishRefresh();
                    }else{
                        mSmartRefreshLayout.finishLoadMore();
                    }
                    if(msg.arg1 == 1){
                        // Old rows are dropped only after a successful refresh response, so a
                        // failed refresh keeps the current list on screen.
                        if(isRefresh && mList.size()>0){
                            mList.clear();
                        }
                        if(mBeens != null && mBeens.size()>0){
                            mList.addAll(mBeens);
                        }
                        // The adapter gets the same mList object each time, after the merge.
                        mAdpter.setDate(mList);
                    }
                    break;
                case 2:
                    // Failure messages carry a bare Boolean rather than an array, matching what
                    // failed() sends.
                    boolean isRefreshs = (boolean) msg.obj;
                    if (isRefreshs){
                        mSmartRefreshLayout.finishRefresh();
                    }else{
                        mSmartRefreshLayout.finishLoadMore();
                    }
                    break;
            }
        }
    };


    /**
     * Auto-play follows onStart and onStop, so the banner only cycles between those two calls.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        mBanner.stopAutoPlay();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(),CommodityDetailsActivity.class);
        // Position 0 is the banner header, so products start at 1; tapping the first product gives
        // i = 1 and opens mList.get(0), while taps on the header do nothing.
        if(i>0){
            intent.putExtra("id",mList.get(i-1).getId());
            startActivity(intent);
        }
    }
}
