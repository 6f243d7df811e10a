/*
 * Shows an order confirmation screen for goods passed in through the launching intent, then
 * creates and pays for the order. onCreate reads the order groups, and initDate flattens them into
 * top, middle and bottom rows for OrderParentListAdapter. It also sums the price and TTX totals
 * and joins the cate ids into mCartId. The default address is fetched next; picking another one
 * goes through AddressActivity and comes back in onActivityResult. Submitting needs mDataBean,
 * creates the order through one of two requests, and opens a payment password dialog; paying or
 * closing it ends in TtxMallActivity. mToken is read by getGoodsAddressDefault and reused by every
 * later request.
 */
package com.android.tiantianhaokan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.AddressListBean;
import com.android.tiantianhaokan.bean.DefaultAddressBean;
import com.android.tiantianhaokan.bean.GoodsOrderBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.customview.ScrolViewListView;
import com.android.tiantianhaokan.oder.ItemOrderTop;
import com.android.tiantianhaokan.oder.OrderContent;
import com.android.tiantianhaokan.oder.OrderItemBottom;
import com.android.tiantianhaokan.oder.OrderItemMiddle;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */

public class ConfirmOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ConfirmOrderActivity";
    /**
     * Sent with the address picker intent and matched in onActivityResult, so only that result
     * replaces the chosen address.
     */
    private static final int REQUEST_CODE = 1111;

    private Toolbar mToolbar;

    private TextView mTitle;
    private LinearLayout mShippingAddress;
    private LinearLayout mAddressLayout;
    private TextView mDefaultTxt;
    private TextView mProvinceTxt;
    private TextView mCityTxt;
    private TextView mAreaTxt;
    private TextView mRecAddressTxt;
    private LinearLayout mReceiverLayout;
    private TextView mRecNameTxt;
    private TextView mRecMobileTxt;
    //商品列表
    private ScrolViewListView mOderListView;
    //右边箭头
    private ImageView mArrows01;
    private ImageView mArrows02;
    private ImageView mArrows03;
    private TextView mGoodsPrices;//商品价格
    private TextView mGoodsGolds;//中间商品TTX
    private TextView mFreight;//运费
    private RelativeLayout mBottomLayout;//底部布局
    private TextView mSubmitOrder;//提交订单
    private TextView mAllGolds;//总的天天现
    private TextView mAllGoldsText;
    private TextView mGoodsNum;//商品数量

    private RoundProgressDialog progressDialog;
    private String mToken;


    //订单数据
    private List<GoodsOrderBean.DataBean> mList = new ArrayList<>();
    private List<OrderContent> orderContents = new ArrayList<>();
    //逗号拼接的cate_id
    private String mCartId = "";
    /**
     * The true default never matters, because onCreate overwrites it with the intent extra. It
     * picks which order-creation request submit uses.
     */
    boolean isFromeGoods = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.confirm_order_layout);

        // A missing extra gives false, which sends submit down the cart path, addGoodsOrder.
        isFromeGoods = getIntent().getBooleanExtra("isFromeGoods", false);
        mList.clear();
        // The "data" extra must hold a serialized list of DataBean. If it is absent, addAll
        // receives null and throws NullPointerException.
        mList.addAll((List<GoodsOrderBean.DataBean>) getIntent().getSerializableExtra("data"));

        // Must run before the toolbar setup and initDate, because both use views that initView
        // assigns.
        initView();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initDate();

        getGoodsAddressDefault();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    //初始化数据
    private double mPrices;//商品总价
    private double mGolds;//商品TTX
    private OrderParentListAdapter mOrderParentListAdapter;

    /**
     * Builds one ItemOrderTop per group, one OrderItemMiddle per goods and one OrderItemBottom per
     * group. Two groups holding 2 goods and 1 goods therefore give 3 + 2 + 2 = 7 rows.
     */
    private void initDate() {
        mPrices = 0;
        mGolds = 0;

        // Passing null makes the adapter create its own empty list. upateList below then copies
        // orderContents into it.
        mOrderParentListAdapter = new OrderParentListAdapter(this, null);
        mOderListView.setAdapter(mOrderParentListAdapter);
        List<Integer> mCaidList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            GoodsOrderBean.DataBean dataBean = mList.get(i);

            ItemOrderTop itemOrderTop = new ItemOrderTop(dataBean);
            orderContents.add(itemOrderTop);
            List<GoodsOrderBean.DataBean.OrderGoodsBean> listBean = dataBean.getOrder_goods();
            for (int j = 0; j < listBean.size(); j++) {
                GoodsOrderBean.DataBean.OrderGoodsBean orderGoodsBean = listBean.get(j);
                OrderItemMiddle orderItemMiddle = new OrderItemMiddle(orderGoodsBean);
                orderContents.add(orderItemMiddle);

                // Amounts are strings parsed here. A non-numeric value throws
                // NumberFormatException and aborts onCreate.
                mPrices += Double.parseDouble(orderGoodsBean.getGoods_amount());
                mGolds += Double.parseDouble(orderGoodsBean.getGoods_total_ttx());

                // One cate id is collected per goods, so duplicates stay in mCartId.
                mCaidList.add(Integer.valueOf(orderGoodsBean.getCate_id()));
            }

            //底部布局
            OrderItemBottom orderItemBottom = new OrderItemBottom(dataBean);
            orderContents.add(orderItemBottom);
        }

        // Always prints two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00");

        mOrderParentListAdapter.upateList(orderContents);

        mGoodsPrices.setText("￥" + df.format(mPrices));
        mGoodsGolds.setText(df.format(mGolds));
        // The bottom total shows the same TTX sum as the middle line; freight is not added to it.
        mAllGolds.setText(df.format(mGolds));

        // Joins the ids with commas and no trailing comma: [3, 5, 7] gives "3,5,7", and an empty
        // list leaves mCartId as "". The loop appends to mCartId, so running initDate a second
        // time would duplicate the ids.
        for (int i = 0; i < mCaidList.size(); i++) {
            if (i == mCaidList.size() - 1) {
                mCartId = mCartId + mCaidList.get(i);
            } else {
                mCartId = mCartId + mCaidList.get(i) + ",";
            }

        }
    }

    /**
     * Fetches the user's default address. The progress dialog shows in onStart and is dismissed in
     * both outcomes. Code 1 fills mDataBean and displays it; any other code or a failure hides the
     * address views and shows a prompt.
     */
    private void getGoodsAddressDefault() {
        try {
            // The stored token may be null; it is passed to this request and every later one
            // unchanged.
            mToken = SharedPMananger.getString("token", null);
            HttpAPIControl.newInstance().getGoodsAddressDefault(mToken, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    progressDialog.dismiss();
                    Log.i(TAG, "onFailure: content = " + content);
                    DefaultAddressBean defaultAddressBean = (DefaultAddressBean) ParseUtils.Gson2Object(content, new TypeToken<DefaultAddressBean>() {
                    }.getType());
                    if (defaultAddressBean.getCode() == 1) {
                        mDataBean = defaultAddressBean.getData();
                        setAddress();
                    } else {
                        mAddressLayout.setVisibility(View.GONE);
                        mReceiverLayout.setVisibility(View.GONE);
                        mRecAddressTxt.setText("未添加收货地址，请点击设置");
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    progressDialog.dismiss();
                    Log.i(TAG, "onFailure: content = " + content);
                    mAddressLayout.setVisibility(View.GONE);
                    mReceiverLayout.setVisibility(View.GONE);
                    mRecAddressTxt.setText("还未添加收货地址，请点击设置");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mShippingAddress = findViewById(R.id.shipping_address);
        mAddressLayout = findViewById(R.id.address_layout);
        mDefaultTxt = findViewById(R.id.default_txt);
        mProvinceTxt = findViewById(R.id.province_txt);
        mCityTxt = findViewById(R.id.city_txt);
        mAreaTxt = findViewById(R.id.area_txt);
        mRecAddressTxt = findViewById(R.id.rec_address_txt);
        mReceiverLayout = findViewById(R.id.receiver_layout);
        mRecNameTxt = findViewById(R.id.rec_name_txt);
        mRecMobileTxt = findViewById(R.id.rec_mobile_txt);
        mOderListView = findViewById(R.id.oder_list_view);
        mArrows01 = findViewById(R.id.arrows_01);
        mArrows02 = findViewById(R.id.arrows_02);
        mArrows03 = findViewById(R.id.arrows_03);
        mGoodsPrices = findViewById(R.id.goods_prices);
        mGoodsGolds = findViewById(R.id.goods_golds);
        mFreight = findViewById(R.id.freight);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mSubmitOrder = findViewById(R.id.submit_order);
        mAllGolds = findViewById(R.id.all_golds);
        mAllGoldsText = findViewById(R.id.all_golds_text);
        mGoodsNum = findViewById(R.id.goods_num);

        // The dialog is created here and used by the address and payment callbacks, which is one
        // more reason initView must run first.
        progressDialog = RoundProgressDialog.createDialog(this);

        mShippingAddress.setOnClickListener(this);
        mSubmitOrder.setOnClickListener(this);
        // Address views start hidden until the default address request succeeds.
        mAddressLayout.setVisibility(View.GONE);
        mReceiverLayout.setVisibility(View.GONE);
        mRecAddressTxt.setText("未添加收货地址，请点击设置");


    }

    /**
     * The chosen shipping address; null means none. The submit handler checks it, and both order
     * requests read its id.
     */
    private AddressListBean.DataBean mDataBean;

    /**
     * Shows the address and the masked receiver phone when mDataBean is set. Otherwise it falls
     * back to the same hidden state used when no address exists.
     */
    private void setAddress() {
        if (mDataBean != null) {
            mAddressLayout.setVisibility(View.VISIBLE);
            mReceiverLayout.setVisibility(View.VISIBLE);
            mProvinceTxt.setText(mDataBean.getProvince());
            mCityTxt.setText(mDataBean.getCity());
            mAreaTxt.setText(mDataBean.getArea());
            mRecAddressTxt.setText(mDataBean.getRec_address());
            mRecNameTxt.setText(mDataBean.getRec_name());
            // The mobile number must have at least 7 characters, or substring throws
            // StringIndexOutOfBoundsException. Characters 3 to 6 are masked, so "13812345678"
            // shows as "138****5678".
            String mobieL = mDataBean.getRec_mobile();
            String mobileNew = mobieL.substring(0, 3) + "****" + mobieL.substring(7);
            mRecMobileTxt.setText(mobileNew);
            // is_yes equal to 1 marks the default address and shows its label.
            if (mDataBean.getIs_yes() == 1) {
                mDefaultTxt.setVisibility(View.VISIBLE);
            } else {
                mDefaultTxt.setVisibility(View.GONE);
            }
        } else {
            mAddressLayout.setVisibility(View.GONE);
            mReceiverLayout.setVisibility(View.GONE);
            mRecAddressTxt.setText("还未添加收货地址，请点击设置");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shipping_address:
                Intent intent = new Intent(ConfirmOrderActivity.this, AddressActivity.class);
                intent.putExtra("isFromConfirmOrder", true);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.submit_order://提交订单
                // The guard also prevents the order requests from calling getId on a null address.
                if (mDataBean == null) {
                    ToastUtils.showToast(this, "请添加收货地址");
                    return;
                }
                //先提交订单，成功后弹出支付密码
                if (isFromeGoods) {
                    addGoodsOrderAttr();
                } else {
                    addGoodsOrder();
                }

                break;
        }
    }

    /**
     * Posts mCartId, the address id and the token. On code 1 it joins the "data" array into a
     * comma string, so ["a","b"] gives "a,b", and opens the password dialog. Any other code or a
     * network failure is only logged, so the user sees nothing. A missing "data" array throws
     * JSONException, which is caught here. An empty array passes "" to passWordDialog.
     */
    private void addGoodsOrder() {
        HttpAPIControl.newInstance().addGoodsOrder(mCartId, mDataBean.getId() + "", mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "addGoodsOrder onFailure: content = " + content);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i(TAG, "addGoodsOrder onSuccess: content = " + content);
                try {
                    JSONObject object = new JSONObject(content);
                    String msg = object.getString("msg");
                    int code = object.getInt("code");
                    if (code == 1) {
                        //获取数组
                        JSONArray mJsArray = object.getJSONArray("data");
                        String mOrderId = "";
                        if (mJsArray != null && mJsArray.length() > 0) {
                            for (int i = 0; i < mJsArray.length(); i++) {
                                if (i == 0) {
                                    mOrderId = mJsArray.getString(i);
                                } else {
                                    mOrderId = mOrderId + "," + mJsArray.getString(i);
                                }
                            }
                        }
                        passWordDialog(mOrderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addGoodsOrderAttr() {
        // Reads only the first goods of the first group. mList and its order_goods must be
        // non-empty, or get(0) throws IndexOutOfBoundsException.
        HttpAPIControl.newInstance().addGoodsOrderAttr(mList.get(0).getOrder_goods().get(0).getGoods_id() + "", mList.get(0).getOrder_goods().get(0).getCate_id() + "", mList.get(0).getOrder_goods().get(0).getGoods_num() + "", mList.get(0).getOrder_goods().get(0).getAttr_id() + "", mDataBean.getId(), mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i(TAG, "addGoodsOrderAttr onSuccess: content = " + content);
                try {
                    JSONObject object = new JSONObject(content);
                    String msg = object.getString("msg");
                    int code = object.getInt("code");
                    // Same success handling as addGoodsOrder: the order ids are joined with commas
                    // before payment.
                    if (code == 1) {
                        //获取数组
                        JSONArray mJsArray = object.getJSONArray("data");
                        String mOrderId = "";
                        if (mJsArray != null && mJsArray.length() > 0) {
                            for (int i = 0; i < mJsArray.length(); i++) {
                                if (i == 0) {
                                    mOrderId = mJsArray.getString(i);
                                } else {
                                    mOrderId = mOrderId + "," + mJsArray.getString(i);
                                }
                            }
                        }
                        passWordDialog(mOrderId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "addGoodsOrderAttr onFailure: content = " + content);
            }
        });
    }

    //支付密码弹窗
    public void passWordDialog(final String mOrderId) {
        final PayPassDialog mPasswordDialog = new PayPassDialog(this);
        // findViewById returns null when the layout has no tv_forget, hence the check.
        TextView mForget = mPasswordDialog.getPayViewPass().getRootView().findViewById(R.id.tv_forget);
        if (mForget != null) {
            mForget.setVisibility(View.GONE);
        }
        mPasswordDialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                HttpAPIControl.newInstance().goodsOrderPay(mOrderId, passContent, mToken, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.i(TAG, "onSuccess: content = " + content);
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(content);
                            int code = object.getInt("code");
                            String msg = object.getString("msg");
                            if (code == 1) {
                                mPasswordDialog.dismiss();
                                // This is the private no-argument helper below, not
                                // Activity.startActivity(Intent).
                                startActivity();
                            }
                            ToastUtils.showToast(ConfirmOrderActivity.this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.show();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mPasswordDialog.dismiss();
                        progressDialog.dismiss();
                    }
                });

            }

            @Override
            public void onPayClose() {
                mPasswordDialog.dismiss();
                // Leaving without paying still leaves this screen; the order created by the
                // earlier request stays in place.
                startActivity();
            }

            @Override
            public void onPayForget() {
                mPasswordDialog.dismiss();
            }
        });
    }

    //关闭相关页面并跳转到商城页面
    private void startActivity() {
        ActivityCollectorUtil.finshActivity(TtxMallActivity.class);
        ActivityCollectorUtil.finshActivity(CommodityDetailsActivity.class);
        ActivityCollectorUtil.finshActivity(ConfirmOrderActivity.class);
        Intent intent = new Intent(ConfirmOrderActivity.this, TtxMallActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker keeps the current address. An OK result without "data" clears it, and
        // setAddress then shows the prompt.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("data")) {
                mDataBean = (AddressListBean.DataBean) data.getSerializableExtra("data");
            } else {
                mDataBean = null;
            }
            setAddress();
        }
    }

    //订单adpdater
    public class OrderParentListAdapter extends BaseAdapter {

        private Context context;
        private List<OrderContent> orderContents;
        private LayoutInflater mIflater;

        public OrderParentListAdapter(Context context, List<OrderContent> orderContents) {
            this.context = context;
            mIflater = LayoutInflater.from(context);
            // A non-null list is kept as given, not copied, so later changes to it show up in the
            // adapter.
            if (orderContents != null) {
                this.orderContents = orderContents;
            } else {
                this.orderContents = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return orderContents.size();
        }

        @Override
        public Object getItem(int position) {
            return orderContents.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows reporting isClickable false are disabled, so the list ignores taps on them.
            return orderContents.get(position).isClickable();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row object builds its own view and receives whatever recycled view the list
            // offers.
            return orderContents.get(position).getView(context, convertView, mIflater);
        }

        /**
         * Appends rather than replaces; clearListView must be called first to swap contents.
         */
        public void upateList(List<OrderContent> orderContents) {
            this.orderContents.addAll(orderContents);
            this.notifyDataSetChanged();
        }

        public void clearListView() {
            // Does not call notifyDataSetChanged, so the list redraws only at the next notify.
            this.orderContents.clear();
        }
    }

}
