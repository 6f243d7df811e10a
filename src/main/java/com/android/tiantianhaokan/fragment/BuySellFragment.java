/*
 * Lists the hall's pending orders of one type, taken from the fragment arguments, and loads them
 * page by page. getOderDate requests the current page and posts the outcome to the handler. The
 * message is what 1, carrying the data and the server code, or what 2 on failure. The handler
 * merges the page into the shared list, stops the host's load-more spinner, and rolls page back
 * when a load-more brings nothing. The host sets the direction with setIsisRefresh before calling
 * getOderDate. Each row's button opens a confirmation dialog; confirming calls buyOrSellRequest,
 * whose success reloads the first page and opens MyTTXActivity with type "2".
 */
package com.android.tiantianhaokan.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.OderListBean;
import com.android.tiantianhaokan.bean.TtxHallListBean;
import com.android.tiantianhaokan.bean.TtxHallListBean.DataBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.ui.MyTTXActivity;
import com.android.tiantianhaokan.util.OkHttpUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BuySellFragment extends Fragment {

    /**
     * Order type from the "type" argument; it is sent with the list request and chooses the row
     * button background ("2" gives yellow, anything else green).
     */
    private String mType;
    private String mToken;
    protected View rootView;
    private ListView mBuySellList;
    private BaseAdapter mBuySellAdapter;
    private RoundProgressDialog progressDialog;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Zero-based page index sent with the list request. It is reset by a refresh, raised by a
     * load-more and lowered again when that load fails or comes back empty. Example: page 2,
     * load-more moves it to 3, an empty reply returns it to 2.
     */
    private int page = 0;
    private boolean isRefresh = true;
    private static final String TAG = "BuySellFragment";
    /**
     * One list instance kept for the fragment's lifetime; every adapter built here reads it
     * directly.
     */
    private List<DataBean> list = new ArrayList<DataBean>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buysell, container, false);
        // The fragment must be created with arguments that contain "type".
        mType = getArguments().getString("type");
        progressDialog = RoundProgressDialog.createDialog(getActivity());
        mBuySellList = rootView.findViewById(R.id.buysell_list);
        // Marks the first load as a refresh so its result replaces the list instead of being
        // appended.
        isRefresh = true;
        getOderDate();

        return rootView;
    }

    public void setRefreshLayout(SmartRefreshLayout smartRefreshLayout){
        mSmartRefreshLayout = smartRefreshLayout;
    }

    /**
     * Must be called before getOderDate, because it moves page, and the handler reads isRefresh to
     * decide between replacing and appending.
     */
    public void setIsisRefresh(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
        } else {
            page++;
        }
        this.isRefresh = isRefresh;
    }

    public void getOderDate() {
        try {
            mToken = SharedPMananger.getString("token", "");
            Log.i(TAG, "getOderDate: mType = " + mType);
            // The page goes as a decimal string, for example page 0 becomes "0"; the token is
            // re-read from preferences on each load and kept in mToken for later buy or sell
            // requests.
            OkHttpUtils.getInstance().getOderList("1", mType, page + "", "10", null, mToken, new OkHttpUtils.NetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The outcome is passed through the handler rather than touching views here,
                    // so the list and adapter are changed on the thread the handler was created
                    // on.
                    String content = response.body().string();
                    Log.e(TAG, "getOderList onSuccess: ----page = " + page + "---context = " + content);
                    Type type = new TypeToken<TtxHallListBean>() {}.getType();
                    TtxHallListBean oderListBean = (TtxHallListBean) ParseUtils.Gson2Object(content, type);
                    // If the body cannot be parsed, it is handled as a failed request: the loader is
                    // finished and a load-more page is rolled back.
                    if(oderListBean == null) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    String code = oderListBean.getCode();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = oderListBean.getData();
                    // The server code is carried in arg1; the handler accepts the page only when
                    // it equals 1.
                    message.arg1 = Integer.parseInt(code);
                    handler.sendMessage(message);
                }

                @Override
                public void failed(Call call, IOException e) {
                    handler.sendEmptyMessage(2);
                    Log.i(TAG, "getOderList onFailure: e = " + e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1表示获取到数据更新界面
     * 2表示获取数据失败
     */
    Handler handler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // The load-more indicator is finished on every outcome, so the loader stops
                    // spinning whether or not rows arrived.
                    if (mSmartRefreshLayout != null) {
                        mSmartRefreshLayout.finishLoadMore();
                    }
                    // On a non-success code the list is left unchanged and a load-more page is
                    // rolled back.
                    if (msg.arg1 != 1) {
                        if (!isRefresh) {
                            page--;
                        }
                        return;
                    }
                    List<DataBean> addList = (List<DataBean>) msg.obj;
                    // A refresh empties the list before the new page is added; a load-more appends
                    // to it.
                    if (isRefresh && list.size() > 0) {
                        list.clear();
                    }
                    // An empty or missing page on a load-more lowers page, so the next load-more
                    // asks for the same index again.
                    if (addList != null && addList.size() > 0) {
                        list.addAll(addList);
                    } else {
                        if (!isRefresh) {
                            page--;
                        }
                    }
                    // A refresh builds a new adapter over the same list instance; a load-more keeps
                    // the adapter, so the list stays where the user scrolled it.
                    if (isRefresh || mBuySellAdapter == null) {
                        mBuySellAdapter = new BuySellAdapter(list, getContext());
                        if(mBuySellList != null) {
                            mBuySellList.setAdapter(mBuySellAdapter);
                        }
                    }
                    // Needed in the load-more case, where the existing adapter is kept and must
                    // pick up the appended rows.
                    mBuySellAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (mSmartRefreshLayout != null) {
                        mSmartRefreshLayout.finishLoadMore();
                    }
                    if(!isRefresh) {
                        page--;
                    }
                    break;
            }
        }
    };

    /**
     * Binds each order to a row of oder_item_layout; the adapter holds a reference to the
     * fragment's list, not a copy, so changes made in the handler show after notifyDataSetChanged.
     */
    private class BuySellAdapter extends BaseAdapter {
        private List<DataBean> mOderList = null;
        private Context mContext = null;

        public BuySellAdapter(List<DataBean> oderList, Context context) {
            mOderList = oderList;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mOderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses recycled rows: the holder is built and tagged once per inflated view and read
            // back from the tag afterwards.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.oder_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.oderId = convertView.findViewById(R.id.text_oder_id);
                viewHolder.oderTime = convertView.findViewById(R.id.text_oder_time);
                viewHolder.userName = convertView.findViewById(R.id.text_user);
                viewHolder.oderNumber = convertView.findViewById(R.id.text_number);
                viewHolder.oderPrice = convertView.findViewById(R.id.text_price);
                viewHolder.buyButton = convertView.findViewById(R.id.text_buy_or_sell);
                viewHolder.AllPrice = convertView.findViewById(R.id.text_all_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DataBean oderInformationBean = mOderList.get(position);
            String orderId = oderInformationBean.getT_order_sn();
            viewHolder.oderId.setText(String.format(mContext.getResources().getString(R.string.bill), orderId));
            viewHolder.oderTime.setText(oderInformationBean.getCreatetime_text());
            viewHolder.oderNumber.setText(oderInformationBean.getT_num());
            viewHolder.oderPrice.setText(String.format(mContext.getResources().getString(R.string.price), oderInformationBean.getT_price()));
            viewHolder.userName.setText(oderInformationBean.getUuid());
            viewHolder.buyButton.setText(oderInformationBean.getOrder_type_button_text());
            viewHolder.AllPrice.setText(String.format(mContext.getResources().getString(R.string.price), oderInformationBean.getT_amount()));

            if ("2".equals(mType)) {
                viewHolder.buyButton.setBackground(getResources().getDrawable(R.drawable.shape_storke_yellow_2));
            } else {
                viewHolder.buyButton.setBackground(getResources().getDrawable(R.drawable.shape_storke_green));
            }

            // The listener is replaced on each bind, so a recycled row acts on the order it
            // currently shows.
            viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(oderInformationBean);
                }
            });

            return convertView;
        }
    }

    /**
     * Sends the chosen order's id with mToken, the token read during the last list load; progress
     * is shown in onStart and dismissed on success or failure.
     */
    private void buyOrSellRequest(DataBean bean) {
        HttpAPIControl.newInstance().buyOrSellRequest(bean.getId(), mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                progressDialog.dismiss();
                Type type = new TypeToken<OderListBean>() {
                }.getType();
                Log.e(TAG, "buyOrSellRequest onSuccess: statusCode = " + statusCode + "---context = " + content);
                OderListBean oderListBean = (OderListBean) ParseUtils.Gson2Object(content, type);
                // An unparseable body ends here silently, after the progress dialog has closed.
                if (oderListBean == null) {
                    return;
                }
                String msg = oderListBean.getMsg();
                if ("1".equals(oderListBean.getCode())) {
                    // On code "1" the list is reloaded from page 0 as a refresh, and MyTTXActivity
                    // opens with type "2"; the server message is toasted whatever the code.
                    page = 0;
                    isRefresh = true;
                    getOderDate();
                    Intent intent = new Intent(getActivity(), MyTTXActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
                ToastUtils.showToast(getActivity(), msg);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                progressDialog.dismiss();
                Log.i(TAG, "onFailure: error = " + error);
            }
        });
    }

    /**
     * Asks the user to confirm: order type "1" shows the is_buy message, any other type shows
     * is_sell; only the positive button sends the request.
     */
    private void showDialog(DataBean oderInformationBean) {
        // builder Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if ("1".equals(oderInformationBean.getOrder_type())) {
            builder.setMessage(R.string.is_buy);
        } else {
            builder.setMessage(R.string.is_sell);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                buyOrSellRequest(oderInformationBean);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Row views looked up once in getView and cached in the row's tag.
     */
    public class ViewHolder {
        public TextView oderId;
        public TextView oderTime;
        public TextView oderNumber;
        public TextView oderPrice;
        public TextView buyButton;
        public TextView userName;
        public TextView AllPrice;
    }
}
