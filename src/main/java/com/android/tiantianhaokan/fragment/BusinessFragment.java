/*
 * Shows a market screen for a price: header figures from a config request, a line chart of price
 * history that switches between a day series and a week series, and two paged order lists under
 * tabs. onCreateView finds the views, sets up the chart and the pager, and then requests the day
 * series. onResume refreshes the header and starts a timer whose ticks reach mHandler as message
 * 1; onPause stops it. Pull-to-refresh (message 2) reloads the header, the day chart and both
 * lists, while load-more (message 3) pages only the list on the selected tab. Every request
 * callback writes into the shared views through setDate or setChartDate.
 */
package com.android.tiantianhaokan.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.TtxConfigBean;
import com.android.tiantianhaokan.bean.TtxKBean;
import com.android.tiantianhaokan.customview.WrapContentHeightViewPager;
import com.android.tiantianhaokan.ui.MyTTXActivity;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.TimeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BusinessFragment extends Fragment {

    private static final String TAG ="BusinessFragment";
    protected View rootView;
    /**
     * Filled by init with one BuySellFragment per title. The pager adapter and reFreshFragment
     * both read this list, so its order must match titles and type.
     */
    private List<Fragment> mFragments;
    private TabLayout mBusinessTabLayout;
    private WrapContentHeightViewPager mBusinessViewpager;
    private BuySellFragment mBuySellFragment;
    /**
     * Parallel to type: index i gives page i its tab title and its "type" argument. The arrays
     * must be the same length, because init indexes type by the length of titles.
     */
    private String[] titles = new String[]{"卖出单","求购单"};
    private String[] type = new String[]{"1","2"};
    /**
     * Index of the selected page, updated in onPageSelected. Load-more uses it to choose which
     * child asks for more orders; 0 matches the pager's first page.
     */
    private int mPosition = 0;


    private TextView mRiseNum;
    private TextView mRisePercent;
    private TextView mDailyLowestNum;
    private TextView mDailyTopNum;
    private TextView mCountTtxNum;
    private TextView mSurplusTtxNum;
    private LineChart mLineChart;
    private NestedScrollView mNestedScrollView;
    /**
     * Reused for every chart load; setChartDate clears it before adding the new points.
     */
    private List<Entry> entryList = new ArrayList<>();
    private RadioGroup mRadioGroup;
    private RadioButton mWeekBtn;
    private RadioButton mDayBtn;
    private TextView mGuadan;
    private TextView mJiedan;
    private TextView mWantGuadan;
    private LinearLayout mPriceLayout;
    private TextView mPriceText;
    private TextView tvDate;
    private String mToken;
    /**
     * Last price set by setDate and handed to the dialog. It stays null until the first successful
     * config response.
     */
    private String mPrice;
    private SmartRefreshLayout mSmartRefreshLayout;



    /**
     * Created anew by each timedRequest call, so it always refers to the timer started by the
     * latest onResume.
     */
    private Timer mTimer1;
    private TimerTask mTask1;

    private ClassicsHeader mClassicsHeader;
    private ClassicsFooter mClassicsFooter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_business,container,false);
        // initView must run first, because initChart and init use the views it finds.
        initView();
        initChart();
        init();
        // Marks the day button as active to match the day series requested next.
        mDayBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
        mWeekBtn.setTextColor(getActivity().getResources().getColor(R.color.grey));
        // Asynchronous: the chart fills in later, when setChartDate runs in the response callback.
        getTtxK("1");
        mClassicsHeader = rootView.findViewById(R.id.classics_headerc);
        mClassicsFooter = rootView.findViewById(R.id.classics_footer);
        mClassicsHeader.setAccentColor(getActivity().getResources().getColor(R.color.green));
        mClassicsFooter.setAccentColor(getActivity().getResources().getColor(R.color.green));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer's first run has zero delay and posts message 1 at once, which calls initDate a
        // second time.
        initDate();
        timedRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts a new timer; the one started before stops here.
        mTimer1.cancel();
        // Drops a message 1 already queued by a tick before the cancel, so no header request
        // starts after the pause.
        mHandler.removeMessages(1);
    }




    private void initView(){
        mBusinessViewpager = rootView.findViewById(R.id.viewpager);
        mBusinessTabLayout = rootView.findViewById(R.id.tablayout);
        tvDate = rootView.findViewById(R.id.tv_date);
        mLineChart = rootView.findViewById(R.id.chart);
        mPriceLayout = rootView.findViewById(R.id.price_layout);
        mPriceText = rootView.findViewById(R.id.price);
        mGuadan = rootView.findViewById(R.id.my_guadan);
        mJiedan = rootView.findViewById(R.id.my_jiedan);
        mWantGuadan = rootView.findViewById(R.id.my_want_guadan);
        mRiseNum = rootView.findViewById(R.id.rise_num);
        mRisePercent = rootView.findViewById(R.id.rise_percent);
        mDailyLowestNum = rootView.findViewById(R.id.daily_lowest_num);
        mDailyTopNum = rootView.findViewById(R.id.daily_top_num);
        mCountTtxNum = rootView.findViewById(R.id.count_ttx_num);
        mSurplusTtxNum = rootView.findViewById(R.id.surplus_ttx_num);
        mNestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        mSmartRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRadioGroup = rootView.findViewById(R.id.data_select);
        mWeekBtn = rootView.findViewById(R.id.data_week);
        mDayBtn = rootView.findViewById(R.id.data_day);

        mGuadan.setOnClickListener(new MyOnClickListener());
        mJiedan.setOnClickListener(new MyOnClickListener());
        mWantGuadan.setOnClickListener(new MyOnClickListener());

        // 滚动到底部时开启上拉加载
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the scroll offset equals the content height minus the
                // viewport height, e.g. 2400 - 1600 = 800 px. This only turns load-more on; a pull
                // refresh turns it off again.
                if(scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()){
                    mSmartRefreshLayout.setEnableLoadMore(true);

                }

            }
        });
        // Load-more starts off and is enabled only by the scroll listener above.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The work runs in mHandler under message 2. Load-more is disabled until the user
                // scrolls to the bottom again.
                mHandler.sendEmptyMessage(2);
                mSmartRefreshLayout.setEnableLoadMore(false);
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mHandler.sendEmptyMessage(3);
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice recolours both buttons, requests its series ("1" day, "2" week) and
                // reloads the header, which restamps tvDate.
                switch (checkedId){
                    case R.id.data_day:
                        mDayBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                        mWeekBtn.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        getTtxK("1");
                        initDate();
                        break;
                    case R.id.data_week:
                        mWeekBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                        mDayBtn.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        getTtxK("2");
                        initDate();
                        break;
                    default:
                        break;

                }


            }
        });
    }

    /**
     * Requests the price series for the given type. When the parsed code is 1, the list and the
     * same type go to setChartDate, and the type decides the label format. Any other code, or a
     * failure, leaves the chart as it is.
     */
    private void getTtxK(String type) {

        try {
            // Defaults to an empty string when no token is stored. If the read throws, the trace
            // is printed and the request goes out with whatever mToken already held.
            mToken = SharedPMananger.getString("token", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpAPIControl.newInstance().getTtxK(type, mToken,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Type types = new TypeToken<TtxKBean>() {}.getType();
                Log.e(TAG, "onSuccess getTtxK ---context = " + content);
                TtxKBean bean = (TtxKBean) ParseUtils.Gson2Object(content, types);
                int code = bean.getCode();
                if (code == 1) {

                    List<TtxKBean.DataBean> list = bean.getData();
                    Log.i(TAG, "onSuccess: list = " + list.size());
                    setChartDate(list,type);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

            }
        });
    }


    /**
     * Runs on the thread whose looper it was created with, so the timer thread only posts here and
     * never touches views. Message 1 is a timer tick, 2 is a pull refresh and 3 is a load-more.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initDate();
                    break;
                case 2:
                    //下拉请求
                    initDate();
                    // If week was checked, checking day also fires the radio listener, which
                    // itself requests the day series and the header.
                    mDayBtn.setChecked(true);
                    mWeekBtn.setChecked(false);
                    mDayBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                    mWeekBtn.setTextColor(getActivity().getResources().getColor(R.color.grey));
                    getTtxK("1");
                    reFreshFragment();
                    break;
                case 3:
                    //上拉加载
                    FragmentPagerAdapter adapter = (FragmentPagerAdapter) mBusinessViewpager.getAdapter();
                    BuySellFragment buySellFragment = (BuySellFragment) adapter.getItem(mPosition);
                    // Shares the parent's refresh layout and sets the flag to false before
                    // loading. reFreshFragment sets the same flag to true.
                    buySellFragment.setRefreshLayout(mSmartRefreshLayout);
                    buySellFragment.setIsisRefresh(false);
                    buySellFragment.getOderDate();

                    break;

                default:
                    break;
            }


        }
    };

    /**
     * The task runs on the Timer's own thread and only posts message 1. The period is 1000*1800 =
     * 1,800,000 ms, so it ticks every 30 minutes, with the first tick at once.
     */
    private void timedRequest(){

        mTimer1 = new Timer();
        mTask1 = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        };
        mTimer1.schedule(mTask1, 0, 1000*1800);
    }

    /**
     * Stamps tvDate with the current time as "MM-dd HH:mm", then requests the config. Called on
     * resume, on each timer tick, on pull refresh and on a radio change.
     */
    public void initDate(){

        try {
            tvDate.setText(TimeUtils.dateToString(System.currentTimeMillis(), "MM-dd HH:mm"));
            mToken = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getTtxConfig(mToken,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // Ends the pull-refresh animation before parsing, so it stops even when the
                    // code is not 1. A failure ends it with false.
                    mSmartRefreshLayout.finishRefresh(true);
                    Type types = new TypeToken<TtxConfigBean>() {}.getType();
                    Log.e(TAG, "onSuccess getPropertyList : statusCode = "+ statusCode +"---context = " + content);
                    TtxConfigBean bean = (TtxConfigBean) ParseUtils.Gson2Object(content, types);
                    int code = bean.getCode();
                    if (code == 1) {
                        // Only the list object inside data is used; the header fields are all read
                        // from it.
                        setDate(bean.getData().getList());
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    mSmartRefreshLayout.finishRefresh(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every page as refreshing and reloads it, not only the selected one. Runs on pull
     * refresh and on each page change.
     */
    public void reFreshFragment(){
        if(mFragments != null) {
            for (int i = 0; i < mFragments.size(); i++) {
                BuySellFragment fragment = (BuySellFragment) mFragments.get(i);
                fragment.setIsisRefresh(true);
                fragment.getOderDate();
            }
        }

    }

    /**
     * 设置刷新后各项数据值
     * @param listBean
     */
    private void setDate(TtxConfigBean.DataBeanX.ListBean listBean){
        // Kept for the dialog opened from my_want_guadan.
        mPrice= listBean.getTtx_price();
        mRiseNum.setText(listBean.getTtx_price());
        // A rate beginning with "-" turns green, and anything else turns red. For example, "-1.2%"
        // shows green while "0" and "0.5%" show red.
        if(listBean.getTtx_rate().startsWith("-")){
            mRisePercent.setTextColor(getActivity().getResources().getColor(R.color.green));
        }else{
            mRisePercent.setTextColor(getActivity().getResources().getColor(R.color.red));
        }
        mRisePercent.setText(listBean.getTtx_rate());
        mDailyLowestNum.setText(listBean.getMin_price());
        mDailyTopNum.setText(listBean.getMax_price());
        mCountTtxNum.setText(listBean.getTtx_sum());
        mSurplusTtxNum.setText(listBean.getTtx_over());
        mPriceText.setText(listBean.getTtx_price());
    }

    /**
     * 初始化视图管理器
     */
    private void init(){
        // Creates two pages, one for each title. Page 0 gets type "1" and page 1 gets type "2" in
        // its argument bundle.
        mFragments = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            mBuySellFragment = new BuySellFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type",type[i]);
            mBuySellFragment.setArguments(bundle);
            mFragments.add(mBuySellFragment);
        }
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mBusinessViewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }


            @NonNull
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });


        mBusinessViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before the reload, so a following load-more targets the new page.
                mPosition = position;
                reFreshFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tabs are built from getPageTitle, so there is one tab for each title, in the same
        // order.
        mBusinessTabLayout.setupWithViewPager(mBusinessViewpager);
        initTabLayoutClick();
    }

    /**
     * Gives each tab's view its index as a tag and attaches a click listener with an empty body.
     */
    private void initTabLayoutClick() {
        // 通过遍历 TabLayout 的子 View，为每个 Tab 设置点击事件
        for (int i = 0; i < mBusinessTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mBusinessTabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = tab.view;
                if (tabView != null) {
                    // 设置点击事件
                    tabView.setTag(i);
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }
    }
    /**
     * Sets up a chart without zoom, with only a left axis (red labels, no grid) and a bottom x
     * axis with step 1 starting at 0, which matches setChartDate's x values from 0 up.
     */
    private void initChart(){

        mLineChart.setScaleEnabled(false);//是否可以缩放 仅x和y轴

        mLineChart.setNoDataText("暂无数据");

        Transformer leftAxisTransformer = mLineChart.getTransformer(YAxis.AxisDependency.LEFT);
        // Replaces the x-axis renderer so that labels containing a newline, as day labels do, are
        // drawn on two lines.
        mLineChart.setXAxisRenderer(new CustomXAxisRenderer(mLineChart.getViewPortHandler(), mLineChart.getXAxis(), leftAxisTransformer));
        mLineChart.getAxisRight().setEnabled(false);
        YAxis axisLeft = mLineChart.getAxisLeft();
        axisLeft.setEnabled(true);

        axisLeft.setDrawGridLines(false);//不显示Y轴方向的网格线

        //            设置Y轴文字颜色
        axisLeft.setTextColor(Color.RED);


        //** MPAndroidChart 自定义X轴数据展示 **/
        XAxis xAxis = mLineChart.getXAxis();

//            设置X坐标字体大小
        xAxis.setTextSize(11f);

//            设置X轴显示的起始位置是从0开始
        xAxis.setAxisMinimum(0f);

//            是否绘制坐标轴视线
        xAxis.setDrawAxisLine(true);
//            是否绘制网格线
        xAxis.setDrawGridLines(false);

//            是否绘制坐标轴标签
        xAxis.setDrawLabels(true);
//            设置坐标轴显示的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
//            设置坐标之间的间隔
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE);
        // With no legend form and an empty data set label, the legend shows no marker.
        Legend legend = mLineChart.getLegend();
        //        设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(Color.WHITE);

        // 不显示描述
        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);

    }

    // X轴标签按换行符分两行绘制
    public class CustomXAxisRenderer extends XAxisRenderer {


        /**
         * Uses the left axis transformer, which initChart passes in, since the right axis is
         * disabled.
         */
        public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }


        /**
         * Splits the label at newlines and builds two fresh 11 dp white paints on every call. With
         * two or more parts, the first is drawn at y and the second lower by the axis text size
         * plus 5 px; e.g. "03-14\n09:30" gives "03-14" on top and "09:30" below it.
         */
        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            // getTextSize returns the size set in initChart, already converted to pixels, so it
            // serves as the line offset.
            float mLineHeight = mXAxis.getTextSize();
            String[] split = formattedLabel.split("\n");
            String lableMonthData =split[0];
            Paint mAxisLabelPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            mAxisLabelPaint1.setColor(Color.WHITE);
            mAxisLabelPaint1.setTextAlign(Paint.Align.LEFT);
            mAxisLabelPaint1.setTextSize(Utils.convertDpToPixel(11f));
            mAxisLabelPaint1.setTypeface(mXAxis.getTypeface());

            Paint mAxisLabelPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            mAxisLabelPaint2.setColor(Color.WHITE);
            mAxisLabelPaint2.setTextAlign(Paint.Align.LEFT);
            mAxisLabelPaint2.setTextSize(Utils.convertDpToPixel(11f));
            mAxisLabelPaint2.setTypeface(mXAxis.getTypeface());
            // Parts after the second are not drawn; a label without a newline is drawn whole on
            // one line.
            if (split.length>1) {
                String lableDayData =split[1];
                Utils.drawXAxisValue(c, lableMonthData, x, y, mAxisLabelPaint1, anchor, angleDegrees);
                Utils.drawXAxisValue(c, lableDayData, x, y + mLineHeight + 5, mAxisLabelPaint2, anchor, angleDegrees);
            } else {
                Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint1, anchor, angleDegrees);
            }

        }
    }

    /**
     * Reverses the received list: the last item becomes x = 0. For a, b, c, newList is c, b, a,
     * placed at x 0, 1 and 2. newList keeps that order, so an x value indexes back to its item in
     * the label formatter and in the selection listener.
     */
    private void setChartDate(List<TtxKBean.DataBean> listBean,String type) {
        this.entryList.clear();
        List<TtxKBean.DataBean> newList = new ArrayList<>();
        int j = 0;
        for (int i = listBean.size() -1; i >= 0 ; i--) {
            TtxKBean.DataBean dataBean = listBean.get(i);
            newList.add(dataBean);
            Entry entry = new Entry(j, dataBean.getTtx_price());
            entryList.add(entry);
            j++;
        }
        // An empty response clears the chart and shows the no-data text, and leaves the earlier
        // formatter and listener in place.
        if (entryList == null || entryList.size() == 0) {
            mLineChart.setNoDataText("暂无数据");
            mLineChart.clear();
        } else {
            LineDataSet lineDataSet = new LineDataSet(this.entryList, "");
            // A green cubic line, filled below, with white circles that have green holes.
            lineDataSet.setColor(getActivity().getResources().getColor(R.color.green));
            lineDataSet.setCircleColor(Color.WHITE);
            lineDataSet.setLineWidth(1f);
            lineDataSet.setColor(getActivity().getResources().getColor(R.color.green));
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setCircleColorHole(getActivity().getResources().getColor(R.color.green));
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillColor(getActivity().getResources().getColor(R.color.chart_bg));
            LineData lineData = new LineData(lineDataSet);
            // Hides the value text drawn at each point.
            lineData.setDrawValues(false);
            mLineChart.setData(lineData);
            // Animates the line along x over 2000 ms and then redraws.
            mLineChart.animateX(2000);
            mLineChart.invalidate();



            if(listBean != null && listBean.size() > 0){

                // Rebuilds every label from newList on each call. Type "1" gives date and time
                // separated by a newline for the custom renderer; any other type gives the date
                // alone. The value 0, negative values and values past the end all return the first
                // label; e.g. with 5 points, 2.0 gives label 2 and 5.0 gives label 0.
                mLineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        List<String> viewShowDateList = new ArrayList<>();
                        for (int i = 0; i < newList.size(); i++) {
                            // The seconds value is multiplied by 1000L, so the product is computed
                            // as a long count of milliseconds.
                            long mills = newList.get(i).getTime() * 1000L;
                            String viewShowDate = "";
                            if("1".equals(type)){
                                viewShowDate = TimeUtils.dateToString(mills, "MM-dd") +"\n"+ TimeUtils.dateToString(mills, "HH:mm");
                            }else{
                                viewShowDate = TimeUtils.dateToString(mills, "MM-dd");
                            }
                            viewShowDateList.add(viewShowDate);
                        }
                        String firstDate = viewShowDateList.get(0);
                        if (value > 0 && value < viewShowDateList.size()) {
                            return viewShowDateList.get((int) value);
                        }

                        return firstDate;
                    }
                });
            }

            mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                   // The entry's x value indexes newList to show that point's time. The price
                   // turns red when y is at least 0 and green below 0, and is shown with two
                   // decimals, e.g. 3.1 as "3.10".
                   tvDate.setText(TimeUtils.dateToString(newList.get((int) e.getX()).getTime() * 1000L, "MM-dd HH:mm"));
                    if(e.getY() < 0){
                        mPriceText.setTextColor(getResources().getColor(R.color.green));
                    }else{
                        mPriceText.setTextColor(getResources().getColor(R.color.red));
                    }
                    DecimalFormat df=new DecimalFormat("0.00");
                    mPriceText.setText(df.format(e.getY()));
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }
    }

    /**
     * Shared by the three action views and routed by id. my_guadan and my_jiedan open
     * MyTTXActivity with type "1" or "2"; my_want_guadan opens the dialog with the last price and
     * the token.
     */
    private class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.my_guadan:
                    intent = new Intent(getActivity(), MyTTXActivity.class);
                    intent.putExtra("type","1");
                    startActivity(intent);
                    break;
                case R.id.my_jiedan:
                    intent = new Intent(getActivity(), MyTTXActivity.class);
                    intent.putExtra("type","2");
                    startActivity(intent);
                    break;
                case R.id.my_want_guadan:
                    BussinessDialogFragment.getInstance().show(getActivity(),getChildFragmentManager(),mPrice,mToken);
                    break;
            }

        }
    }
}
