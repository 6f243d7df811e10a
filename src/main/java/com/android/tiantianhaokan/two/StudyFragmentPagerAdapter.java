/*
 * Pages one StudyPageFragment per study channel. The pages are built up front in channel order,
 * each with its channel's type as its tag id, and each is titled with the channel name at the same
 * index. As a state pager adapter, it can release off-screen fragments and later restore them from
 * their saved state.
 */
package com.android.tiantianhaokan.two;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class StudyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fm;
    /**
     * Filled once in the constructor. Its order must match mCategorys so that index i names the
     * page at i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<StudyChannelBean.DataBean> mCategorys;

    /**
     * Leaves mCategorys null and fragments empty, so getCount is 0 and no pages show.
     */
    public StudyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    public StudyFragmentPagerAdapter(FragmentManager fm, ArrayList<StudyChannelBean.DataBean> categorys) {
        super(fm);
        this.fm = fm;
        this.mCategorys = categorys;
        for (StudyChannelBean.DataBean category : categorys) {
            fragments.add(StudyPageFragment.newInstance(category.getType()));
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged
        // and rebuild them all.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mCategorys.get(position).getName();
    }

    @Override
    public void destroyItem(ViewGroup container,int position, Object object){

    }

}
