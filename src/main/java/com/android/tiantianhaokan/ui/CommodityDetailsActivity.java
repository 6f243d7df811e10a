/*
 * Shows one shop item and lets the user add a variant of it to the cart or buy it. On create it
 * reads an "id" extra, requests the item with the stored token, and on a response code of "1"
 * fills a banner carousel, the price, the coin amount, the name and an HTML description web view.
 * The add-to-cart and buy buttons both open a bottom dialog that lists the item's variants as
 * radio buttons and has a quantity counter. The chosen variant's fields and the count live in
 * activity fields that the dialog's listeners share. Confirming either posts the choice to the
 * cart request or packs it into an order list for the order confirmation screen.
 */
package com.android.tiantianhaokan.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.CommodityListBean;
import com.android.tiantianhaokan.bean.GoodsBean;
import com.android.tiantianhaokan.bean.GoodsOrderBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.GlideImageLoader;
import com.android.tiantianhaokan.util.NumberUtill;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBackImage;
    private TextView mSearchButton;
    private ImageView mMsgBtn;
    private Banner mBanner;
    private LinearLayout mPriceLayout;
    private TextView mCommodityPrice;
    private TextView mAboutSymbol;
    private ImageView mGoldImage;
    private TextView mCommodityGold;
    private RelativeLayout mDescriptionLayout;
    private TextView mCommodityDescription;
    private LinearLayout mShareLayout;
    private TextView mShare;
    private TextView mDeliveryStatus;
    private TextView mAddress;
    private View mLine;
    private TextView mExpressDelivery;
    private TextView mCourierFees;
    private TextView mSales;
    private TextView mTotalSales;
    private View mLine1;
    private RelativeLayout mSelectLayout;
    private TextView mSelectType;
    private TextView mSelectKind;
    private RelativeLayout mParameterLayout;
    private TextView mParameter;
    private TextView mParameterType;
    private View mLine2;
    private RelativeLayout mGoodsDetailsLayout;
    private TextView mGoodsDetails;
    private TextView mPage;
    private TextView mCustomerService;
    private TextView mShoppingCart;
    private TextView mBuyBtn;
    private TextView mAddShoppingCart;
    private static final String TAG = "CommodityDetails";
    /**
     * Banner image URLs, rebuilt by setDate from the comma-separated small_img string, each entry
     * prefixed with the shop host.
     */
    private List<String> mBannePic = new ArrayList<>();
    /**
     * Stays null until the detail request returns code "1"; setDate and showTypeSelectDialog
     * return early while it is null, so the cart and buy buttons do nothing before the data
     * arrives.
     */
    private CommodityListBean.DataBean mDataBean;
    /**
     * Created in initView, shown when the detail request starts, and dismissed on both success and
     * failure.
     */
    private RoundProgressDialog progressDialog;
    private DisplayImageOptions options;
    private ImageLoader instance;
    private WebView mWebView;
    /**
     * id comes from the launching intent; mToken is read in initDate and reused later by the
     * add-to-cart request.
     */
    private String id, mToken;
    /**
     * Quantity chosen in the dialog; reset to 1 each time a dialog is built, and the subtract
     * button never takes it below 1.
     */
    int num = 1;
    /**
     * Fields of the currently selected variant: seeded from the first variant when the dialog is
     * built, overwritten when a radio button is tapped, and read by the confirm button.
     */
    String attr_name,goods_price,goods_golds,attr_image, goods_id,attr_id;
    /**
     * Holds the dialog's radio buttons in the same order as the item's attribute list, so index j
     * in one matches index j in the other; cleared for every new dialog.
     */
    private List<RadioButton> radioButtonList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.commodity_details_layout);
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
        }
        // Shared image loader used for the variant picture in the dialog; the options below show
        // def_image while loading, for an empty URI and on failure.
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.def_image) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.def_image) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象

        // initView must run before initDate, because the request's callbacks use progressDialog
        // and the views that initView looks up.
        initView();
        initDate();
    }

    private void initDate() {
        try {
            // If reading the token throws, the exception is only printed, mToken stays null, and
            // the request is still sent.
            mToken = SharedPMananger.getString("token", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpAPIControl.newInstance().getgGoodsDetail(id, mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "getgGoodsDetail onFailure context = " + content);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i(TAG, "getgGoodsDetail onSuccess context = " + content);
                progressDialog.dismiss();
                // The reply is parsed into a GoodsBean; only code "1" stores the data and fills
                // the screen, and any other code leaves the fields empty apart from closing the
                // progress dialog.
                GoodsBean bean = (GoodsBean) ParseUtils.Gson2Object(content, new TypeToken<GoodsBean>() {
                }.getType());
                String code = bean.getCode();
                if ("1".equals(code)) {
                    mDataBean = bean.getData();
                    setDate();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }

    private void initView() {
        mBackImage = findViewById(R.id.back_image);
        mSearchButton = findViewById(R.id.search_button);
        mMsgBtn = findViewById(R.id.msg_btn);
        mBanner = findViewById(R.id.banner);
        mPriceLayout = findViewById(R.id.price_layout);
        mCommodityPrice = findViewById(R.id.commodity_price);
        mAboutSymbol = findViewById(R.id.about_symbol);
        mGoldImage = findViewById(R.id.gold_image);
        mCommodityGold = findViewById(R.id.commodity_gold);
        mDescriptionLayout = findViewById(R.id.description_layout);
        mCommodityDescription = findViewById(R.id.commodity_description);
        mShareLayout = findViewById(R.id.share_layout);
        mShare = findViewById(R.id.share);
        mDeliveryStatus = findViewById(R.id.delivery_status);
        mAddress = findViewById(R.id.address);
        mLine = findViewById(R.id.line);
        mExpressDelivery = findViewById(R.id.express_delivery);
        mCourierFees = findViewById(R.id.courier_fees);
        mSales = findViewById(R.id.sales);
        mTotalSales = findViewById(R.id.total_sales);
        mLine1 = findViewById(R.id.line_1);
        mSelectLayout = findViewById(R.id.select_layout);
        mSelectType = findViewById(R.id.select_type);
        mSelectKind = findViewById(R.id.select_kind);
        mParameterLayout = findViewById(R.id.parameter_layout);
        mParameter = findViewById(R.id.parameter);
        mParameterType = findViewById(R.id.parameter_type);
        mLine2 = findViewById(R.id.line_2);
        mGoodsDetailsLayout = findViewById(R.id.goods_details_layout);
        mGoodsDetails = findViewById(R.id.goods_details);
        mPage = findViewById(R.id.page);
        mCustomerService = findViewById(R.id.customer_service);
        mShoppingCart = findViewById(R.id.shopping_cart);
        mBuyBtn = findViewById(R.id.buy_btn);
        mAddShoppingCart = findViewById(R.id.add_shopping_cart);
        // The progress dialog is created here, before initDate uses it.
        progressDialog = RoundProgressDialog.createDialog(this);
        mWebView = findViewById(R.id.web_view);

        // Only these four views are routed to onClick, which tells them apart by view id.
        mAddShoppingCart.setOnClickListener(this);
        mBuyBtn.setOnClickListener(this);
        mShoppingCart.setOnClickListener(this);
        mBackImage.setOnClickListener(this);

    }

    private void setDate() {
        if (mDataBean == null) {
            return;
        }
        String small_img = mDataBean.getSmall_img();
        String[] split = small_img.split(",");
        // Cleared first so that a repeated setDate call does not add the images twice.
        mBannePic.clear();
        for (int i = 0; i < split.length; i++) {
            mBannePic.add("http://shop.example" + split[i]);
        }
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        mBanner.setImages(mBannePic);
        //设置banner动画效果
        mBanner.setBannerAnimation(Transformer.Default);
        //设置banner显示样式
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置指示器位置（当banner模式中有指示器时）
        mBanner.setIndicatorGravity(BannerConfig.CENTER);
        //设置轮播时间
        mBanner.setDelayTime(3000);
        //banner设置方法全部调用完毕时最后调用
        mBanner.start();
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The base price is inserted into the R.string.price format string.
        mCommodityPrice.setText(String.format(getResources().getString(R.string.price), mDataBean.getBase_price()));
        mCommodityGold.setText(mDataBean.getTtx_coin());
        mCommodityDescription.setText(mDataBean.getGoods_name());
        // The description HTML is loaded with the shop host as its base URL, so relative image and
        // link paths inside it resolve against that host.
        mWebView.loadDataWithBaseURL("http://shop.example",mDataBean.getContent(), "text/html","utf-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.add_shopping_cart:
                // The type number is passed through to the dialog's confirm button: 1 adds the
                // variant to the cart and 2 goes to order confirmation.
                showTypeSelectDialog(1);
                break;
            case R.id.buy_btn:
                showTypeSelectDialog(2);
                break;
            case R.id.shopping_cart:
                // Finishes any tracked mall and details screens, then starts a new mall screen
                // with type extra 2, and finally finishes this screen as well.
                ActivityCollectorUtil.finshActivity(TtxMallActivity.class);
                ActivityCollectorUtil.finshActivity(CommodityDetailsActivity.class);
                Intent intent = new Intent(this, TtxMallActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void showTypeSelectDialog(int type) {
        if (mDataBean == null) {
            return;
        }
        // A new dialog is built on every tap; its view is wired by initDialogView before it
        // becomes the content view.
        Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.good_select_dialog_layout, null);
        initDialogView(dialogView, dialog,type);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        // Zero decor padding, a transparent background, full width and bottom gravity together
        // make the dialog a full-width sheet at the bottom of the screen, and the window animation
        // style applies to it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // 获得window窗口的属性
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置窗口宽度为充满全屏
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The width change made to the attributes takes effect only once they are set back on the
        // window.
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void initDialogView(View dialogView, final Dialog dialog, final int type) {
        // num survives between dialogs as a field, so it is reset here so that a reopened dialog
        // starts counting from 1.
        num = 1;
        ImageView delete = dialogView.findViewById(R.id.delete);
        RadioGroup selectType = dialogView.findViewById(R.id.select_type);
        ImageView ivAdd = dialogView.findViewById(R.id.iv_edit_add);
        final TextView tvNumber = dialogView.findViewById(R.id.tv_edit_buy_number);
        ImageView ivSubtract = dialogView.findViewById(R.id.iv_edit_subtract);
        Button mSureBtn = dialogView.findViewById(R.id.sure_btn);
        final ImageView goodsImage = dialogView.findViewById(R.id.goods_image);
        final TextView goodsPrice = dialogView.findViewById(R.id.goods_price);
        final TextView GoodsGold = dialogView.findViewById(R.id.goods_gold);
        final TextView havaChangeTxt = dialogView.findViewById(R.id.hava_change_txt);

        // One radio button is created per variant, in list order.
        final List<CommodityListBean.DataBean.AttrBean> attrBeanList = mDataBean.getAttr();
        radioButtonList.clear();
        for (int i = 0;i < attrBeanList.size();i++) {
            // Each button is inflated from its own layout and inserted into the radio group at
            // position i, giving it a bottom margin.
            final RadioButton radioButton =  (RadioButton)LayoutInflater.from(this).inflate(R.layout.select_type_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.marginBottom_16);
            radioButton.setLayoutParams(lp);
            radioButtonList.add(radioButton);
            selectType.addView(radioButton,i);
            // The first variant is preselected and its values seed the selection fields, so
            // confirming without tapping any button uses variant 0.
            if (i == 0) {
                radioButton.setChecked(true);
                havaChangeTxt.setText(getString(R.string.has_changeed) + attrBeanList.get(i).getAttr_name());
                String attr_img = attrBeanList.get(i).getAttr_img();
                if (!attr_img.startsWith("http://shop.example")) {
                    attr_img = "http://shop.example" + attr_img;
                }
                instance.displayImage(attr_img,goodsImage,options);
                goodsPrice.setText("￥" + attrBeanList.get(i).getGoods_price());
                GoodsGold.setText(attrBeanList.get(i).getTtx_coin());
                radioButton.setTextColor(getResources().getColor(R.color.red));

                attr_name = attrBeanList.get(i).getAttr_name();
                goods_price = attrBeanList.get(i).getGoods_price();
                goods_golds = attrBeanList.get(i).getTtx_coin();
                // attr_image keeps the raw path from the bean, without the host prefix that was
                // added for display.
                attr_image = attrBeanList.get(i).getAttr_img();
                goods_id = attrBeanList.get(i).getGoods_id();
                attr_id = attrBeanList.get(i).getId();
            } else {
                radioButton.setChecked(false);
                radioButton.setTextColor(getResources().getColor(R.color.grey));
            }

            // The label is the packages string, then the Chinese numeral for the 1-based position
            // from numberToChinese, then ":" and the variant name.
            radioButton.setText(getString(R.string.packages) + NumberUtill.numberToChinese(i+1) + ":" + attrBeanList.get(i).getAttr_name());
            // The listener does not use its own index; it scans every button, takes the checked
            // one's index j as the index into attrBeanList, and turns the others grey.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0;j < radioButtonList.size();j++) {
                        RadioButton button = radioButtonList.get(j);
                        if (button.isChecked()) {
                            String attr_img = attrBeanList.get(j).getAttr_img();
                            if (!attr_img.startsWith("http://shop.example")) {
                                attr_img = "http://shop.example" + attr_img;
                            }
                            instance.displayImage(attr_img,goodsImage,options);
                            havaChangeTxt.setText(getString(R.string.has_changeed) + attrBeanList.get(j).getAttr_name());
                            goodsPrice.setText("￥" + attrBeanList.get(j).getGoods_price());
                            GoodsGold.setText(attrBeanList.get(j).getTtx_coin());
                            button.setTextColor(getResources().getColor(R.color.red));

                            attr_name = attrBeanList.get(j).getAttr_name();
                            goods_price = attrBeanList.get(j).getGoods_price();
                            goods_golds = attrBeanList.get(j).getTtx_coin();
                            attr_image = attrBeanList.get(j).getAttr_img();
                            goods_id = attrBeanList.get(j).getGoods_id();
                            attr_id = attrBeanList.get(j).getId();
                        } else {
                            button.setTextColor(getResources().getColor(R.color.grey));
                        }
                    }
                }
            });
        }
       // Closing the dialog drops it; the selection fields and num keep their last values until
       // the next dialog resets them.
       delete.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog.dismiss();
           }
       });
        // The count has no upper bound here.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num++;
                tvNumber.setText(""+num);
            }
        });

        ivSubtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower limit keeps the quantity at 1 or above.
                if (num <= 1) {
                    return;
                }
                num--;
                tvNumber.setText(""+num);
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 sends the selected goods and attribute ids, the count as a string, the
                // item's editor and category ids and the token to the cart request.
                if (type == 1) {
                    HttpAPIControl.newInstance().addShoppingCart(goods_id, attr_id, "" + num, mDataBean.getEditor_id(), mDataBean.getCate_id(), mToken, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // On failure the reply is only logged and the dialog stays open.
                            Log.i(TAG, "onFailure: addShoppingCart content = " + content);
                        }

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            Log.i(TAG, "onSuccess: addShoppingCart content = " + content);
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                jsonObject.getInt("code");
                                // When the reply parses as JSON, its msg is shown as a toast and
                                // the dialog closes; a reply that fails to parse only prints the
                                // exception and leaves the dialog open.
                                String msg = jsonObject.getString("msg");
                                dialog.dismiss();
                                ToastUtils.showToast(CommodityDetailsActivity.this,msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    Intent intent = new Intent(CommodityDetailsActivity.this,ConfirmOrderActivity.class);
                    ArrayList<GoodsOrderBean.DataBean> list = new ArrayList<>();
                    GoodsOrderBean.DataBean bean = new GoodsOrderBean.DataBean();
                    GoodsOrderBean.DataBean.OrderGoodsBean orderGoodsBean = new GoodsOrderBean.DataBean.OrderGoodsBean();
                    List<GoodsOrderBean.DataBean.OrderGoodsBean> orderGoodsBeen = new ArrayList<>();
                    // With no selected attribute id the button does nothing and the dialog stays
                    // open.
                    if (TextUtils.isEmpty(attr_id)) {
                        return;
                    }
                    // The order bean stores the goods, attribute and category ids as ints, so
                    // these strings are parsed here.
                    orderGoodsBean.setGoods_id(Integer.parseInt(goods_id));
                    orderGoodsBean.setAttr_id(Integer.parseInt(attr_id));
                    orderGoodsBean.setAttr_name(attr_name);
                    orderGoodsBean.setGoods_name(mDataBean.getGoods_name());
                    orderGoodsBean.setGoods_price(goods_price);
                    orderGoodsBean.setGoods_num(num);
                    orderGoodsBean.setAttr_img(attr_image);
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Worked example: num 3 and goods_price "19.9" give 59.7, formatted as
                    // "59.70"; goods_golds "5" gives 15, formatted as "15.00".
                    double price = num * Double.parseDouble(goods_price);
                    double ttx = num * Double.parseDouble(goods_golds);
                    orderGoodsBean.setGoods_amount(df.format(price));
                    orderGoodsBean.setGoods_total_ttx(df.format(ttx));
                    orderGoodsBean.setCate_id(Integer.parseInt(mDataBean.getCate_id()));
                    orderGoodsBeen.add(orderGoodsBean);
                    bean.setOrder_goods(orderGoodsBeen);
                    bean.setNickname(mDataBean.getNickname());
                    // The extra is a one-element list holding one order entry, which in turn holds
                    // one goods line, together with the item's nickname.
                    list.add(bean);
                    intent.putExtra("data",list);
                    // This flag is set to true on every order that starts from this screen.
                    intent.putExtra("isFromeGoods",true);
                    startActivity(intent);
                    // The dialog is dismissed only after the order screen has been started.
                    dialog.dismiss();
                }
             }
        });

    }
}
