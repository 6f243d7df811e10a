/*
 * Builds the grade tab: a search entry, a grid of channel shortcuts with a side drawer listing all
 * channels, and a pull-to-refresh list of questions loaded page by page. Channels come from a JSON
 * string cached in shared preferences under GRADE_CHANNEL_LIST, or are fetched and cached when
 * that cache is empty; both grid adapters read the same myChannel list. Choosing a channel posts
 * it as a sticky EventBus event before opening GradeListActivity. The question list keeps a page
 * counter that only a pull-down resets, and each refresh installs a fresh GradeAdapter.
 */
package com.android.tiantianhaokan.two;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.ui.SearchActivity;
import com.android.tiantianhaokan.util.LogUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.ScreenSizeUtil;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GradeFragment extends Fragment {

    protected View rootView;
    private View mSearchView;

    private LinearLayout  mRight;
    private ProgressDialog progressDialog;

    private GradeGridViewAdapter mGridAdapter;
    private GradeGridViewAdapter mMoreGridAdapter;

    private GradeAdapter articleAdapter;
    private HotspotListBean.DataBean mDataBean;
    /**
     * Next page to request; reset to 0 on pull-down and raised by one after each non-empty
     * response.
     */
    private int page = 0;
    private PullToRefreshListView mPullListView;
    //显示的方块
    private ArrayList<GradeChannelBean.DataBean> myChannel = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private GridView mGridView;
    private GridView mMoreGridView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grade_layout, container,
                false);
        mSearchView = rootView.findViewById(R.id.ofchoice_search_view);
        mDrawerLayout=rootView.findViewById(R.id.drawer_layout_home);
        mRight=rootView.findViewById(R.id.right_draw);
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) mRight.getLayoutParams();
        int allWidth = ScreenSizeUtil.getScreenWidth(getContext());
        // The drawer takes 66% of the screen width, truncated: a 1080-pixel screen gives 712.
        int width = (int)(allWidth*0.66);
        lp.width = width;
        mRight.setLayoutParams(lp);
        mGridView=rootView.findViewById(R.id.ofchoice_item_button);
        mMoreGridView=rootView.findViewById(R.id.more_channer_item);
        // Both adapters wrap the same myChannel list, so one refill plus two notifies updates both
        // grids; the false adapter caps the cells and adds a more cell, the true one shows each
        // channel.
        mGridAdapter = new GradeGridViewAdapter(getContext(), myChannel,false);
        mMoreGridAdapter=new GradeGridViewAdapter(getContext(),myChannel,true);

        // Runs before the adapters are attached, so a cached list fills myChannel right away while
        // a fetch fills it later through the notifies.
        initChannel();
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The last cell is the more cell; getChildCount counts the views currently laid
                // out, which equals the adapter count when the whole grid is on screen.
                if(position == (parent.getChildCount() - 1)){
                    //打开侧滑

                    mDrawerLayout.openDrawer(mRight);

                }else{
                    // Sticky posting keeps the event after delivery, so the activity started next
                    // can still receive it once it registers.
                    EventBus.getDefault().postSticky(new GradelistEventMessage(myChannel.get(position)));
                    Intent intent = new Intent(getActivity(), GradeListActivity.class);
                    getActivity().startActivity(intent);

                }


            }
        });
        rootView.findViewById(R.id.iv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(mRight);
            }
        });
        mMoreGridView.setAdapter(mMoreGridAdapter);
        mMoreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer grid has exactly one cell per channel, so position indexes myChannel
                // directly.
                EventBus.getDefault().postSticky(new GradelistEventMessage(myChannel.get(position)));
                Intent intent = new Intent(getActivity(), GradeListActivity.class);
                startActivity(intent);
            }
        });



        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchActivity.class);

                startActivity(intent);

            }
        });
        initOfChoiceList(savedInstanceState);

        return rootView;
    }
    //初始化导航
    private void initChannel(){
        // Once the cache holds a value it is used as is and the server is not asked again here.
        try {
            String listConfig = SharedPMananger.getString("GRADE_CHANNEL_LIST", "");
            if ("".equals(listConfig)) {
                getMjChanneldata();
            } else {
                initNaigation(listConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNaigation(String listConfig) {
        try {
            // myChannel is refilled, so a recreated view shows each channel once. Parse errors are
            // only printed.
            GradeChannelBean gradeChannelBean = (GradeChannelBean) ParseUtils.Gson2Object(listConfig,
                    new TypeToken<GradeChannelBean>() {
                    }.getType());
            if (gradeChannelBean != null) {
                myChannel.clear();
                for (GradeChannelBean.DataBean channelData : gradeChannelBean.getData()) {
                    myChannel.add(channelData);
                }
                mGridAdapter.notifyDataSetChanged();
                mMoreGridAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getMjChanneldata(){
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getGradeChannel( token, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                }

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onSuccess(int statusCode, String body) {
                    super.onSuccess(statusCode, body);

                    GradeChannelBean gradeChannelBean = (GradeChannelBean) ParseUtils.Gson2Object(body,
                            new TypeToken<GradeChannelBean>() {
                            }.getType());
                // A missing body or a code other than 1 stores nothing, so the next view creation
                // fetches again.
                if(gradeChannelBean==null||gradeChannelBean.getCode()!=1){
                    return;

                }
                    // The parsed bean is serialized back to JSON so the cache and initNaigation
                    // get the same form as on a cached start.
                    String dataBeans = ParseUtils.Object2Json(gradeChannelBean);
                    //保存到sp
                    SharedPMananger.putString("GRADE_CHANNEL_LIST", dataBeans);
                    initNaigation(dataBeans);



                }
            });

        } catch (Exception e) {
            LogUtil.e(GradeFragment.class, "getChanneldata exception", 144);
        }
    }


    /**
     * 初始化列表
     */
    private void initOfChoiceList(Bundle savedInstanceState) {

        mPullListView = rootView.findViewById(R.id.ofchoice_list);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 0; pull-up keeps the current page, which
                // already points past the last page loaded.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row opens the same screen; no row data is passed in the intent.
                Intent intent = new Intent(getActivity(), StudyWebViewActivity.class);
                getContext().startActivity(intent);
            }
        });

        // The first load counts as a refresh, so it installs the adapter and enables both pull
        // directions; page keeps its current value.
        getdata(true, true);
    }

    private void getdata(final boolean isRefresh, final boolean isShow) {
        try {

            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getGradeList("", "1", String.valueOf(page), token, new AsyncHttpResponseHandler() {

                private ProgressDialog dialog;

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // The refresh indicator is stopped on failure too, otherwise the list would
                    // stay in its loading state.
                    mPullListView.onRefreshComplete();


                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String body) {
                    super.onSuccess(statusCode, body);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mPullListView.onRefreshComplete();
                    GradeListBean gradeListBean = (GradeListBean) ParseUtils.Gson2Object(body,
                            new TypeToken<GradeListBean>() {
                            }.getType());
                    if (gradeListBean != null) {
                        List<GradeListBean.DataBean> dataBeans = gradeListBean.getData();
/*
判断是否是刷新
 */
                        if (isRefresh) {
                            // A refresh swaps in a new empty adapter, which drops the old rows,
                            // and turns on pulling from both ends so later pages can be loaded.
                            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            articleAdapter = new GradeAdapter(getActivity());
                            mPullListView.setAdapter(articleAdapter);

                        }
                        if (dataBeans != null && dataBeans.size() > 0) {
                            // Starting at 0, a non-empty first response makes page 1 and the next
                            // pull-up asks for 1; an empty response leaves page as it was, so the
                            // next pull-up repeats that request.
                            page++;
                            articleAdapter.addData(dataBeans);
                        }

                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
