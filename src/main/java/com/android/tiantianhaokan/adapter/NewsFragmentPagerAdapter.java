package com.android.tiantianhaokan.adapter;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.tiantianhaokan.bean.HotspotChannelBean;
import com.android.tiantianhaokan.fragment.ArticlePageFragment;

import java.util.ArrayList;

public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<HotspotChannelBean.DataBean> mCategorys;//此处可修改为自定义bean

    /**
     * No pages are built here, so getCount returns 0.
     */
    public NewsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    /**
     * Builds one ArticlePageFragment per channel up front. A page's index matches its channel's
     * index in datas, and getPageTitle relies on that.
     */
    public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<HotspotChannelBean.DataBean> datas) {
        super(fm);
        this.fm = fm;
        this.mCategorys = datas;
        Fragment mFragment = null;
        for (HotspotChannelBean.DataBean data : datas) {
            // Channel id "0" marks the built-in channels, which are keyed by type. Only
            // "recommend" and "hot" create a fragment from the type. Every other channel, a
            // built-in one of another type too, is keyed by its id, so each gets its own page.
            if(data.getId().equals("0")){
                if(data.getType().equals("recommend")||data.getType().equals("hot")){
                    mFragment = ArticlePageFragment.newInstance(data.getType());
                }else{
                    mFragment = ArticlePageFragment.newInstance(data.getId());
                }
            }else{
                mFragment = ArticlePageFragment.newInstance(data.getId());
            }
            fragments.add(mFragment);
        }
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {//这个方法用来实例化页卡
        return super.instantiateItem(container, position);
    }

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
        return POSITION_NONE;
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mCategorys.get(position).getCname();
    }

}
