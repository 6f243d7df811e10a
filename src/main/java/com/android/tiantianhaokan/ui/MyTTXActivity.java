/*
 * Shows three tabs of TTXBusinessFragment lists in a ViewPager, titled from titles and filtered by
 * the matching mType entry. The intent's "type" extra picks the toolbar title and is handed to
 * every fragment as "ttxtype". init fills the fragment list before the pager adapter is set, then
 * runs initTabLayoutClickLinear after setupWithViewPager has created the tabs. Each tab click can
 * then reload its fragment by index from mTTXFragments.
 */
package com.android.tiantianhaokan.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.fragment.TTXBusinessFragment;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyTTXActivity extends AppCompatActivity {
    private static final String TAG = "MyTTXActivity";
    private TabLayout mTTXTabLayout;
    private ViewPager mTTXViewpager;
    private TTXBusinessFragment mTTXBusinessFragment;
    private List<Fragment> mTTXFragments;
    private String[] titles = new String[]{"待完成", "已完成", "无效"};
    /**
     * Parallel to titles: tab i passes mType[i] to its fragment, so tab 0 filters by "1", tab 1 by
     * "2" and tab 2 by "0". Both arrays must stay the same length, since getCount follows titles.
     */
    private String[] mType = new String[]{"1", "2", "0"};

    private TTXFragmentPagerAdapter adapter;
    private RoundProgressDialog progressDialog;
    private Toolbar mToolbar;
    private TextView mTitle;
    private String mTtxType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_ttx_jiedan);
        mTTXTabLayout = findViewById(R.id.tablayout);
        mTTXViewpager = findViewById(R.id.viewpager);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        progressDialog = RoundProgressDialog.createDialog(this);
        // Null when the extra is absent, in which case it is still passed to every fragment as
        // ttxtype.
        mTtxType = getIntent().getStringExtra("type");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // "1" selects me_guadan and any other non-empty type selects me_jiedan. Null or empty
        // leaves the layout's title.
        if (!TextUtils.isEmpty(mTtxType)) {
            if (mTtxType.equals("1")) {
                mTitle.setText(R.string.me_guadan);
            } else {
                mTitle.setText(R.string.me_jiedan);
            }
        }
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    private void init() {
        // The fragments are created once and kept in order. The adapter returns these same
        // instances, or puts the restored ones in their place, so the tab click handler can reach
        // them by index.
        mTTXFragments = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            mTTXBusinessFragment = new TTXBusinessFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", mType[i]);
            bundle.putString("ttxtype", mTtxType);
            mTTXBusinessFragment.setArguments(bundle);
            mTTXFragments.add(mTTXBusinessFragment);
        }
        // Built only after the list is filled, because getItem reads from it.
        adapter = new TTXFragmentPagerAdapter(getSupportFragmentManager());
        mTTXViewpager.setAdapter(adapter);
        mTTXTabLayout.setupWithViewPager(mTTXViewpager);
        initTabLayoutClickLinear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs after setupWithViewPager, which creates one tab per page, so every tab that exists at
     * this point gets a listener.
     */
    private void initTabLayoutClickLinear() {
        for (int index = 0; index < mTTXTabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = mTTXTabLayout.getTabAt(index);
            if (tab != null) {
                View tabView = tab.view;

                if (tabView != null) {
                    // The tab's index is stored on its own view so the listener can read it back
                    // from the clicked view.
                    tabView.setTag(index);
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int mTag = (int) v.getTag();
                            //处理点击事件
                            TTXBusinessFragment mTTXBusinessFragment = (TTXBusinessFragment) mTTXFragments.get(mTag);
                            // Each click, including one on the tab already shown, makes that
                            // fragment reload through initData. It reaches the fragment the pager
                            // really shows because instantiateItem keeps the list updated.
                            mTTXBusinessFragment.initData(0, true);
                        }
                    });
                }
            }
        }
    }

    private class TTXFragmentPagerAdapter extends FragmentPagerAdapter {
        public TTXFragmentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet, so the instances built in init are used on first display.
            return mTTXFragments.get(position);
        }

        // After a recreation the pager shows the fragments the system restored, not the ones
        // init built; the list is kept pointing at the ones shown.
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mTTXFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count follows titles, which must match the sizes of mType and mTTXFragments, or
            // get calls on them fail.
            return titles.length;
        }
    }
}
