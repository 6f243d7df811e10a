/*
 * Shows a channel grid, a slide-out drawer with the full channel list, a search entry and a paged,
 * pull-to-refresh article list, and lets the user pay coins to open paid items. Channel data comes
 * from a shared-preferences cache, or from the server when the cache is empty, and one list,
 * myChannel, backs both grids. Articles are fetched page by page into a list adapter that a
 * pull-down replaces and a pull-up appends to. Paying runs as a chain: confirmation dialog,
 * balance check, charge request, then a Handler message that closes the progress dialog and, on
 * success, opens the item.
 */
package com.android.tiantianhaokan.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.OfChoiceGridViewAdapter;
import com.android.tiantianhaokan.adapter.OfChoiceListAdapter;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.bean.OfChoiceCategory;
import com.android.tiantianhaokan.bean.UserIndexBean;
import com.android.tiantianhaokan.ui.AllListActivity;
import com.android.tiantianhaokan.ui.SearchActivity;
import com.android.tiantianhaokan.ui.VideoDetailsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.android.tiantianhaokan.util.ALLlistEventMessage;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.EventMessage;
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
import org.json.JSONObject;

public class OfChoiceFragment extends Fragment {


    private DrawerLayout mDrawerLayout;
    private LinearLayout mRight;
    protected View rootView;  //根视图
    private GridView mGridView;
    private GridView mMoreGridView;
    private OfChoiceGridViewAdapter mGridAdapter;
    private OfChoiceGridViewAdapter mMoreGridAdapter;
    /**
     * Shared by mGridAdapter and mMoreGridAdapter and indexed by both grid click listeners, so a
     * position in either grid maps to the same channel entry.
     */
    private ArrayList<OfChoiceCategory.DataBean> myChannel = new ArrayList<>();
    private View mSearchView;
    private PullToRefreshListView mPullListView;
    private OfChoiceListAdapter articleAdapter;
    /**
     * Index of the next article page to request; reset to 0 by pull-down, raised by one only when
     * a response brings at least one item, and kept across state restores through the saved
     * Bundle.
     */
    private int page = 0;
    /**
     * Item whose reading is being paid for; set in getUserIndex and read by handler when the
     * charge succeeds.
     */
    private HotspotListBean.DataBean mDataBean;
    /**
     * Non-cancelable progress dialog shown while a charge runs; handler dismisses it on either
     * outcome.
     */
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ofchoice_layout, container, false);
        //初始化子视图
        mSearchView = rootView.findViewById(R.id.ofchoice_search_view);
        mDrawerLayout = rootView.findViewById(R.id.drawer_layout_home);
        mRight = rootView.findViewById(R.id.right_draw);

        /*设置侧滑菜单宽度*/
        //获取大小
        DrawerLayout.LayoutParams param = (DrawerLayout.LayoutParams) mRight.getLayoutParams();
        //赋值
        param.width=(int) (ScreenSizeUtil.getScreenWidth(getContext())*0.66);
        //设置
        mRight.setLayoutParams(param);

        mGridView = rootView.findViewById(R.id.ofchoice_item_button);
        mMoreGridView = rootView.findViewById(R.id.more_channer_item);
        mGridAdapter = new OfChoiceGridViewAdapter(getContext(),myChannel,false);
        // Both adapters wrap the same myChannel list and differ only in the last argument, so
        // filling the list and notifying each adapter updates both grids.
        mMoreGridAdapter = new OfChoiceGridViewAdapter(getContext(),myChannel,true);
        // Runs after both adapters exist because initNaigation notifies them; with a cached list
        // myChannel is filled right here, otherwise only when the server request returns.
        initChannel();
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares the clicked position with the number of child views currently attached
                // to the grid; that last child opens the drawer instead of a channel list.
                int childCount = parent.getChildCount();
                //最后一项打开更多频道的侧滑菜单
                if(position==childCount-1){
                    mDrawerLayout.openDrawer(mRight);
                }else{
                    // The channel travels as a sticky EventBus event, so AllListActivity can still
                    // receive it after it starts even though the post happens first.
                    EventBus.getDefault().postSticky(new ALLlistEventMessage(myChannel.get(position)));
                    Intent intent=new Intent(getActivity(), AllListActivity.class);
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
                // Every drawer grid item opens a channel list; unlike the top grid, no entry here
                // is reserved for opening the drawer.
                EventBus.getDefault().postSticky(new ALLlistEventMessage(myChannel.get(position)));
                Intent intent=new Intent(getActivity(), AllListActivity.class);
                startActivity(intent);
            }
        });

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        initOfChoiceList(savedInstanceState);
        return rootView;
    }

    /*初始化数据集*/
    private void initChannel() {
        try{
            // The cache key holds the channel response as re-serialized by getMjChanneldata; an
            // empty string means nothing is cached yet, so the server is asked.
            String data = SharedPMananger.getString("MJKJ_OFCHOICE_CHANNEL_LIST", "");
            if("".equals(data)){
                getMjChanneldata();
            }else{
                initNaigation(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initNaigation(String data){
        try {
            OfChoiceCategory channel = (OfChoiceCategory) ParseUtils.Gson2Object(data, new TypeToken<OfChoiceCategory>() {
            }.getType());
            if (channel != null) {
                List<OfChoiceCategory.DataBean> list = channel.getData();
                // Items are appended without clearing myChannel, so each call adds the whole list
                // again.
                for (OfChoiceCategory.DataBean item : list) {
                    myChannel.add(item);
                }
                mGridAdapter.notifyDataSetChanged();
                mMoreGridAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getMjChanneldata(){
        try{
            String token=SharedPMananger.getString("token","");
            // Passes "2" and the stored login token; a failed request only reaches the base
            // handler, so the grids stay empty and nothing is cached.
            HttpAPIControl.newInstance().getHotSpotCategory("2", token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    OfChoiceCategory channel = (OfChoiceCategory) ParseUtils.Gson2Object(content, new TypeToken<OfChoiceCategory>(){}.getType());
                    // Only a response with code "1" is cached; anything else leaves the cache
                    // empty, so the next initChannel asks the server again.
                    if (channel == null || !channel.getCode().equals("1")) {
                        return;
                    }
                    // Re-serializing the parsed object and passing it through initNaigation means
                    // the network path and the cache path parse the same JSON shape.
                    String data = ParseUtils.Object2Json(channel);
                    SharedPMananger.putString("MJKJ_OFCHOICE_CHANNEL_LIST", data);
                    initNaigation(data);
                }
            });
        }catch (Exception e){
            LogUtil.e(OfChoiceFragment.class, "getChanneldata exception", 144);
        }
    }
    private void initOfChoiceList(Bundle savedInstanceState){
        mPullListView = rootView.findViewById(R.id.ofchoice_list);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page; getdata then swaps in a fresh adapter.
                page = 0;
                getdata(true,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the current page value and appends to the adapter built by an
                // earlier refresh or restore.
                getdata(false,false);
            }
        });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击回来会传一个position；
                //点击的item实体类
                HotspotListBean.DataBean dataBean = articleAdapter.getItem(position-1);
                // The adapter row is position minus one, and that same index goes to createDialog
                // so the paid item is later marked read in the right row. A coin price above zero
                // on an unread item starts the payment flow; otherwise type "1" opens a web page,
                // type "2" a video, and any other type does nothing.
                if(Float.parseFloat(dataBean.getTtx_coin())>0&& !dataBean.getIs_read()){
                    try {
                        createDialog(dataBean,position-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(dataBean.getType().equals("1")){
                    Intent intent = new Intent();
                    // The page address is built by appending the item id to a fixed prefix; the
                    // remaining extras hand over ctype, id, comment count and the collect flag.
                    intent.putExtra("url", "http://tthk.example/see/" + dataBean.getId());
                    intent.putExtra("ctype", dataBean.getCtype());
                    intent.putExtra("id", dataBean.getId());
                    intent.putExtra("commentNum", dataBean.getComment_num());
                    intent.putExtra("isCollect", dataBean.getIs_collect());
                    intent.setClass(getContext(), WebViewActivity.class);
                    startActivity(intent);
                }else if (dataBean.getType().equals("2")){
                    //视频信息的传递
                    EventBus.getDefault().postSticky(new EventMessage(dataBean));
                    Intent intent=new Intent(getActivity(), VideoDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });

        // A non-null saved state means the fragment is being recreated, so the list comes from the
        // copy onSaveInstanceState stored in shared preferences and no request is made.
        if(savedInstanceState!=null){
            List<HotspotListBean.DataBean> pageDatas = SharedPMananger.getArticleBean("OFCHOICE_PAGE_DATA");
            page = savedInstanceState.getInt("page");
            articleAdapter = new OfChoiceListAdapter(getActivity(), true);
            mPullListView.setAdapter(articleAdapter);
            articleAdapter.addData(pageDatas);
        }else {
            // First load fetches page 0 as a refresh so the adapter gets created.
            getdata(true,true);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first adapter exists; the restore path then finds no "page"
        // key and Bundle.getInt yields 0.
        if(articleAdapter!=null){
            SharedPMananger.putArticleBean("OFCHOICE_PAGE_DATA",articleAdapter.getData()); //如果碎片没了，就把要的数据保存到本地
            outState.putInt("page", page);
        }
    }
    private void getdata(final boolean isRefresh, final boolean showDialog){
        try{
            String token=SharedPMananger.getString("token","");
            // Sends the current page as a decimal string, e.g. page 2 becomes "2", together with
            // the stored token.
            HttpAPIControl.newInstance().getArticleList("", "2", "", "", String.valueOf(page), "", token, new AsyncHttpResponseHandler() {

                private android.app.ProgressDialog dialog;

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // Ends the pull animation on failure too; page stays unchanged, so the same
                    // page is requested next time.
                    mPullListView.onRefreshComplete();
                }
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    if (dialog!=null) {
                        dialog.dismiss();
                    }
                    // The refresh indicator is stopped before parsing, so it ends even when the
                    // body cannot be parsed.
                    mPullListView.onRefreshComplete();
                    HotspotListBean base = (HotspotListBean) ParseUtils.Gson2Object(content, new TypeToken<HotspotListBean>(){}.getType());
                    if(base == null){
                        return;
                    }
                    List<HotspotListBean.DataBean> data = base.getData();

                    // A refresh replaces the adapter, discarding earlier pages, and re-enables
                    // both pull directions.
                    if(isRefresh){
                        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        articleAdapter = new OfChoiceListAdapter(getActivity(), true);
                        mPullListView.setAdapter(articleAdapter);
                    }

                    // Only a non-empty page advances the counter: after loading pages 0 and 1,
                    // page is 2; an empty reply leaves it at 2, so the next pull-up asks for page
                    // 2 again.
                    if(data!=null && data.size()>0){
                        page += 1;
                        articleAdapter.addData(data);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //创建对话框
    private void createDialog(HotspotListBean.DataBean mdata, int postion){
        // Confirming starts the balance check; cancelling just closes the dialog and nothing is
        // charged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dia_log_message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //获取当前用户信息
                    float payTTX=Float.parseFloat(mdata.getTtx_coin());
                    // The price is parsed again from the item and passed on together with the
                    // adapter index.
                    getUserIndex(payTTX,mdata,postion);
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
    private void getUserIndex(final float payTTX, final HotspotListBean.DataBean item, final int postion){
        try{
            String token=SharedPMananger.getString("token","");
            // Fetches the current user to compare the coin balance with the price before charging;
            // a null parse or a code other than 1 ends the flow without any message.
            HttpAPIControl.newInstance().getUserIndex(token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    UserIndexBean userindex = (UserIndexBean) ParseUtils.Gson2Object(content, new TypeToken<UserIndexBean>() {
                    }.getType());
                    if (userindex == null) {
                        return;
                    }
                    if (userindex.getCode() == 1) {
                        //获取用户余额
                        float userTTX = Float.parseFloat(userindex.getData().getUserinfo().getTtx_coin());
                        // For example, a balance of 3.5 against a price of 5 shows the
                        // insufficient-funds toast and stops, while a balance of 5 or more
                        // proceeds to the charge.
                        if (userTTX < payTTX) {
                            ApplicationUtil.showToastInLogin(getContext().getResources().getString(R.string.not_sufficient_funds));
                        } else {
                            //余额足够时显示支付中的进度框，并请求阅读扣费
                            progressDialog = ProgressDialog.show(getContext(), "",getContext().getString(R.string.payment_in_progress), true, false);
                            // The charge result comes back through handler, which needs mDataBean
                            // to decide what to open.
                            getReadStatus(item.getId(),postion);
                            mDataBean = item;
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
     * 该接口用于获取是否已读*/
    private boolean getReadStatus(String id,final int postion){
        // Charges for reading the item with the given id; the outcome is reported only through
        // handler messages, 0 for any failure and 1 for success, and the return value is always
        // false.
        try{
            String token= SharedPMananger.getString("token","");
            HttpAPIControl.newInstance().getUserReadTTX(id, token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // Message 0 only dismisses the progress dialog; the failure text is shown as a
                    // toast.
                    handler.sendEmptyMessage(0);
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
                        JSONObject obj = new JSONObject(content);
                        String msg = obj.getString("msg");
                        int code = obj.getInt("code");
                        if (code == 1) {
                            // Marking the row at postion read means a second tap on it skips
                            // payment and opens the item directly.
                            handler.sendEmptyMessage(1);
                            articleAdapter.getItem(postion).setIs_read(true);
                            articleAdapter.notifyDataSetChanged();
                        } else {
                            handler.sendEmptyMessage(0);
                            ApplicationUtil.showToastInLogin(msg);
                        }
                    } catch (Exception e) {
                        // A malformed body still sends message 0, so the progress dialog does not
                        // stay open.
                        handler.sendEmptyMessage(0);
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /*异步处理支付请求结果*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the looper of the thread that constructs the fragment; both
            // cases dismiss progressDialog, which getUserIndex shows before the charge request
            // starts.
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    break;
                case 1:
                    progressDialog.dismiss();
                    // Type "1" opens the web page as a free tap does; every other type goes to the
                    // video screen, whereas the list click opens video only for type "2".
                    if (mDataBean.getType().equals("1")) {
                        Intent intent = new Intent();
                        String path = "http://tthk.example/see/" + mDataBean.getId();
                        intent.putExtra("ctype", mDataBean.getCtype());
                        intent.putExtra("url",path);
                        intent.putExtra("id",mDataBean.getId());
                        intent.putExtra("commentNum",mDataBean.getComment_num());
                        intent.putExtra("isCollect", mDataBean.getIs_collect());
                        intent.setClass(getContext(), WebViewActivity.class);
                        startActivity(intent);
                    } else {
                        //视频信息的传递
                        EventBus.getDefault().postSticky(new EventMessage(mDataBean));
                        Intent intent = new Intent(getContext(), VideoDetailsActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };
}
