/*
 * Shows a search screen with a text box plus tappable hot and history keywords loaded from the
 * server. onCreate wires the views and starts the request at once. On a reply with code "1", the
 * parsed result is saved to SharedPMananger as JSON, then read back by initSearchdata.
 * initSearchdata adds its data to mAllSearchList and builds a chip in a FlowLayout for each
 * keyword. Tapping a chip, or the search button with non-empty text, opens SearchListActivity with
 * the chosen text in the "title" extra.
 */
package com.android.tiantianhaokan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.SearchBean;
import com.android.tiantianhaokan.customview.FlowLayout;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.LogUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
	private EditText ed_text;
	/**
	 * The clear-all action empties this list and hides delall again.
	 */
	private List<String> list;
	private TextView delall;
	private TextView te_sou;
	private ImageView mIcBack;
	/**
	 * These start empty but are replaced by the lists held in the loaded data.
	 */
	private List<String> mHotList = new ArrayList<String>();
	private List<String> mHistoryList = new ArrayList<String>();
	/**
	 * Gains one DataBean per successful load; initChildViews reads it.
	 */
	private ArrayList<SearchBean.DataBean> mAllSearchList = new ArrayList<>();
	private FlowLayout mHotFlowLayout;
	private FlowLayout mHistoryLayout;
	private View mHistoryTextLayout, mHistorySplitLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollectorUtil.addActivity(this);
		setContentView(R.layout.activity_search);
		list = new ArrayList<String>();
		ed_text = findViewById(R.id.ed_text);
		delall = findViewById(R.id.clear_all);
		te_sou = findViewById(R.id.te_sou);
		mIcBack = findViewById(R.id.back_img);
		initSearchEntry();

		initSearchButton();

		ed_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ed_text.setCursorVisible(true);
			}
		});

		mIcBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The clear-all control starts hidden.
		delall.setVisibility(View.GONE);
		delall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.clear();
				delall.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		ActivityCollectorUtil.removeActivity(this);
		super.onDestroy();
	}

	public void initChildViews(ArrayList<SearchBean.DataBean> allSearchList) {

		// Each pass overwrites both fields, so only the last DataBean's hot and history lists are
		// used.
		for (SearchBean.DataBean dataBean : allSearchList) {
			mHotList = dataBean.getHot();
			mHistoryList = dataBean.getHistory();
		}
		mHotFlowLayout = findViewById(R.id.hot_layout);
		// If the hot list is empty nothing is added, but, unlike history, its section stays
		// visible.
		if (mHotList.size() > 0) {
			// One params object is shared by every hot chip; LayoutParams margins are in pixels,
			// so each side gets 8 px.
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 8;
			params.rightMargin = 8;
			params.topMargin = 8;
			params.bottomMargin = 8;
			for (int i = 0; i < mHotList.size(); i++) {
				// Declared final so the click listener can read this chip's own text.
				final TextView view = new TextView(this);
				view.setText(mHotList.get(i));
				view.setTextColor(getResources().getColor(R.color.grey));
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shape_storke_gray));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("title", view.getText());
						intent.setClass(SearchActivity.this,
								SearchListActivity.class);
						startActivity(intent);
					}
				});
				mHotFlowLayout.addView(view, params);
			}
		}

		mHistoryLayout = findViewById(R.id.history_layout);
		if (mHistoryList.size() > 0) {
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 8;
			params.rightMargin = 8;
			params.topMargin = 8;
			// History chips get a 16 px bottom margin instead of the 8 px used for hot chips.
			params.bottomMargin = 16;
			for (int i = 0; i < mHistoryList.size(); i++) {
				final TextView view = new TextView(this);
				view.setText(mHistoryList.get(i));
				view.setTextColor(getResources().getColor(R.color.grey));
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shape_storke_gray));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("title", view.getText());
						intent.setClass(SearchActivity.this,
								SearchListActivity.class);
						startActivity(intent);
					}
				});
				mHistoryLayout.addView(view, params);
			}
		} else {
			mHistoryTextLayout = findViewById(R.id.te_history);
			mHistorySplitLayout = findViewById(R.id.search_split_line_3);
			mHistoryLayout.setVisibility(View.GONE);
			mHistoryTextLayout.setVisibility(View.GONE);
			mHistorySplitLayout.setVisibility(View.GONE);
		}
	}

	public void initSearchButton() {
		te_sou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = ed_text.getText().toString();

				// Only a completely empty box is ignored; text made only of spaces is still sent.
				if (!TextUtils.isEmpty(title)) {
					Intent intent = new Intent();
					intent.putExtra("title", title);
					intent.setClass(SearchActivity.this,
							SearchListActivity.class);
					startActivity(intent);
				}

			}

		});
	}

	private void initSearchEntry() {
		getSearchdata();
	}

	// 从网络获取搜索信息初始化
	private void getSearchdata() {
		try {
			// Defaults to an empty token when none is stored.
			String token = SharedPMananger.getString("token", "");
			// The first argument "1" is passed through unchanged.
			HttpAPIControl.newInstance().getSearchRequest("1", token,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
							SearchBean searchBean = (SearchBean) ParseUtils.Gson2Object(
									content, new TypeToken<SearchBean>() {
									}.getType());
							// The code is compared as a string, and nothing is cached or shown
							// unless it equals "1".
							if (searchBean != null
									&& searchBean.getCode().equals("1")) {
								// The bean is turned back into JSON, saved under a fixed key, and
								// then parsed again by initSearchdata.
								String searchContent = ParseUtils
										.Object2Json(searchBean);
								SharedPMananger.putString(
										"MJKJ_INFORMATION_SEARCH_LIST",
										searchContent);
								initSearchdata(searchContent);
							}
						}

					});
		} catch (Exception e) {
			// Only covers building and sending the request; the callbacks run later, outside this
			// try.
			LogUtil.e(SearchActivity.class,
					"getChanneldata exception", 172);
		}
	}

	private void initSearchdata(String pagerData) {
		try {
			SearchBean searchBean = (SearchBean) ParseUtils.Gson2Object(pagerData,
					new TypeToken<SearchBean>() {
					}.getType());
			// A reply that cannot be parsed leaves the list and the screen unchanged; any
			// exception while building chips is caught here and printed.
			if (searchBean != null) {
				mAllSearchList.add(searchBean.getData());
				initChildViews(mAllSearchList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
