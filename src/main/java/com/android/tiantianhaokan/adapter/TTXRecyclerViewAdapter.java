/*
 * Binds a list of trade orders into card rows for a list view, colouring and labelling each card
 * by the screen mode held in mTTXType and by each order's type and status. Row buttons drive the
 * order actions: uploading or viewing a payment voucher, paying, confirming with a payment
 * password, cancelling, dialling the other party, and filing or viewing complaints. Network calls
 * go through HttpAPIControl with MyAsyncHttpResponseHandler. That handler shows the shared
 * progress dialog while a request runs and, on server code "1", sends message 1 to the host
 * Handler. The voucher picker is split between the adapter and the host: the adapter starts the
 * gallery with request code 1111 and sends message 11 carrying the order id, so the host's result
 * handling can tie the picked image to that order.
 */
package com.android.tiantianhaokan.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.OderListBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.fragment.AccountInfoDialogFragment;
import com.android.tiantianhaokan.fragment.TTXBusinessFragment;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class TTXRecyclerViewAdapter extends BaseAdapter {

    private static final String TAG = "TTXRecyclerViewAdapter";

    /**
     * Backs every row and is replaced by setDate. It may be null, in which case getCount reports 0
     * and getItem returns null.
     */
    private List<OderListBean.DataBean> mCardList;
    /**
     * mType "1" shows the bottom action bar and its end divider. mTTXType "1" selects one colour
     * scheme and one side of each order, and any other value selects the other. mTTXType is
     * dereferenced directly in getView, so it must not be null.
     */
    private String mType, mTTXType;
    private Fragment mFragment;
    private Context mContext;
    /**
     * Created once in the constructor and shared by every request. onStart of each response
     * handler shows it, and success or failure dismisses it.
     */
    private RoundProgressDialog progressDialog;
    private Handler mHandler;
    private String mToken;
    /**
     * Voucher preview dialog. It is recreated each time a row with a stored certificate is bound,
     * and preview clicks use whatever instance the field holds at click time.
     */
    private Dialog dialog;
    /**
     * These views are rebound by initComplaintDialog each time a complaint dialog is inflated, and
     * are only valid for the most recently built dialog.
     */
    private TextView complainsReasons, picDes;
    private ImageView mPic_01, mPic_02, mPic_03;
    private LinearLayout picLayout;
    private HashMap<String, ImageView> imageViewHashMap = new HashMap<>();
    private FragmentManager mFragmentManager;

    public TTXRecyclerViewAdapter(Fragment fragment, List<OderListBean.DataBean> cardList,
                                  String type, String ttxType, String token, Handler handler, FragmentManager manager) {

        mFragment = fragment;
        // The context is the fragment's activity at construction time. The fragment must already
        // be attached, because this context inflates rows, reads resources and backs the progress
        // dialog.
        mContext = mFragment.getActivity();
        mCardList = cardList;
        mType = type;
        mTTXType = ttxType;
        mHandler = handler;
        mToken = token;
        mFragmentManager = manager;
        progressDialog = RoundProgressDialog.createDialog(mContext);
    }

    @Override
    public int getCount() {
        return mCardList == null ? 0 : mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList == null ? null : mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an order when setDate changes the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the holder stored as the view's tag. For that reason every
        // visibility and listener below is set in both branches, so a reused row never keeps the
        // state of the order it showed before.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.card_view_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OderListBean.DataBean cardBean = mCardList.get(position);
        String orderType = cardBean.getOrder_type();

        if ("1".equals(mType)) {
            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.mLineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mLinearLayout.setVisibility(View.GONE);
            viewHolder.mLineView.setVisibility(View.GONE);
        }

        // Mode "1" colours the whole header: yellow when the order type is "1", green otherwise,
        // with a white title and icon and no left strip. Any other mode keeps a white header and
        // colours the left strip instead, yellow for order type "2" and green otherwise. The
        // yellow case is therefore tied to a different order type in each mode.
        if (mTTXType.equals("1")) {
            if (orderType.equals("1")) {
                viewHolder.mCardHeadLayout.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_yellow));
                viewHolder.mExchangeStatus.setBackground(mContext.getDrawable(R.drawable.shape_ttx_storke_yellow));
                viewHolder.mLine.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_yellow));
            } else {
                viewHolder.mCardHeadLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                viewHolder.mExchangeStatus.setBackground(mContext.getDrawable(R.drawable.shape_ttx_storke_green));
                viewHolder.mLine.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            }
            viewHolder.mOutorinName.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.mImg.setImageDrawable(mContext.getDrawable(R.drawable.ic_complain_white));
            viewHolder.mLeftImg.setVisibility(View.GONE);
        } else {
            viewHolder.mCardHeadLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.mOutorinName.setTextColor(mContext.getResources().getColor(android.R.color.black));
            viewHolder.mImg.setImageDrawable(mContext.getDrawable(R.drawable.ic_complain_red));
            viewHolder.mLeftImg.setVisibility(View.VISIBLE);
            if (orderType.equals("2")) {
                viewHolder.mLeftImg.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_yellow));
                viewHolder.mExchangeStatus.setBackground(mContext.getDrawable(R.drawable.shape_ttx_storke_yellow));
                viewHolder.mLine.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_yellow));
            } else {
                viewHolder.mLeftImg.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                viewHolder.mExchangeStatus.setBackground(mContext.getDrawable(R.drawable.shape_ttx_storke_green));
                viewHolder.mLine.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            }
        }

        // Looks for the first complaint filed by someone other than this side's user. Example: in
        // mode "1" with order user_id "7" and complaints from "7" and "9", the second complaint
        // matches, and the button opens that complaint. If every complaint is by "7", flag stays
        // false and the button is hidden. A null user id on the order would throw here.
        List<OderListBean.DataBean.CompBean> comp = cardBean.getComp();
        if (comp != null && comp.size() > 0) {
            boolean flag = false;
            for (int i = 0; i < comp.size(); i++) {
                final OderListBean.DataBean.CompBean compBean = comp.get(i);
                //查找由另一方用户提交的申诉记录
                String userId = mTTXType.equals("1") ? cardBean.getUser_id() : cardBean.getDeal_user_id();
                if (!userId.equals(compBean.getUser_id())) {
                    viewHolder.mHasComplaintBtn.setVisibility(View.VISIBLE);
                    viewHolder.mHasComplaintBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showComplaintDesDialog(compBean);
                        }
                    });
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                viewHolder.mHasComplaintBtn.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mHasComplaintBtn.setVisibility(View.GONE);
        }

        // The profile shown is the order's user_id for order type "1" and deal_user_id otherwise.
        // Whether this button is visible at all is decided further down.
        viewHolder.mShowSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = ("1".equals(cardBean.getOrder_type())) ? cardBean.getUser_id() : cardBean.getDeal_user_id();
                AccountInfoDialogFragment.getInstance().show(mFragmentManager, id, mToken);
            }
        });

        if (orderType.equals("1")) {
            viewHolder.mOutorinName.setText(mContext.getResources().getString(R.string.out_bill));
        } else {
            viewHolder.mOutorinName.setText(mContext.getResources().getString(R.string.in_bill));
        }

        // An empty username shows the "nothing" text; otherwise the row shows the order's uuid.
        if (TextUtils.isEmpty(cardBean.getUsername())) {
            viewHolder.mBuyerName.setText(mContext.getString(R.string.nothing));
        } else {
            viewHolder.mBuyerName.setText(cardBean.getUuid());
        }

        // Whatever label the branch above chose, the row ends up showing the server-supplied order
        // type text.
        viewHolder.mOutorinName.setText(cardBean.getOrder_type_text());
        // The bill number and both prices are placed into the format patterns from the string
        // resources.
        viewHolder.mBillName.setText(String.format(mContext.getResources().getString(R.string.bill), cardBean.getT_order_sn()));
        viewHolder.mAmount.setText(cardBean.getT_num());
        viewHolder.mTradingVolume.setText(String.format(mContext.getResources().getString(R.string.price), cardBean.getT_amount()));
        viewHolder.mExchangeDate.setText(cardBean.getCreatetime_text());
        viewHolder.mBusinessPrice.setText(String.format(mContext.getResources().getString(R.string.price), cardBean.getT_price()));

        // No certificate on the order puts the row in upload mode, with the upload icon and a blue
        // prompt. If SharedPMananger holds a voucher path keyed by this order's id, that image is
        // loaded over the icon, with the media host prefix added to the stored path.
        if (TextUtils.isEmpty(cardBean.getCertificates())) {
            // A load still pending for the order this row showed before is cancelled first.
            Glide.with(mContext).clear(viewHolder.mUploadAccountImg);
            viewHolder.mUploadAccountImg.setImageDrawable(mContext.getDrawable(R.drawable.ic_upload_voucher));
            viewHolder.mUploadAccountName.setTextColor(mContext.getResources().getColor(R.color.blue));
            viewHolder.mUploadAccountName.setText(mContext.getResources().getString(R.string.load_payment_voucher));
            try {
                String voucherUrl = SharedPMananger.getString(cardBean.getId(), "");
                if (!TextUtils.isEmpty(voucherUrl)) {
                    Glide.with(mContext)
                            .load("http://media.example" + voucherUrl)
                            .placeholder(R.drawable.ic_pay_voucher)
                            .error(R.drawable.ic_pay_voucher)
                            .into(viewHolder.mUploadAccountImg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping in upload mode opens the gallery through the fragment, so the result arrives
            // in the fragment's onActivityResult under code 1111.
            viewHolder.mUploadAccountImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_PICK);
                    //调用Gallery显示所有图片
                    i.setType("image/*");
                    mFragment.startActivityForResult(i, 1111);

                    // Message 11 carries the order id to the host Handler, telling it which order
                    // the picked image belongs to.
                    Message message = new Message();
                    message.obj = cardBean.getId();
                    message.what = 11;
                    mHandler.sendMessage(message);
                }
            });
        } else {
            // The certificate path is made absolute by adding the media host prefix, and the
            // result is written back into the bean. The startsWith check keeps repeated binds from
            // prefixing twice: a path "/a.png" gains the prefix on the first bind and is left
            // unchanged on every later bind.
            if (cardBean.getCertificates_text() != null && !(cardBean.getCertificates_text().startsWith("http://media.example"))) {
                cardBean.setCertificates_text("http://media.example" + cardBean.getCertificates_text());
            }
            Glide.with(mContext)
                    .load(cardBean.getCertificates_text())
                    .placeholder(R.drawable.ic_pay_voucher)
                    .error(R.drawable.ic_pay_voucher)
                    .into(viewHolder.mUploadAccountImg);
            viewHolder.mUploadAccountName.setTextColor(mContext.getResources().getColor(R.color.grey));
            viewHolder.mUploadAccountName.setText(mContext.getResources().getString(R.string.payment_voucher));
            // A fresh preview dialog is created on each bind of a row that has a certificate.
            dialog = new Dialog(mContext, R.style.AlertDialog_AppCompat_Light);
            viewHolder.mUploadAccountImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview is a full-width image with 20px padding inside the shared
                    // dialog. Tapping the image closes the dialog.
                    ImageView imageView = new ImageView(mContext);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setPadding(20, 20, 20, 20);
                    dialog.setContentView(imageView);
                    // The same normalisation runs again at click time in case the bean was
                    // replaced since the row was bound.
                    if (cardBean.getCertificates_text() != null && !(cardBean.getCertificates_text().startsWith("http://media.example"))) {
                        cardBean.setCertificates_text("http://media.example" + cardBean.getCertificates_text());
                    }
                    Glide.with(mContext)
                            .load(cardBean.getCertificates_text())
                            .placeholder(R.drawable.ic_pay_voucher)
                            .error(R.drawable.ic_pay_voucher)
                            .into(imageView);
                    dialog.show();
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        viewHolder.mExchangeStatus.setText(cardBean.getStatus_text());
        // Both buttons start hidden here. The account-info panel and the show-seller button are
        // then shown only for the status and order-type pairs checked below.
        viewHolder.mShowSeller.setVisibility(View.GONE);
        //状态4，或状态3且订单类型与交易类型对应时，显示账号信息
        if ("4".equals(cardBean.getStatus())) {
            viewHolder.mAccountInfo.setVisibility(View.VISIBLE);
        } else if ("3".equals(cardBean.getStatus())) {
            // Example: in mode "1" with status "3", order type "2" shows the panel and order type
            // "1" hides it. A mode other than "1" or "2" hides it at status "3".
            if (mTTXType.equals("1") && "2".equals(cardBean.getOrder_type())) {
                viewHolder.mAccountInfo.setVisibility(View.VISIBLE);
            } else if (mTTXType.equals("2") && "1".equals(cardBean.getOrder_type())) {
                viewHolder.mAccountInfo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mAccountInfo.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mAccountInfo.setVisibility(View.GONE);
        }
        // Order type "1" labels the other party as the buyer, and any other type labels them as
        // the seller.
        if ("1".equals(cardBean.getOrder_type())) {
            viewHolder.mUserType.setText(mContext.getString(R.string.buyer));
        } else {
            viewHolder.mUserType.setText(mContext.getString(R.string.seller));
        }

        // The show-seller button appears only at status "3" on the order type opposite to the
        // mode's own: type "1" in mode "2", and type "2" in any other mode.
        if (mTTXType.equals("2")) {
            if ("1".equals(cardBean.getOrder_type()) && "3".equals(cardBean.getStatus())) {
                viewHolder.mShowSeller.setVisibility(View.VISIBLE);
            }
        } else {
            if ("2".equals(cardBean.getOrder_type()) && "3".equals(cardBean.getStatus())) {
                viewHolder.mShowSeller.setVisibility(View.VISIBLE);
            }
        }

        // The status button acts in two cases. At status "4" on the mode's own order type (type
        // "1" in mode "1", type "2" otherwise), it asks for the payment password. At status "3" on
        // the other type, it sends payRequest with the stored voucher path; that path is an empty
        // string if none is stored and null if reading it threw. Every other combination does
        // nothing.
        viewHolder.mExchangeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTTXType.equals("1")) {
                    if ("1".equals(cardBean.getOrder_type()) && "4".equals(cardBean.getStatus())) {
                        passWordDialog(cardBean.getId());
                    }
                    if ("2".equals(cardBean.getOrder_type()) && "3".equals(cardBean.getStatus())) {
                        String voucherUrl = null;
                        try {
                            voucherUrl = SharedPMananger.getString(cardBean.getId(), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HttpAPIControl.newInstance().payRequest(cardBean.getId(), voucherUrl, mToken, new MyAsyncHttpResponseHandler());

                    }
                } else {
                    if ("2".equals(cardBean.getOrder_type()) && "4".equals(cardBean.getStatus())) {
                        passWordDialog(cardBean.getId());
                    }

                    if ("1".equals(cardBean.getOrder_type()) && "3".equals(cardBean.getStatus())) {
                        String voucherUrl = null;
                        try {
                            voucherUrl = SharedPMananger.getString(cardBean.getId(), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HttpAPIControl.newInstance().payRequest(cardBean.getId(), voucherUrl, mToken, new MyAsyncHttpResponseHandler());
                    }
                }
            }
        });

        // Cancel is offered only when the server marks the order cancellable with "1".
        if ("1".equals(cardBean.getIs_cancel())) {
            viewHolder.mCacel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mCacel.setVisibility(View.GONE);
        }

        // Complaining is offered when the order allows complaints and this user has not already
        // complained, that is, user_complaint is not "1".
        if ("1".equals(cardBean.getIs_complaint())) {
            if ("1".equals(cardBean.getUser_complaint())) {
                viewHolder.mComplaintBtn.setVisibility(View.GONE);
            } else {
                viewHolder.mComplaintBtn.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.mComplaintBtn.setVisibility(View.GONE);
        }

        if ("1".equals(cardBean.getIs_urge())) {
            viewHolder.mUrgeBtn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mUrgeBtn.setVisibility(View.GONE);
        }

        viewHolder.mUrgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the order's mobile number filled in; the user
                // still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cardBean.getMobile()));
                mContext.startActivity(intent);
            }
        });

        viewHolder.mComplaintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complaint targets the other party: deal_user_id in mode "1", user_id
                // otherwise. The cast means the adapter only works when the host fragment is a
                // TTXBusinessFragment.
                String userId = ("1".equals(mTTXType)) ? cardBean.getDeal_user_id() : cardBean.getUser_id();
                ((TTXBusinessFragment) mFragment).showComplaintDialog(cardBean.getId(), userId);
            }
        });

        viewHolder.mCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HttpAPIControl.newInstance().cancelTtxOrder(cardBean.getId(), mToken,
                            new MyAsyncHttpResponseHandler());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    /**
     * A single handler type serves pay, cancel and password-confirm requests. Every success parses
     * the body as an OderListBean and toasts the server message. Only code "1" sends message 1 to
     * the host Handler.
     */
    public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            Log.i(TAG, "onSuccess: content = " + content);
            progressDialog.dismiss();
            Type typeOfSrc = new TypeToken<OderListBean>() {
            }.getType();
            Log.e(TAG, "onSuccess: statusCode = " + statusCode + "---context = " + content);
            OderListBean oderListBean = (OderListBean) ParseUtils.Gson2Object(content, typeOfSrc);
            String msg = oderListBean.getMsg();
            if ("1".equals(oderListBean.getCode())) {
                mHandler.sendEmptyMessage(1);
            }
            ToastUtils.showToast(mContext, msg);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            Log.e(TAG, "onFailure: error = " + error + "---context = " + content);
            progressDialog.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
            progressDialog.show();
        }
    }

    /**
     * Caches the card's child views once per inflated row so getView does not repeat the lookups
     * when a row is recycled.
     */
    static class ViewHolder {
        private RelativeLayout mCardHeadLayout;
        private View mLeftImg;
        private View mLineView;
        private TextView mOutorinName, mBillName, mBuyerName, mAmount, mTradingVolume,
                mExchangeDate, mUploadAccountName, mExchangeStatus, mCacel, mUserType,
                mComplaintBtn, mUrgeBtn, mBusinessPrice, mShowSeller, mHasComplaintBtn;
        private ImageView mUploadAccountImg;
        private ImageView mImg;
        private LinearLayout mLinearLayout;
        private LinearLayout mAccountInfo;
        private View mLine;

        public ViewHolder(View itemView) {
            mCardHeadLayout = itemView.findViewById(R.id.card_head_layout);
            mOutorinName = itemView.findViewById(R.id.outorin_name);
            mBillName = itemView.findViewById(R.id.bill_name);
            mImg = itemView.findViewById(R.id.img);
            mBuyerName = itemView.findViewById(R.id.buyer_name);
            mAmount = itemView.findViewById(R.id.amount);
            mTradingVolume = itemView.findViewById(R.id.trading_volume);
            mExchangeDate = itemView.findViewById(R.id.exchange_date);
            mUploadAccountImg = itemView.findViewById(R.id.upload_account_img);
            mUploadAccountName = itemView.findViewById(R.id.upload_account_name);
            mExchangeStatus = itemView.findViewById(R.id.exchange_status);
            mLeftImg = itemView.findViewById(R.id.left_img);
            mCacel = itemView.findViewById(R.id.cacel);
            mAccountInfo = itemView.findViewById(R.id.account_info);
            mUserType = itemView.findViewById(R.id.user_type);
            mBusinessPrice = itemView.findViewById(R.id.business_price);
            mUrgeBtn = itemView.findViewById(R.id.urge_btn);
            mComplaintBtn = itemView.findViewById(R.id.complaint_btn);
            mShowSeller = itemView.findViewById(R.id.show_seller);
            mLineView = itemView.findViewById(R.id.line_end);
            mLinearLayout = itemView.findViewById(R.id.linear_layout);
            mLine = itemView.findViewById(R.id.line);
            mHasComplaintBtn = itemView.findViewById(R.id.has_complaint_btn);
        }
    }

    /**
     * Replaces the list reference held by the adapter and redraws every visible row from it.
     */
    public void setDate(List<OderListBean.DataBean> cardBeanList) {
        this.mCardList = cardBeanList;
        notifyDataSetChanged();
    }

    // 弹出密码框
    public void passWordDialog(String oderId) {
        final PayPassDialog mPasswordDialog = new PayPassDialog(mContext);
        TextView mTvForget = mPasswordDialog.getPayViewPass().getRootView().findViewById(R.id.tv_forget);
        if (mTvForget != null) {
            mTvForget.setVisibility(View.GONE);
        }
        mPasswordDialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                // 对于用户输入的密码进行处理
                HttpAPIControl.newInstance().CurrencyRequest(oderId, passContent, mToken, new MyAsyncHttpResponseHandler());
                mPasswordDialog.dismiss();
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
     * Inflates a fresh complaint layout on each call. initComplaintDialog must run before the
     * fields are used so they point at this layout's views. The complaint text is shown, and up to
     * three attachments are loaded into the three image slots by index; attachments past the third
     * have no case and are not shown. With no attachments, the picture caption and row are hidden.
     */
    private void showComplaintDesDialog(OderListBean.DataBean.CompBean compBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.show_complaint_layout, null);
        initComplaintDialog(v);
        complainsReasons.setText(compBean.getContent());
        if (compBean.getFile() != null && compBean.getFile().size() > 0) {
            for (int i = 0; i < compBean.getFile().size(); i++) {
                String file = compBean.getFile().get(i);
                //相对路径补全为完整地址
                if (!(file.startsWith("http://media.example"))) {
                    file = "http://media.example" + file;
                }
                switch (i) {
                    case 0:
                        Log.i(TAG, "showComplaintDesDialog: 0");
                        Glide.with(mContext)
                                .load(file)
                                .placeholder(R.drawable.ic_pay_voucher)
                                .error(R.drawable.ic_pay_voucher)
                                .into(mPic_01);
                        break;
                    case 1:
                        Log.i(TAG, "showComplaintDesDialog: 1");
                        Glide.with(mContext)
                                .load(file)
                                .placeholder(R.drawable.ic_pay_voucher)
                                .error(R.drawable.ic_pay_voucher)
                                .into(mPic_02);
                        break;
                    case 2:
                        Log.i(TAG, "showComplaintDesDialog: 2");
                        Glide.with(mContext)
                                .load(file)
                                .placeholder(R.drawable.ic_pay_voucher)
                                .error(R.drawable.ic_pay_voucher)
                                .into(mPic_03);
                        break;
                }
            }
        } else {
            picDes.setVisibility(View.GONE);
            picLayout.setVisibility(View.GONE);
        }
        builder.setView(v);
        builder.show();
    }

    /**
     * Points the dialog fields at the views of the layout just inflated. Each call replaces the
     * references from any earlier dialog.
     */
    private void initComplaintDialog(View v) {
        complainsReasons = v.findViewById(R.id.complaint_reasons);
        picDes = v.findViewById(R.id.pic_des);
        picLayout = v.findViewById(R.id.pic_layout);
        mPic_01 = v.findViewById(R.id.pic_iv_01);
        mPic_02 = v.findViewById(R.id.pic_iv_02);
        mPic_03 = v.findViewById(R.id.pic_iv_03);
    }
}
