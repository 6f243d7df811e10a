/*
 * Shows a paged list of search results for the title passed in the launching intent, loaded from
 * the article list API with pull-down refresh and pull-up paging. getdata asks for the current
 * page, advances page after each non-empty reply, and either replaces the adapter or appends to
 * it. Tapping a row opens a web view for type "1" or a video screen for type "2". Unread rows with
 * a positive coin price first go through a confirm dialog; getReadStatus then pays on the server,
 * and on success the handler opens the item held in mDataBean.
 */
package com.android.tiantianhaokan.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.SearchListAdapter;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.EventMessage;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;

public class SearchListActivity extends AppCompatActivity {
	/**
	 * Null until the first successful reply or a restore, so onSaveInstanceState saves nothing
	 * before then; every refresh swaps in a new instance.
	 */
	private SearchListAdapter articleAdapter;

	private PullToRefreshListView mPullListView;
	private String mIntentTitle;
	private TextView mTitle;
	private ImageView mLeft;
	private ProgressDialog progressDialog;
	/**
	 * Item being paid for, set by the confirm button and read by handler once the server accepts
	 * the payment.
	 */
	private HotspotListBean.DataBean mDataBean;
	private TextView mNodataText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered with ActivityCollectorUtil here and removed again in onDestroy.
		ActivityCollectorUtil.addActivity(this);
		this.setContentView(R.layout.activity_alllist);
		// The "title" extra is both the heading text and the search keyword sent to
		// getArticleList; it may be absent.
		mIntentTitle = getIntent().getStringExtra("title");
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		mNodataText = findViewById(R.id.no_data);
		mTitle = findViewById(R.id.tv_head_title);
		mLeft = findViewById(R.id.iv_head_left);
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		mPullListView = findViewById(R.id.data_list);

