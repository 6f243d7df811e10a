/*
 * Builds a study-help screen from built-in data only: a line chart of nine fixed scores labeled by
 * subject, a list of six fixed help questions and three action buttons. onCreateView runs the
 * steps in order. initView binds views and click listeners, initChart styles the axes,
 * setChartDate loads the points and the label formatter, and then the shared list is refilled and
 * handed to HelpAdpater. Tapping a chart point copies its subject and score into two text views.
 * The ask and answer dialogs check only that their fields are non-empty before toasting success,
 * and the two other buttons open MyActivity with a type extra.
 */
package com.android.tiantianhaokan.two;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.customview.ScrolViewListView;
import com.android.tiantianhaokan.util.ToastUtils;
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

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {
    private LinearLayout mPriceLayout;
    private LineChart mLineChart;
    private ScrolViewListView mListView;
    private View mRootView;
    private TextView mSubjectText,my_guadan,my_jiedan,my_want_guadan;
    private TextView mTimeText;
    private HelpAdpater mAdpater;
    /**
     * Backs HelpAdpater, which reads this list directly and keeps no copy of its own. The list
     * lives as long as the fragment instance, not just its view.
     */
    private List<HelpBean> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.help_layout,container,false);
        initView(mRootView);
        initChart();
        // setChartDate must come after initView and initChart. Its selection listener writes into
        // mSubjectText and mTimeText, and it installs the label formatter on the x axis that
        // initChart already styled.
        setChartDate();
        // list is a field of the fragment instance; it is emptied first, so a recreated view shows
        // the six entries once.
        list.clear();
        setListDate();
        mAdpater = new HelpAdpater();
        mListView.setAdapter(mAdpater);
        return mRootView;
    }

    private void initView(View itemView) {
        mSubjectText = itemView.findViewById(R.id.subject_text);
        mPriceLayout = itemView.findViewById(R.id.price_layout);
        mTimeText = itemView.findViewById(R.id.time_text);
        mLineChart = itemView.findViewById(R.id.chart);
        mListView = itemView.findViewById(R.id.list_view);
        my_guadan = itemView.findViewById(R.id.my_guadan);
        my_jiedan = itemView.findViewById(R.id.my_jiedan);
        my_want_guadan = itemView.findViewById(R.id.my_want_guadan);
        // Each button gets its own MyOnClickListener, which dispatches on the clicked view's id.
        my_want_guadan.setOnClickListener(new MyOnClickListener());
        my_jiedan.setOnClickListener(new MyOnClickListener());
        my_guadan.setOnClickListener(new MyOnClickListener());
    }

    private void initChart() {
        // Scaling by touch is turned off on both axes.
        mLineChart.setScaleEnabled(false);
        mLineChart.setNoDataText("暂无数据");

// 设置右边的 Y 轴
        YAxis rightAxis = mLineChart.getAxisRight();
        //设置图表右边的y轴禁用
        rightAxis.setEnabled(false);
//设置左边 Y 轴
        YAxis leftAxis = mLineChart.getAxisLeft();
        //设置图表左边的y轴启用
        leftAxis.setEnabled(true);
        // Only the left y axis is shown, without grid lines and with red labels.
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(Color.RED);


// 设置 X 轴
        XAxis xAxis =  mLineChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#333333"));
        xAxis.setTextSize(11);
        // x starts at 0 to match the first entry. Granularity 1 keeps label positions on whole
        // numbers, so each label value cast to int in setChartDate lands on one subject index.
        xAxis.setAxisMinimum(0.0f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setTextColor(Color.WHITE);

// 设置图例
        Legend legend =  mLineChart.getLegend();
        // No legend marker is drawn, and the data set label is empty as well.
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(Color.WHITE);

        //设置图表的描述
        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);
    }

    /**
     * Returns nine points with x from 0 to 8 and a score as y. x doubles as the index into the
     * subject array in setChartDate, so both must keep the same length and order.
     */
    private List<Entry> getDate() {
        List<Entry> list = new ArrayList<>();
        Entry entry1 = new Entry(0, 85);
        Entry entry2 = new Entry(1, 90);
        Entry entry3 = new Entry(2, 92);
        Entry entry4 = new Entry(3, 73);
        Entry entry5 = new Entry(4, 80);
        Entry entry6 = new Entry(5, 78);
        Entry entry7 = new Entry(6, 81);
        Entry entry8 = new Entry(7, 93);
        Entry entry9 = new Entry(8, 85);
        list.add(entry1);
        list.add(entry2);
        list.add(entry3);
        list.add(entry4);
        list.add(entry5);
        list.add(entry6);
        list.add(entry7);
        list.add(entry8);
        list.add(entry9);
        return list;
    }

    private void setChartDate() {
        List<Entry> entries = getDate();
        final String[] strings = {"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理"};
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        // Line, fill and hole colors come from app color resources through getActivity, which is
        // attached while onCreateView runs.
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.green)); //设置线的颜色
        lineDataSet.setCircleColor(Color.WHITE); //设置点的颜色
        lineDataSet.setLineWidth(1f); //设置线的粗细
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.green));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); //设置线的样式
        lineDataSet.setCircleColorHole(getActivity().getResources().getColor(R.color.green)); //设置点的内部颜色
        lineDataSet.setDrawFilled(true); //设置是否充满色彩
        lineDataSet.setFillColor(getActivity().getResources().getColor(R.color.chart_bg)); //如果设置了充满色彩，则设置色彩颜色
        LineData lineData = new LineData(lineDataSet);
        // A point's value is not drawn on the chart; it appears in the text views below when the
        // point is tapped.
        lineData.setDrawValues(false); //设置y点上是否显示value


