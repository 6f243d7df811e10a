/*
 * Pages through a list of image URL strings and builds a new ImageFragment from the string at each
 * position. FragmentStatePagerAdapter discards pages that move off screen, so getItem may run
 * again for the same position.
 */
package com.android.tiantianhaokan.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.tiantianhaokan.customview.ImageFragment;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    List<String> mDatas;
    private static final String IMAGE_URL = "image";

    public ImageViewPagerAdapter(FragmentManager fm, List datas) {
        super(fm);
        this.mDatas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(mDatas.get(position));
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }
}
