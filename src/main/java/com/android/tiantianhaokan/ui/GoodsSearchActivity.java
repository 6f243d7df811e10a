/*
 * Search screen for commodities. A search started from the search button or the keyboard's search
 * action resets `page` to 0 and asks the server for 10 items matching the typed text. Once a
 * search returns any data, the load-more footer becomes available; each pull increments `page` and
 * appends the next batch to `mList`. After each successful response `mList` is handed to the
 * adapter, so list positions match `mList` indices, and tapping a row opens the detail screen with
 * that item's id. `page` and `mList` are shared state, changed both by click handlers and by the
 * asynchronous response callbacks.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.GoodsListAdpter;
import com.android.tiantianhaokan.bean.CommodityListBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GoodsSearchActivity extends AppCompatActivity {
    private static final String TAG = "GoodsSearchActivity";
    private ImageView mBackImg;
    private LinearLayout mSearchLayout;
    private EditText mEdText;
    private TextView mTeSou;
    private SmartRefreshLayout mSwipeLayout;
    private ListView mListView;
    private LinearLayout mSearchNothing;
    private RoundProgressDialog progressDialog;
    private RelativeLayout mHeaderTitleLayout;
    private ClassicsHeader mClassicsHeader;
    private ClassicsFooter mClassicsFooter;
    private GoodsListAdpter mAdpter;
    /**
     * Results collected across pages. A new search clears it only when its response arrives, so
     * the old results stay visible while the request is running.
     */
    private List<CommodityListBean.DataBean> mList = new ArrayList<>();
    /**
     * Zero-based page index, sent to the server as a string. For example, a new search sends 0,
     * and two load-mores after it send 1 and then 2; a failed load-more steps it back so the next
     * pull asks for the same page again.
     */
    private int page = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.goods_search_activity);
        progressDialog = RoundProgressDialog.createDialog(GoodsSearchActivity.this);

        initView();

        // The refresh header and footer both take the green accent colour from resources.
        mClassicsHeader = findViewById(R.id.classics_headerc);
        mClassicsFooter = findViewById(R.id.classics_footer);
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.green));
        mClassicsFooter.setAccentColor(getResources().getColor(R.color.green));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    private void initView(){
        mHeaderTitleLayout = findViewById(R.id.header_title_layout);
        mBackImg = findViewById(R.id.back_img);
        mSearchLayout = findViewById(R.id.search_layout);
        mEdText = findViewById(R.id.ed_text);
        mTeSou = findViewById(R.id.te_sou);
        mSwipeLayout = findViewById(R.id.swipeLayout);
        mListView = findViewById(R.id.list_view);
        mSearchNothing = findViewById(R.id.search_nothing);

        // The empty-result view stays hidden until a new search returns no items.
        mSearchNothing.setVisibility(View.GONE);

        mAdpter = new GoodsListAdpter(this);
        mListView.setAdapter(mAdpter);

        mEdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdText.setCursorVisible(true);
            }
        });

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both gestures start disabled. Load-more is turned on only after a response with at least
        // one item, and pull-to-refresh is not enabled anywhere in this class.
        mSwipeLayout.setEnableLoadMore(false);
        mSwipeLayout.setEnableRefresh(false);


        mTeSou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query only shows a toast asking for search text; no request is sent.
                if (TextUtils.isEmpty(mEdText.getText())){
                    ToastUtils.showToast(GoodsSearchActivity.this,"请输入搜索内容");
                }else {
                    // Starting from page 0 with isRefresh true makes the response replace the list
                    // instead of appending to it.
                    page = 0;
                    searchGoods(mEdText.getText().toString(),true);
                }
            }
        });

        mSwipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is incremented before the call because searchGoods reads the `page`
                // field, not a parameter.
                page++;
                searchGoods(mEdText.getText().toString(),false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsSearchActivity.this,CommodityDetailsActivity.class);
                // Indexing mList by position works because the adapter was last given this same
                // list in the same order.
                intent.putExtra("id",mList.get(position).getId());
                startActivity(intent);
            }
        });

        mEdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // True is returned only when an empty query is consumed. After a started search,
                // or for any other action, false lets the default editor handling continue.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (TextUtils.isEmpty(mEdText.getText())){
                        ToastUtils.showToast(GoodsSearchActivity.this,"请输入搜索内容");
                        return true;
                    }else {
                        page = 0;
                        searchGoods(mEdText.getText().toString(),true);
                    }
                }
                return false;
            }
        });

        // Focuses the search field and brings up the keyboard as soon as the screen opens.
        showSoftInputFromWindow(mEdText);
    }

    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // ALWAYS_VISIBLE asks the system to show the soft keyboard whenever this window gets
        // focus, not only the first time.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * isRefresh true means a new search: the progress dialog is shown, the list is replaced, and
     * the empty view may be toggled. False means load-more: results are appended and the footer is
     * finished.
     */
    private void searchGoods(String searchTxt, boolean isRefresh)  {
        try {
            // The token is null if none is stored, and it is passed on as-is.
            String token = SharedPMananger.getString("token",null);
            // The page size is fixed at 10 items per request.
            HttpAPIControl.newInstance().getCommodity(page + "", "10",searchTxt, token, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (isRefresh){
                        progressDialog.show();
                    }

                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.d(TAG, "getCommodity onSuccess: content = "+content);
                    Type type = new TypeToken<CommodityListBean>(){}.getType();
                    CommodityListBean commodityListBean = (CommodityListBean) ParseUtils.Gson2Object(content, type);
                    String code = commodityListBean.getCode();
                    // The dialog or footer is stopped before the code is checked, so the indicator
                    // also ends on a non-success code.
                    if(isRefresh){
                        mSwipeLayout.finishRefresh();
                        progressDialog.dismiss();
                    }else {
                        mSwipeLayout.finishLoadMore();
                    }
                    // Only code "1" changes the list; any other code leaves the results as they
                    // were.
                    if ("1".equals(code)){
                        if (isRefresh && mList.size()>0){
                            mList.clear();
                        }
                        if (commodityListBean.getData()!=null && commodityListBean.getData().size()>0) {
                            if (isRefresh){
                                mSearchNothing.setVisibility(View.GONE);
                                mSwipeLayout.setVisibility(View.VISIBLE);
                            }

                            // Load-more stays enabled after any non-empty page. A later empty page
                            // leaves it enabled and appends nothing.
                            mSwipeLayout.setEnableLoadMore(true);
                            mList.addAll(commodityListBean.getData());
                        } else {
                            // An empty result from a new search swaps the list for the
                            // nothing-found view. An empty load-more page changes nothing on
                            // screen.
                            if (isRefresh){
                                mSearchNothing.setVisibility(View.VISIBLE);
                                mSwipeLayout.setVisibility(View.GONE);
                            }
                        }
                        // Called on every success response, even when nothing was added, so the
                        // adapter always reflects the current `mList`.
                        mAdpter.setDate(mList);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // A failed new search only dismisses the dialog; the previous results and
                    // `page` are kept.
                    if (isRefresh){
                        progressDialog.dismiss();
                    }else {
                        // A failed load-more ends the footer and steps the page back.
                        mSwipeLayout.finishLoadMore();
                        page--;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