// 配置数据，x轴显示科目名称
        mLineChart.setData(lineData);
        mLineChart.invalidate();
        XAxis xAxis =  mLineChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Example: value 3.0 gives index 3, "物理". Only values from 0 to 8 have a label
                // here.
                return strings[(int) value];
            }
        });

        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Example: tapping the point at x = 3 sets the subject text to "物理" and mTimeText
                // to "73.0", because joining "" with a float prints one decimal place.
                mSubjectText.setText(strings[(int)e.getX()]);
                mTimeText.setText(""+e.getY());
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Builds the ask-a-question dialog from tiwen_dialog_layout. Confirm checks the subject field
     * first and then the content field. Only when both are non-empty does it dismiss and toast
     * success; the entered text is never read or sent anywhere.
     */
    private void showTiwenDialog() {
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.tiwen_dialog_layout,null);
        builder.setView(view);
        // The listeners below capture dialog and the two EditTexts, so those locals must stay
        // effectively final.
        Dialog dialog = builder.create();
        TextView mCacel = view.findViewById(R.id.cacel);
        TextView mConfirm = view.findViewById(R.id.sure);
        EditText mSubjectEdit = view.findViewById(R.id.buy_nub_edit);
        EditText mContentEdit = view.findViewById(R.id.content);
        mCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mSubjectEdit.getText())){
                    ToastUtils.showToast(getActivity(),"请提问科目");
                }else if (TextUtils.isEmpty(mContentEdit.getText())){
                    ToastUtils.showToast(getActivity(),"请提问内容");
                }else {
                    dialog.dismiss();
                    ToastUtils.showToast(getActivity(),"提交成功");
                }
            }
        });

        dialog.show();
    }

    /**
     * Appends six entries and never clears the list, which is why onCreateView clears it before
     * calling this method.
     */
    public void setListDate() {
        HelpBean helpBean1 = new HelpBean("数学题求助：", "设A、B两市的距离为xkm,则三家运输公司的包装与装卸及运输的费用分别为：甲公司（6x+1500）元,乙公司（8x+1000）元,丙公司（10x+700）元,依据题意,得（8x+1000）+（10x+700）=2（6x+1500）", "2019-11-19", "答案：A、B两市的距离约为217km.");
        HelpBean helpBean2 = new HelpBean("历史题求助：", "唐朝后期，吐蕃最西与之为邻的是", "2019-11-18", "答案：大食");
        HelpBean helpBean3 = new HelpBean("语文题求助：", "欲好则必行之意思是什么", "2019-11-18", "答案：想要做好一件事情,就先要做好充分的准备，然后去执行。");
        HelpBean helpBean4 = new HelpBean("英语题求助：", "—The winter holiday is_______.do you have any plans for it?—Well,I’ll visit my aunt in America.\nA.on the corner B.in the corner C.at the corner D.around the corner", "2019-11-18", "答案：D.around the corner");
        HelpBean helpBean5 = new HelpBean("数学题求助：", "火车票上的车次号有两个意义，一是数字越小表示车速越快，1～98次为特快列车，101～198次为直快列车，301～398次为普快列车，401～498次为普客列车；二是单数与双数表示不同的行驶方向，其中单数表示从北京开出，双数表示开往北京。根据以上规定，杭州开往北京的某一直快列车的车次号可能是（   ）", "2019-11-18", "");
        HelpBean helpBean6 = new HelpBean("数学题求助：", "如果两个有理数在数轴上的对应点分别在原点的两侧，那么这两个数的商一定是（   ）", "2019-11-18", "");
        list.add(helpBean1);
        list.add(helpBean2);
        list.add(helpBean3);
        list.add(helpBean4);
        list.add(helpBean5);
        list.add(helpBean6);
    }

    /**
     * An inner, non-static class, so it can read the fragment's list and call getActivity. Item
     * ids are simply the positions.
     */
    public class HelpAdpater extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHealder healder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.help_item,null);
                healder = new ViewHealder(convertView);
                convertView.setTag(healder);
            } else {
                healder = (ViewHealder) convertView.getTag();
            }
            HelpBean info = list.get(position);
            healder.mData.setText(info.getmData());
            healder.mTitle.setText(info.getmTitle());
            healder.mContent.setText(info.getmContent());
            // The listener is replaced on every bind because recycled rows move between positions.
            // It ignores position, so every row opens the same empty answer dialog.
            healder.mAnswerbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerDilaog();
                }
            });
            return convertView;
        }

        /**
         * Shows a plain Dialog built from answer_dialog_layout. Confirm requires non-empty text,
         * then dismisses and toasts success without using that text.
         */
        private void showAnswerDilaog() {
            final Dialog dialog = new Dialog(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.answer_dialog_layout, null);
            TextView mCacel = view.findViewById(R.id.cacel);
            TextView mConfirm = view.findViewById(R.id.sure);
            EditText mEditText = view.findViewById(R.id.ed_text);
            mCacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mEditText.getText())) {
                        ToastUtils.showToast(getActivity(), "请输入答案");
                    } else {
                        dialog.dismiss();
                        ToastUtils.showToast(getActivity(), "提交成功");
                    }
                }
            });

            dialog.setContentView(view);
            // The transparent window background lets the layout's own background show. The width
            // comes from the dialog_wigth dimension, and the window is centered.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getActivity().getResources().getDimensionPixelOffset(R.dimen.dialog_wigth);
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        }

        /**
         * Holds the four row views, looked up once per inflated row.
         */
        public class ViewHealder {
            private TextView mTitle;
            private TextView mData;
            private TextView mContent;
            private TextView mAnswerbtn;

            public ViewHealder(View itemView){
                mTitle = itemView.findViewById(R.id.title);
                mData = itemView.findViewById(R.id.data);
                mContent = itemView.findViewById(R.id.content);
                mAnswerbtn = itemView.findViewById(R.id.text_view);

            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked id: my_want_guadan opens the ask dialog, while my_jiedan
            // and my_guadan open MyActivity with type "2" and "1" respectively.
            switch (v.getId()) {
                case R.id.my_want_guadan:
                    showTiwenDialog();
                    break;
                case R.id.my_jiedan:
                    Intent intent = new Intent(getActivity(), MyActivity.class);
                    intent.putExtra("type","2");
                    startActivity(intent);
                    break;
                case R.id.my_guadan:
                    Intent intent1 = new Intent(getActivity(), MyActivity.class);
                    intent1.putExtra("type","1");
                    startActivity(intent1);
                    break;
            }
        }
    }
}
