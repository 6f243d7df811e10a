/*
 * Serves a caller-supplied list of order tab fragments and their titles to a view pager. Both
 * lists are read at the same position, so titles must have at least as many entries as there are
 * fragments.
 */
package com.android.tiantianhaokan.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.tiantianhaokan.fragment.OrderTabFragment;

import java.util.List;

public class OderTabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<OrderTabFragment> mFragmentList;
    private List<String> mTitle;

    /**
     * Keeps both lists by reference, so changes the caller makes show up after the next
     * notifyDataSetChanged.
     */
    public OderTabFragmentPagerAdapter(FragmentManager fm, List<OrderTabFragment> datas, List<String> titles) {
        super(fm);
        this.mFragmentList = datas;
        this.mTitle = titles;
    }

    @Override
    public Fragment getItem(int i) {
        return mFragmentList.get(i);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {//这个方法用来实例化页卡
        return super.instantiateItem(container, position);
    }

    /**
     * Because super is not called, the base class never removes these fragments or saves their
     * state as the user swipes away, so each page stays attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are intentionally not destroyed
    }

    /**
     * 如果数据发生改变必须复写此方法
     *
     * @param object
     * @return int   返回 POSITION_NONE 会重新加载 getItem 中的数据
     */
    @Override
    public int getItemPosition(Object object) {
        // Since every page reports an unknown position, notifyDataSetChanged makes the pager drop
        // its page records and ask instantiateItem again for every visible position.
        return POSITION_NONE;
    }
}
