/*
 * Builds the study screen's scrollable category tabs, one page per channel. The channel list comes
 * from the STUDY_CHANNEL_LIST string in shared preferences when that string is present. Otherwise
 * the list is fetched, stored there on success, and parsed by the same initNaigation path as the
 * cached copy. Parsing fills myChannel and sets a new StudyFragmentPagerAdapter on the ViewPager,
 * which the TabLayout turns into tabs. Once the cache holds data, this code does not ask the
 * network again.
 */
package com.android.tiantianhaokan.two;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.util.LogUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

/**
* 学习模块
*/

public class StudyFragment extends Fragment {

    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    /**
     * The pager adapter keeps this very list for its page titles, so the list's contents must
     * match the adapter's pages.
     */
    private ArrayList<StudyChannelBean.DataBean> myChannel = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        mTabLayout = view.findViewById(R.id.category_tab);
        mViewpager = view.findViewById(R.id.viewpager);
        // Scrollable mode fits any number of channels by scrolling instead of squeezing the tabs.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        initChannel();
        // setupWithViewPager also watches for adapter changes, so tabs still appear when the
        // network path sets the adapter after this call.
        mTabLayout.setupWithViewPager(mViewpager);
    }

    private void initChannel() {

        try {
            String data = SharedPMananger.getString("STUDY_CHANNEL_LIST", "");
            // An empty string means nothing is cached. A failed fetch writes nothing, so the next
            // view creation tries the network again.
            if ("".equals(data)) {
                getMjChanneldata();
            } else {
                initNaigation(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNaigation(String value) {
        try {
            // Any parse problem, including a null data list, throws inside this try and only
            // prints the stack trace, which leaves the pager without an adapter.
            StudyChannelBean studyChannelBean = (StudyChannelBean) ParseUtils.Gson2Object(value, new TypeToken<StudyChannelBean>() {
            }.getType());
            if (studyChannelBean != null) {
                // refilled, so a recreated view shows each channel once
                myChannel.clear();
                for (StudyChannelBean.DataBean dataBean : studyChannelBean.getData()) {
                    myChannel.add(dataBean);
                }
                setViewPagerV(myChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getMjChanneldata() {

        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getStudyChannel(token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    super.onSuccess(statusCode, responseBody);

                    StudyChannelBean studyChannelBean = (StudyChannelBean) ParseUtils.Gson2Object(responseBody, new TypeToken<StudyChannelBean>() {
                    }.getType());
                    if (studyChannelBean != null) {
                        // Only a response with code 1 is cached and shown. Other codes and failed
                        // requests leave the screen without tabs.
                        if (studyChannelBean.getCode() == 1) {
                            // Re-serialised from the parsed bean, so the cache holds only the
                            // fields StudyChannelBean maps. The cached path and the live path
                            // therefore parse the same text.
                            String json = ParseUtils.Object2Json(studyChannelBean);
                            SharedPMananger.putString("STUDY_CHANNEL_LIST", json);
                            initNaigation(json);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(StudyFragment.class, "getChanneldata exception", 114);
        }
    }

    private void setViewPagerV(ArrayList<StudyChannelBean.DataBean> myChannel) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        mViewpager.setAdapter(new StudyFragmentPagerAdapter(getChildFragmentManager(), myChannel));
        mViewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

        });
    }
}
