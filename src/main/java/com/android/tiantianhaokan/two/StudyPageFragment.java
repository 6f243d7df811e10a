/*
 * Shows one study channel as a pull-to-refresh list of StudyAdapter rows, loaded page by page
 * using a page counter. newInstance stores the channel's tag id in the arguments, and onCreateView
 * reads it back before the first load. Pull-down and the first load replace the adapter and start
 * again from page 0, while pull-up appends the next page to the current adapter. The no-data view
 * changes only on the first load and on successful refreshes, never on a pull-up.
 */
package com.android.tiantianhaokan.two;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class StudyPageFragment extends Fragment {
    private LayoutInflater mLayoutInflater;
    private View mContentView;
    private String mTag_id;
    /**
     * Next page to request. It resets to 0 on pull-down and goes up only after a page that
     * returned items.
     */
    private int page = 0;
    private PullToRefreshListView mPullListView;
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;
    private TextView mNodataView;
    private StudyAdapter articleAdapter;
    private HotspotListBean.DataBean mDataBean;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Use this instead of the constructor so the tag id survives in the arguments when the system
     * recreates the fragment.
     */
    public static StudyPageFragment newInstance(String tag_id) {

        StudyPageFragment studyPageFragment = new StudyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_TAG_ID", tag_id);
        studyPageFragment.setArguments(bundle);
        return studyPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mLayoutInflater = inflater;
        // Read here, before initView starts the first request that sends it.
        mTag_id = bundle.getString("PAGE_TAG_ID");
        mContentView = inflater.inflate(R.layout.fragment_layout_content_list, null);
        initView(savedInstanceState);
        return mContentView;
    }

    private void initView(Bundle savedInstanceState) {

        mNodataView = mContentView.findViewById(R.id.no_data);
        mPullListView = mContentView.findViewById(R.id.mylistView);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so a refresh always starts from the first page.
                page = 0;
                getdata(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Keeps the current page, which already points past the last page loaded.
                getdata(false, false);
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StudyWebViewActivity.class);
                getContext().startActivity(intent);
            }
        });

        // First load: treated as a refresh so the adapter gets created, and flagged so a failure
        // shows the no-data view.
        getdata(true, true);
    }

    private void getdata(final boolean isRefresh, final boolean frist) {

        try {
            String token = SharedPMananger.getString("token", "");
            // The page number is sent as a string. The handler below runs when the request
            // completes, after this method has returned.
            HttpAPIControl.newInstance().getStudyList(mTag_id, String.valueOf(page), token, new AsyncHttpResponseHandler() {
                private ProgressDialog dialog;

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // Stops the pull indicator whether or not the failure also shows the no-data
                    // view.
                    mPullListView.onRefreshComplete();
                    if (frist) {
                        mNodataView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    super.onSuccess(statusCode, responseBody);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mPullListView.onRefreshComplete();
                    StudyListBean studyListBean = (StudyListBean) ParseUtils.Gson2Object(responseBody, new TypeToken<StudyListBean>() {
                    }.getType());
                    if (studyListBean != null) {
                        List<StudyListBean.DataBean> data = studyListBean.getData();

                        // A refresh swaps in a new, empty adapter, dropping rows from earlier
                        // pages, and turns on pulling in both directions.
                        if (isRefresh) {
                            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            articleAdapter = new StudyAdapter(getActivity());
                            mPullListView.setAdapter(articleAdapter);
                        }

                        if (isRefresh || frist) {
                            if (null == data || data.size() <= 0) {
                                mNodataView.setVisibility(View.VISIBLE);
                            } else {
                                mNodataView.setVisibility(View.GONE);
                            }
                        }
                        // Example: page 0 returns 10 items, so page becomes 1 and the next pull-up
                        // asks for "1". An empty page leaves the counter unchanged, so the next
                        // pull-up asks for the same page again.
                        if (null != data && data.size() > 0) {
                            page++;
                            articleAdapter.addData(data);
                        }
                    }else {
                        // An unparsable response is treated like an empty one on the first load or
                        // a refresh.
                        if (isRefresh || frist) {
                            mNodataView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
