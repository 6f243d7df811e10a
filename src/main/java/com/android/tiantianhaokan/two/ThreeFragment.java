/*
 * Fills a fixed list of twelve answer records and shows them in a ScrolViewListView through the
 * inner AnswerAdpater. onCreateView inflates the layout and finds the list view. It then refills
 * the shared list field and only after that attaches the adapter, which reads the same field for
 * its count and rows. Rows reuse recycled views through a ViewHealder kept in each view's tag, so
 * the lookups by id happen once per inflated row.
 */
package com.android.tiantianhaokan.two;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.customview.ScrolViewListView;

import java.util.ArrayList;
import java.util.List;

public class ThreeFragment extends Fragment {

    private View mRootView;
    private ScrolViewListView mLiatView;
    private AnswerAdpater mAdpater;
    private List<AnswerBean> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.three_fragment_layout, container, false);
        initView();
        // Must run before the adapter is attached, because getCount reads the list size. The list
        // field is emptied first, so a recreated view shows the twelve entries once.
        list.clear();
        setDate();
        mAdpater = new AnswerAdpater();
        mLiatView.setAdapter(mAdpater);
        return mRootView;
    }

    private void initView() {
        mLiatView = mRootView.findViewById(R.id.liat_view);
    }

    /**
     * Appends to the list field without clearing it, so the caller clears it first. Each
     * AnswerBean takes four display strings in the order that getView later writes them to the id,
     * time, duration and type text views.
     */
    private void setDate() {
        AnswerBean bean = new AnswerBean("数学：U12598", "2019-11-19", "时长：5分钟", "已完成");
        AnswerBean bean1 = new AnswerBean("英语：U12557", "2019-11-19", "时长：2分钟", "已完成");
        AnswerBean bean2 = new AnswerBean("数学：U12489", "2019-11-18", "时长：3分钟", "已完成");
        AnswerBean bean3 = new AnswerBean("语文：U12454", "2019-11-17", "时长：7分钟", "已完成");
        AnswerBean bean4 = new AnswerBean("语文：U12384", "2019-11-17", "时长：8分钟", "已完成");
        AnswerBean bean5 = new AnswerBean("数学：U12378", "2019-11-16", "时长：4分钟", "已完成");
        AnswerBean bean6 = new AnswerBean("数学：U12347", "2019-11-16", "时长：2分钟", "已完成");
        AnswerBean bean7 = new AnswerBean("数学：U12315", "2019-11-15", "时长：9分钟", "已完成");
        AnswerBean bean8 = new AnswerBean("英语：U12247", "2019-11-15", "时长：2分钟", "已完成");
        AnswerBean bean9 = new AnswerBean("历史：U12211", "2019-11-15", "时长：1分钟", "已完成");
        AnswerBean bean10 = new AnswerBean("英语：U12147", "2019-11-14", "时长：3分钟", "已完成");
        AnswerBean bean11 = new AnswerBean("物理：U11957", "2019-11-14", "时长：4分钟", "已完成");
        list.add(bean);
        list.add(bean1);
        list.add(bean2);
        list.add(bean3);
        list.add(bean4);
        list.add(bean5);
        list.add(bean6);
        list.add(bean7);
        list.add(bean8);
        list.add(bean9);
        list.add(bean10);
        list.add(bean11);
    }

    /**
     * Non-static inner class, so it reads the fragment's list field directly. A change to that
     * list shows only when the list view asks the adapter again, because no notifyDataSetChanged
     * call is made here.
     */
    public class AnswerAdpater extends BaseAdapter {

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
            // The row position doubles as the id, so an id stays stable only while the list order
            // stays fixed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHealder healder;
            // A null convertView means no row is free for reuse, so a new row is inflated and its
            // holder is stored as the tag. Otherwise the stored holder is read back, which saves
            // four findViewById calls per row.
            if (convertView == null) {
                // The row is inflated with no parent, so the layout params on the item layout's
                // root view are not applied.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.answer_des_item, null);
                healder = new ViewHealder(convertView);
                convertView.setTag(healder);
            } else {

                healder = (ViewHealder) convertView.getTag();
            }
            AnswerBean bean = list.get(position);
            healder.mId.setText(bean.getmId());
            healder.mTime.setText(bean.getmTime());
            healder.mLongTime.setText(bean.getmLongTime());
            healder.mType.setText(bean.getmType());

            return convertView;
        }


        /**
         * Holds the four text views of one row, found once when the row is first inflated.
         */
        public class ViewHealder {

            private TextView mId;
            private TextView mTime;
            private TextView mLongTime;
            private TextView mType;

            public ViewHealder(View view) {
                mId = view.findViewById(R.id.id);
                mTime = view.findViewById(R.id.time);
                mLongTime = view.findViewById(R.id.long_time);
                mType = view.findViewById(R.id.type);
            }
        }
    }


}
