/*
 * Shows an order screen with five tabs, each an OrderTabFragment built with its tab index, paged
 * by a ViewPager that is linked to a TabLayout. The back arrow finishes the host activity.
 */
package com.android.tiantianhaokan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.OderTabFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * order fragment
 */
public class OrderFragment extends Fragment {


    private View mContentView;
    private TextView mTitle;
    private ImageView mLeft;
    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private List<OrderTabFragment> fragmentList;
    private List<String> mTitles;
    private OrderTabFragment fragment1;
    private OrderTabFragment fragment2;
    private OrderTabFragment fragment3;
    private OrderTabFragment fragment4;
    private OrderTabFragment fragment5;
    private OderTabFragmentPagerAdapter fragmentAdapter;
    /**
     * The order of these titles fixes the index each OrderTabFragment receives, from 0 for the
     * first title to 4 for the last.
     */
    private String[] title=new String[]{"全部","待付款","待发货","待收货","已完成"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters of the layout's root element are not
        // applied against a container.
        mContentView = inflater.inflate(R.layout.order_layout, null);
        initView(mContentView);
        return mContentView;
    }
    private void initView(View v){
        mTitle = v.findViewById(R.id.tv_head_title);
        mTitle.setText(R.string.my_oder);
        mLeft=v.findViewById(R.id.iv_head_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mTabLayout=v.findViewById(R.id.oder_tab);
        mViewpager=v.findViewById(R.id.viewpager);
        fragmentList=new ArrayList<OrderTabFragment>();
        mTitles=new ArrayList<>();
        // Titles and fragments are added in the same loop, so the title at index i and the
        // fragment built with i stay paired in the adapter.
        for (int i=0;i<title.length;i++){
            mTitles.add(title[i]);
            fragmentList.add(new OrderTabFragment(i));
        }
        // The child fragment manager holds the tab fragments, tying them to this fragment rather
        // than to the activity.
        fragmentAdapter=new OderTabFragmentPagerAdapter(getChildFragmentManager(),fragmentList,mTitles);
        mViewpager.setAdapter(fragmentAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
        // selection and paging in step.
        mTabLayout.setupWithViewPager(mViewpager);
    }
}
