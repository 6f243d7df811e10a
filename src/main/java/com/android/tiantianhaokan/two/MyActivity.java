/*
 * Shows a toolbar and three swipeable tabs, each an AnswerFragment listing one status of the
 * user's questions or answers. onCreate reads the "type" extra once into mTtxType and uses it to
 * choose the title. It then passes that value to every fragment as "ttxtype", next to that tab's
 * own status code from mType. All fragments are built before the adapter is set, and the TabLayout
 * takes its tab labels from the adapter's getPageTitle once setupWithViewPager links the two.
 */
package com.android.tiantianhaokan.two;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
* 我的答题activity
*/

public class MyActivity extends AppCompatActivity {


    private TabLayout mTTXTabLayout;
    private ViewPager mTTXViewpager;
    /**
     * Tab labels. Index i must line up with mType[i] and mTTXFragments index i, and the array's
     * length sets the page count.
     */
    private String[] titles = {"待完成","已完成","无效"};
    private TTXFragmentPagerAdapter adapter;
    private AnswerFragment answerFragment;
    private List<Fragment> mTTXFragments;

    private Toolbar mToolbar;
    private TextView mTitle;
    private RoundProgressDialog progressDialog;
    private String mTtxType;
    /**
     * Status code sent to the fragment at the same index: the first tab gets "1", the second "2"
     * and the third "0".
     */
    private String mType[] ={"1","2","0"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityCollectorUtil.addActivity(this);
        Intent intent = getIntent();

        setContentView(R.layout.activity_ttx_jiedan);
        mTTXTabLayout = findViewById(R.id.tablayout);
        mTTXViewpager = findViewById(R.id.viewpager);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mTtxType = intent.getStringExtra("type");
        setSupportActionBar(mToolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar ran just before. The
        // empty title hides the default label, so only the custom mTitle view shows.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // A "2" extra titles the screen as questions, and any other non-empty value as answers. A
        // missing or empty extra keeps the layout's own text.
        if (!TextUtils.isEmpty(mTtxType)){
            if (mTtxType.equals("2")){
                mTitle.setText("我的问题");
            }else {
                mTitle.setText("我的答题");
            }
        }
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTTXFragments = new ArrayList<>();
        for (int i=0;i<titles.length;i++){
            // A new fragment is built for each tab, so answerFragment ends up holding only the
            // last one built.
            answerFragment = new AnswerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type",mType[i]);
            bundle.putString("ttxtype",mTtxType);
            answerFragment.setArguments(bundle);
            mTTXFragments.add(answerFragment);
        }

        // FragmentPagerAdapter keeps its pages once made. After a recreate, the FragmentManager
        // can hand back fragments it restored by tag, and getItem is not called for those.
        adapter = new TTXFragmentPagerAdapter(getSupportFragmentManager());
        mTTXViewpager.setAdapter(adapter);
        mTTXTabLayout.setupWithViewPager(mTTXViewpager);
    }

    private class TTXFragmentPagerAdapter extends FragmentPagerAdapter{

        public TTXFragmentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mTTXFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
