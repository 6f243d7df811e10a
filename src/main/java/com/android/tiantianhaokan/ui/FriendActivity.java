/*
 * TYPES and TITLES are parallel arrays: page i gets a FriendFragment whose "type" argument is
 * TYPES[i] and whose tab reads TITLES[i], so both arrays must keep the same length and order. The
 * TabLayout takes its tabs from the adapter's page titles once setupWithViewPager links the two.
 */
package com.android.tiantianhaokan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.fragment.FriendFragment;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.google.android.material.tabs.TabLayout;

/**
 * My friends: one FriendFragment tab per share type, "1" for the users I invited and "2" for the
 * users they invited.
 */
public class FriendActivity extends AppCompatActivity {
    /**
     * getCount uses TYPES.length, so a type added without a matching title makes getPageTitle
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPES = {"1", "2"};
    private static final String[] TITLES = {"直推好友", "间推好友"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_friend_layout);
        ((TextView) findViewById(R.id.tv_head_title)).setText("我的好友");
        findViewById(R.id.iv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.friend_viewpager);
        // FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs
        // only for a page that has no fragment yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                FriendFragment fragment = new FriendFragment();
                Bundle bundle = new Bundle();
                // Carrying the type in the arguments rather than a field keeps it when the system
                // recreates the fragment.
                bundle.putString("type", TYPES[position]);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.friend_tab)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }
}
