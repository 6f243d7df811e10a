/*
 * Shows one shop order, found by the "id" intent extra, and lets the user pay for it with a
 * payment password. onCreate finds the views first, then getdata requests the order with the
 * stored token. A parsed reply that carries data fills mOderBean, orderAddress and orderContents
 * and posts a message to handler. The handler's handleMessage runs initData, which binds the
 * totals, logistics rows, status button and address. The goods list uses the inner
 * OrderParentListAdapter over the same orderContents list that the item click reads. For an unpaid
 * order the bottom button opens passWordDialog, which submits the password and closes the screen
 * once the server answers with code 1.
 */
package com.android.tiantianhaokan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.OderDetailsBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.customview.ScrolViewListView;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OderDetailsActivity extends AppCompatActivity {
    private TextView mTitle;
    private ImageView mLeft;
    private LinearLayout mAddressLayout;
    private TextView mDefaultTxt, mProvinceTxt, mCityTxt, mAreaTxt, mRecAddressTxt, mRecNameTxt, mRecMobileTxt;
    private ScrolViewListView mOderListView;
    private TextView mGoodsPrices, mGoodsGolds, mOderNum, mOderdate, mSubmitOrder, mAllGolds;
    private View mBottomLayout;
    private RoundProgressDialog progressDialog;
    private TextView mAllGoldstxt;
    private View mLogisticsLayout, mLogisticsNumLayout;
    private TextView mLogisticsCompany, mLogisticsNum;

    private OrderParentListAdapter mOrderParentListAdapter;

    /**
     * Set from the reply before the handler message is sent; when it is null, initData skips the
     * totals, the logistics rows and the button.
     */
    private OderDetailsBean.DataBean mOderBean;
    private PayPassDialog mPasswordDialog;

    /**
     * getdata replaces this list with the parsed order goods. The adapter and the item click both
     * read this same list object, so a tapped row position indexes straight into it.
     */
    private List<OderDetailsBean.DataBean.OrderGoodsBean> orderContents = new ArrayList<>();//保存商品集合
    private OderDetailsBean.DataBean.GoodsAddressBean orderAddress;//保存地址
    private String mOderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_layout);
        ActivityCollectorUtil.addActivity(this);
        initView();
        // The views are found before the request starts because the reply path ends in initData,
        // which writes into them.
        mOderId = getIntent().getStringExtra("id");
        getdata(mOderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);

    }

    private void initView() {
        mTitle = findViewById(R.id.tv_head_title);
        mTitle.setText(R.string.my_oder_detail);
        mLeft = findViewById(R.id.iv_head_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OderDetailsActivity.this.finish();
            }
        });
        mAddressLayout = findViewById(R.id.address_layout);
        mDefaultTxt = findViewById(R.id.default_txt);
        mProvinceTxt = findViewById(R.id.province_txt);
        mCityTxt = findViewById(R.id.city_txt);
        mAreaTxt = findViewById(R.id.area_txt);
        mRecAddressTxt = findViewById(R.id.rec_address_txt);
        mRecNameTxt = findViewById(R.id.rec_name_txt);
        mRecMobileTxt = findViewById(R.id.rec_mobile_txt);
        mOderListView = findViewById(R.id.oder_list_view);
        mGoodsPrices = findViewById(R.id.goods_prices);
        mGoodsGolds = findViewById(R.id.goods_golds);
        mOderNum = findViewById(R.id.oder_num);
        mOderdate = findViewById(R.id.oder_date);
        mSubmitOrder = findViewById(R.id.submit_order);
        mAllGolds = findViewById(R.id.all_golds);
        mAllGoldstxt = findViewById(R.id.all_golds_text);
        mBottomLayout = findViewById(R.id.bottom_layout);
        // Shown in the pay request's onStart and dismissed in both its success and its failure
        // callbacks.
        progressDialog = RoundProgressDialog.createDialog(OderDetailsActivity.this);
        mLogisticsLayout = findViewById(R.id.logistics_layout);
        mLogisticsNumLayout = findViewById(R.id.logistics_num_layout);
        mLogisticsCompany = findViewById(R.id.logistics_company);
        mLogisticsNum = findViewById(R.id.logistics_num);
        mOderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the product detail page for the tapped goods, passing its goods_id as the
                // "id" extra.
                String goods_id = orderContents.get(position).getGoods_id();
                Intent intent = new Intent(OderDetailsActivity.this, CommodityDetailsActivity.class);
                intent.putExtra("id", goods_id);
                startActivity(intent);
            }
        });

    }

    /**
     * Sends the order-details request with the token kept in SharedPMananger. onFailure and
     * onStart only call through to the base class, so after a failed request the views keep their
     * layout defaults.
     */
    private void getdata(String oderids) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getShopOderDetails(oderids, token, new AsyncHttpResponseHandler() {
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
                    // If parsing returns null, or the reply carries no order (a refusal), nothing
                    // is shown and no error reaches the user.
                    OderDetailsBean oderDetailsModel = (OderDetailsBean) ParseUtils.Gson2Object(content, new TypeToken<OderDetailsBean>() {
                    }.getType());
                    if (oderDetailsModel != null && oderDetailsModel.getData() != null) {
                        mOderBean = oderDetailsModel.getData();
                        orderAddress = oderDetailsModel.getData().getGoods_address();
                        orderContents = oderDetailsModel.getData().getOrder_goods();
                        // handleMessage never reads the what value; any message sent to handler
                        // runs initData.
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // A new adapter is built each time initData runs, bound to whatever list orderContents
        // holds at that moment.
        mOrderParentListAdapter = new OrderParentListAdapter(this, orderContents);
        mOderListView.setAdapter(mOrderParentListAdapter);
        if (mOderBean != null) {
            mGoodsPrices.setText("￥" + mOderBean.getAmount()); // 商品总价值
            mGoodsGolds.setText(mOderBean.getTotal_ttx());//ttx总消耗
            mOderNum.setText(mOderBean.getG_order_sn()); //订单号
            mOderdate.setText(mOderBean.getCreatetime_text()); //创建时间
            // The company row and the number row are checked separately, so an order with a
            // company but no number shows only the company row.
            if (!TextUtils.isEmpty(mOderBean.getLogistics_company())) {
                mLogisticsLayout.setVisibility(View.VISIBLE);
                mLogisticsCompany.setText(mOderBean.getLogistics_company());//物流公司
            } else {
                mLogisticsLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mOderBean.getLogistics_number())) {
                mLogisticsNumLayout.setVisibility(View.VISIBLE);
                mLogisticsNum.setText(mOderBean.getLogistics_number());//物流号
            } else {
                mLogisticsNumLayout.setVisibility(View.GONE);
            }
            // Status 4 and 0 hide the whole bottom bar, so no button shows; the total ttx is still
            // written into mAllGolds.
            if (mOderBean.getStatus() == 4 || mOderBean.getStatus() == 0) {
                mBottomLayout.setVisibility(View.GONE);
                mAllGolds.setText(mOderBean.getTotal_ttx());
            } else {
                // Any other status takes its label from getTypeString: 1 gives the pay label, 2
                // and 3 give the confirm label, and any other value gives an empty string.
                mSubmitOrder.setText(getTypeString(mOderBean.getStatus()));
                // Only status 1 shows the total ttx next to the button; for example, status 2
                // hides both the value and its caption.
                if (mOderBean.getStatus() == 1) {
                    mAllGolds.setVisibility(View.VISIBLE);
                    mAllGoldstxt.setVisibility(View.VISIBLE);
                    mAllGolds.setText(mOderBean.getTotal_ttx());
                } else {
                    mAllGoldstxt.setVisibility(View.GONE);
                    mAllGolds.setVisibility(View.GONE);
                }
            }
            // The button acts only for status 1; for status 2 or 3 a tap does nothing here.
            mSubmitOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOderBean.getStatus() == 1) {
                        passWordDialog(mOderBean.getId());
                    }
                }
            });
        }
        //下订单时的地址
        if (orderAddress != null) {
            // An is_yes value of 1 shows the default-address tag; any other value hides it.
            if (orderAddress.getIs_yes() == 1) {
                mDefaultTxt.setVisibility(View.VISIBLE);
            } else {
                mDefaultTxt.setVisibility(View.GONE);
            }
            // The address block is made visible only when the reply carried an address; otherwise
            // it keeps its layout state.
            mAddressLayout.setVisibility(View.VISIBLE);
            mProvinceTxt.setText(orderAddress.getProvince());
            mCityTxt.setText(orderAddress.getCity());
            mAreaTxt.setText(orderAddress.getArea());
            mRecAddressTxt.setText(orderAddress.getRec_address());
            mRecNameTxt.setText(orderAddress.getRec_name());
            mRecMobileTxt.setText(orderAddress.getRec_mobile());
        }

    }

    /**
     * Builds a payment-password dialog for the order ids with the forgotten-password link hidden.
     * A finished password entry calls goodsOrderPay with the password and the stored token. Close
     * and forget both only dismiss the dialog.
     */
    public void passWordDialog(String ids) {
        mPasswordDialog = new PayPassDialog(this);
        View rootView = mPasswordDialog.getPayViewPass().getRootView();
        TextView forgetView = rootView.findViewById(R.id.tv_forget);
        // The null check lets this run even if the dialog layout has no such view.
        if (forgetView != null) {
            forgetView.setVisibility(View.GONE);
        }
        mPasswordDialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                try {
                    String token = SharedPMananger.getString("token", null);
                    HttpAPIControl.newInstance().goodsOrderPay(ids, passContent, token, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            // The progress dialog is dismissed before parsing, so it also goes
                            // away when the JSON cannot be read.
                            progressDialog.dismiss();
                            try {
                                JSONObject jsonObj = new JSONObject(content);
                                int code = jsonObj.getInt("code");
                                String msg = jsonObj.getString("msg");
                                // Code 1 dismisses the password dialog and finishes this activity.
                                // The server's msg is toasted for every reply that parses, so a
                                // reply with code 0 leaves the password dialog open with the toast
                                // on screen.
                                if (code == 1) {
                                    mPasswordDialog.dismiss();
                                    finish();
                                }
                                ToastUtils.showToast(OderDetailsActivity.this, msg);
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
                            // A network failure closes both the password dialog and the progress
                            // dialog, and no message is shown.
                            mPasswordDialog.dismiss();
                            progressDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPayClose() {
                mPasswordDialog.dismiss();

            }

            @Override
            public void onPayForget() {
                mPasswordDialog.dismiss();

            }
        });

    }

    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and initData runs on the UI thread.
     */
    handler handler = new handler();

    class handler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            initData();
        }
    }

    /**
     * Turns an order status into the bottom button's label; unmatched statuses return the empty
     * string set at the start.
     */
    private String getTypeString(int type) {
        String mess = "";
        switch (type) {
            case 1:
                mess = "支付";
                break;
            case 2:
                mess = "确认完成";
                break;
            case 3:
                mess = "确认完成";
                break;
            default:
                break;
        }
        return mess;
    }

    /**
     * 订单item
     */
    public class OrderParentListAdapter extends BaseAdapter {
        private Context context;
        /**
         * The same list object the activity passed in, so getCount and getItem index the same
         * entries the item click reads.
         */
        private List<OderDetailsBean.DataBean.OrderGoodsBean> orderContents;
        private DisplayImageOptions options;
        private ImageLoader instance;

        public OrderParentListAdapter(Context context, List<OderDetailsBean.DataBean.OrderGoodsBean> orderContents) {
            this.context = context;
            this.orderContents = orderContents;
            instance = ImageLoader.getInstance();
            // The default image shows while an image loads, when its URI is empty and when loading
            // fails; loaded images are cached in memory and on disk.
            options = new DisplayImageOptions
                    .Builder()
                    .showStubImage(R.drawable.def_image) //设置图片在加载期间显示的图片
                    .showImageForEmptyUri(R.drawable.def_image)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.def_image)  //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡
                    .build();
        }


        @Override
        public int getCount() {
            return orderContents.size();
        }

        @Override
        public OderDetailsBean.DataBean.OrderGoodsBean getItem(int position) {
            return orderContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the rows have no other key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OderDetailsBean.DataBean.OrderGoodsBean item = getItem(position);
            ViewHodler hodler = null;
            // A reused row carries its holder in the tag, so the findViewById calls run once for
            // each inflated row, not once for each bind.
            if (convertView != null) {
                hodler = (ViewHodler) convertView.getTag();
            } else {
                hodler = new ViewHodler();
                convertView = View.inflate(context, R.layout.oder_detail_layout_content, null);
                hodler.shopTitle = convertView.findViewById(R.id.shop_oder_title);
                hodler.contentImage = convertView.findViewById(R.id.contentImage);
                hodler.shopPrice = convertView.findViewById(R.id.shop_price);
                hodler.shopNum = convertView.findViewById(R.id.shop_num);
                hodler.shopType = convertView.findViewById(R.id.shop_oder_type);
                hodler.bottomPrice = convertView.findViewById(R.id.bottom_price);
                hodler.ttxNum = convertView.findViewById(R.id.bottom_ttx_num);
                convertView.setTag(hodler);
            }
            // A relative image path gets the shop host prefix plus a slash, so "img/a.jpg" becomes
            // the prefix followed by "/img/a.jpg". A path that already starts with the prefix is
            // used as it is.
            String goodsimagestr = !item.getAttr_img().startsWith("http://shop.example") ? ("http://shop.example/" + item.getAttr_img()) : item.getAttr_img();
            instance.displayImage(goodsimagestr, hodler.contentImage, options);
            hodler.shopTitle.setText(item.getGoods_name());
            hodler.shopType.setText(item.getAttr_name());
            hodler.shopPrice.setText("￥" + item.getGoods_price());
            hodler.shopNum.setText("x" + item.getGoods_num());
            hodler.bottomPrice.setText("￥" + item.getGoods_amount());
            hodler.ttxNum.setText(item.getGoods_total_ttx());
            //商品所使用的ttx数量
            return convertView;
        }

        /**
         * Caches one row's child views; it is stored as the row's tag when the row is inflated.
         */
        class ViewHodler {
            public ImageView contentImage;
            public TextView shopTitle, shopPrice, shopNum, shopType, bottomPrice, ttxNum;
        }
    }
}