		if (!TextUtils.isEmpty(mIntentTitle)) {
			mTitle.setText(mIntentTitle);
		}

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 0, and getdata(true, ...) builds a fresh adapter, so
				// earlier rows are dropped.
				page = 0;
				getdata(true, false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page already points past the last page loaded, so this asks for the next one.
				getdata(false, false);
			}

		});

		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list view's header row shifts positions by one
				int posin = position - 1;
				final HotspotListBean.DataBean item = articleAdapter.getItem(posin);

				// An item costs coins when its price parses above zero; such an item goes through
				// the payment dialog until it is marked read.
				if (Float.parseFloat(item.getTtx_coin()) > 0 && !item.getIs_read()) {
					try {
						createDialog(item, posin);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// Types other than "1" and "2" do nothing on tap.
					if (item.getType().equals("1")) {
						Intent intent = new Intent();
						intent.putExtra("url", "http://news.example/see/" + item.getId());
						intent.putExtra("ctype", item.getCtype());
						intent.putExtra("id", item.getId());
						intent.putExtra("commentNum", item.getComment_num());
						intent.putExtra("isCollect", item.getIs_collect());
						intent.setClass(SearchListActivity.this, WebViewActivity.class);
						startActivity(intent);
					} else if (item.getType().equals("2")) {
						// The post is sticky so VideoDetailsActivity can still receive the item
						// after it starts and registers.
						EventBus.getDefault().postSticky(new EventMessage(item));
						Intent intent = new Intent(SearchListActivity.this, VideoDetailsActivity.class);
						startActivity(intent);

					}


				}

			}
		});
		// On recreation the rows come back from SharedPMananger and the page from the bundle, with
		// no network call; both are written in onSaveInstanceState only when an adapter exists,
		// else the list is requested anew.
		if (savedInstanceState != null && savedInstanceState.containsKey("page")) {
			List<HotspotListBean.DataBean> articleBean = SharedPMananger.getArticleBean("CHEARCHLIST_PAGE_DATA");
			page = savedInstanceState.getInt("page");
			articleAdapter = new SearchListAdapter(this);
			mPullListView.setAdapter(articleAdapter);
			articleAdapter.addData(articleBean);


		} else {
			// First launch passes both flags true, which also shows the round progress dialog.
			getdata(true, true);
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (articleAdapter != null) {
			SharedPMananger.putArticleBean("CHEARCHLIST_PAGE_DATA", articleAdapter.getData());
			outState.putInt("page", page);
		}
	}

	/**
	 * Zero-based page index sent to the server. It counts only replies that returned rows, so
	 * after two non-empty pages it is 2 and the next pull-up asks for "2".
	 */
	private int page = 0;

	/**
	 * isRefresh replaces the adapter with a new empty one; frist, only together with isRefresh,
	 * also shows a progress dialog while the request runs.
	 */
	private void getdata(final boolean isRefresh, final boolean frist) {
		try {
			String token = SharedPMananger.getString("token", "");
			HttpAPIControl.newInstance().getArticleList("", "", "", "", String.valueOf(page), mIntentTitle, token, new AsyncHttpResponseHandler() {
				// Kept in the handler object so onSuccess and onFailure dismiss the same dialog
				// onStart showed; it stays null when no dialog was shown.
				private RoundProgressDialog dialog;

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (dialog != null) {
						dialog.dismiss();
					}
					// Ends the pull indicator so the list can be pulled again after a failure.
					mPullListView.onRefreshComplete();
				}

				@Override
				public void onStart() {
					super.onStart();
					if (isRefresh&&frist) {
						dialog = RoundProgressDialog.createDialog(SearchListActivity.this);
						dialog.show();
					}

				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					if (dialog != null) {
						dialog.dismiss();
					}
					mPullListView.onRefreshComplete();
					HotspotListBean bean = (HotspotListBean) ParseUtils.Gson2Object(content, new TypeToken<HotspotListBean>() {
					}.getType());
					// A reply that does not parse into a bean hides the list and shows the no-data
					// text instead.
					if (bean != null) {
						mNodataText.setVisibility(View.GONE);
						List<HotspotListBean.DataBean> data = bean.getData();
						if (isRefresh) {
							// Enabling both directions after a successful load is what makes
							// pull-up paging possible.
							mPullListView.setMode(PullToRefreshBase.Mode.BOTH);

							articleAdapter = new SearchListAdapter(SearchListActivity.this);
							mPullListView.setAdapter(articleAdapter);
						}


						// An empty page leaves page unchanged, so the next pull-up repeats the
						// same request.
						if (data != null && data.size() > 0) {
							page++;
							articleAdapter.addData(data);
						}
					} else {
						mPullListView.setVisibility(View.GONE);
						mNodataText.setVisibility(View.VISIBLE);
					}

				}


			});
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Compares the item's price with the "ttx" balance cached in SharedPMananger before paying.
	 * For a price of 0.5, a balance of "0.3" shows the not-sufficient-funds toast, while "1"
	 * starts the payment. If either value fails to parse, the exception is printed and nothing
	 * else happens.
	 */
	private void createDialog(final HotspotListBean.DataBean mdata, final int postion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dia_log_message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					float ttx_coin = Float.parseFloat(mdata.getTtx_coin());
					String ttx = SharedPMananger.getString("ttx", "");

					float money = Float.parseFloat(ttx);
					if (money < ttx_coin) {
						ApplicationUtil.showToastInLogin(getResources().getString(R.string.not_sufficient_funds));
					} else {
						// The last argument makes the dialog non-cancelable; it is closed by
						// handler, by the failure callback, or by a reply whose code is not 1.
						progressDialog = ProgressDialog.show(SearchListActivity.this, "", getString(R.string.payment_in_progress), true, false);

						getReadStatus(mdata.getId(), postion);
						mDataBean = mdata;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();
	}

	/**
	 * Receives message 0 from getReadStatus after a successful payment, closes the progress
	 * dialog, and opens mDataBean the same way a tap opens a free item.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (mDataBean.getType().equals("1")) {
				Intent intent = new Intent();
				intent.putExtra("url", "http://news.example/see/" + mDataBean.getId());
				intent.putExtra("ctype", mDataBean.getCtype());
				intent.putExtra("id", mDataBean.getId());
				intent.putExtra("commentNum", mDataBean.getComment_num());
				intent.putExtra("isCollect", mDataBean.getIs_collect());
				intent.setClass(SearchListActivity.this, WebViewActivity.class);
				startActivity(intent);
			} else if (mDataBean.getType().equals("2")) {
				EventBus.getDefault().postSticky(new EventMessage(mDataBean));
				Intent intent = new Intent(SearchListActivity.this, VideoDetailsActivity.class);
				startActivity(intent);

			}


		}

	};

	/**
	 * Sends the item id and token to getUserReadTTX. A reply with code 1 counts as paid; any other
	 * code shows the server's msg as a toast.
	 */
	private boolean getReadStatus(String id, final int postion) {

		try {
			String token = SharedPMananger.getString("token", "");
			HttpAPIControl.newInstance().getUserReadTTX(id, token, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					progressDialog.dismiss();
					ApplicationUtil.showToastInLogin(content);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						String msg = jsonObject.getString("msg");
						int code = jsonObject.getInt("code");
						if(code==1){
							handler.sendEmptyMessage(0);
							// Once is_read is set, the click check skips the payment dialog on
							// later taps of this row.
							articleAdapter.getItem(postion).setIs_read(true);
							articleAdapter.notifyDataSetChanged();
						}else {
							progressDialog.dismiss();
							ApplicationUtil.showToastInLogin(msg);
						}

					} catch (Exception e) {
						// A reply missing "msg" or "code", or one that is not JSON, still closes
						// the progress dialog.
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	@Override
	public void onBackPressed() {
		// The player manager gets the back press first; the activity closes only when the manager
		// returns false.
		if (VideoPlayerManager.instance().onBackPressed()) return;
		super.onBackPressed();
	}

	//销毁播放器
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing on pause stops any playing video as soon as the screen leaves the foreground.
		VideoPlayerManager.instance().releaseVideoPlayer();
	}
	@Override
	protected void onDestroy() {
		ActivityCollectorUtil.removeActivity(this);
		super.onDestroy();
	}
}
