/*
 * Shows a dialog for placing a pending order, either a sell order or a buy request, and fills in
 * the user's coin balance and frozen amount. show stores the price and token, prepares the
 * progress dialog, shows the dialog and then starts the balance fetch. onCreateDialog inflates the
 * layout and calls initView, whose spinner sets mType and the price field. It then wires the
 * confirm button to setPendingOrder, which checks the inputs and submits the order. When the
 * server returns code "1", the dialog closes and MyTTXActivity opens. The price and token are kept
 * in the saved state, so a dialog rebuilt by the system can refill its fields and fetch the
 * balance again.
 */
package com.android.tiantianhaokan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.UserConfigBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.ui.MyTTXActivity;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BussinessDialogFragment extends DialogFragment {
    /**
     * Lazily created single instance, shared by every getInstance caller, so mPrice, mToken and
     * mType carry over from one showing to the next until they are overwritten.
     */
    private static BussinessDialogFragment mBussinessDialogFragment = null;

    private Button mConfirm;
    private View.OnClickListener mConfirmCallback;
    private TextView mTtxNum;

    private TextView mCurrentPrice;
    private TextView mFreezeTtx;
    private TextView mBuyNubText;
    private TextView mBuyPriceText;
    private Spinner mSpinner;
    private EditText mBuyNubEdit;
    private EditText mBuyPriceEdit;
    private EditText mBussnesPasswordEdit;

    private List<String> list;
    private ArrayAdapter<String> adapter;

    /**
     * Price passed to show; it fills the current-price view and, for a sell order, the price
     * field, which is then locked.
     */
    private String mPrice;
    /**
     * Order type sent with the pending order: "1" when the spinner's first entry (sell order) is
     * selected, "2" for the second (buy request); set only by the spinner listener.
     */
    private String mType;
    private String mToken;
    private RoundProgressDialog progressDialog;

    private static final String TAG = "BussinessDialogFragment";


    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static BussinessDialogFragment getInstance() {
        if (mBussinessDialogFragment == null) {
            mBussinessDialogFragment = new BussinessDialogFragment();
        }
        return mBussinessDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置弹窗样式
        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // Recreated by the system, e.g. after a rotation: show was not called for this instance.
        if (savedInstanceState != null) {
            // A rebuilt instance has no show call, so price and token come from the saved bundle
            // and the balance fetch is started here instead.
            mPrice = savedInstanceState.getString("price");
            mToken = savedInstanceState.getString("token");
            getUserConfig();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads back when the fragment is recreated.
        outState.putString("price", mPrice);
        outState.putString("token", mToken);
    }

    /**
     * Price and token are stored before show so that initView can fill the price fields; both are
     * kept in the saved state for a recreated dialog. The progress dialog is also built before the
     * confirm button can use it. mToken is used only for the balance fetch; order submission reads
     * the stored "token" instead.
     */
    public void show(Context context, FragmentManager manager, String price, String token) {
        mPrice = price;
        mToken = token;
        progressDialog = RoundProgressDialog.createDialog(context);
        // The balance request starts after show is queued; its callback checks isAdded before
        // writing to the views.
        show(manager, "BussinessDialogFragment");
        getUserConfig();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // initView must run before the click listener is set, because mConfirm is assigned there.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 获取builder的layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_guadan, null);

        initView(view);
        // Null when the system rebuilt the dialog without calling show, so the progress dialog is
        // built here from the host activity.
        if (progressDialog == null) {
            progressDialog = RoundProgressDialog.createDialog(getActivity());
        }

        //确定回调
        mConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The progress dialog opens before validation; each early return in
                // setPendingOrder dismisses it again.
                progressDialog.show();
                setPendingOrder();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    private void setPendingOrder() {
        try {
            // Reads the token stored in shared preferences rather than mToken.
            String token = SharedPMananger.getString("token", "");
            // Quantity, price and payment password are checked in that order; the first empty
            // field shows its own toast and stops the submission.
            if (TextUtils.isEmpty(mBuyNubEdit.getText())) {
                progressDialog.dismiss();
                ToastUtils.showToast(getActivity(), "请输入数量");
                return;
            }
            if (TextUtils.isEmpty(mBuyPriceEdit.getText())) {
                progressDialog.dismiss();
                ToastUtils.showToast(getActivity(), "请输入价格");
                return;
            }

            if (TextUtils.isEmpty(mBussnesPasswordEdit.getText())) {
                progressDialog.dismiss();
                ToastUtils.showToast(getActivity(), "请输入支付密码");
                return;
            }

            String num = mBuyNubEdit.getText().toString();
            String price = mBuyPriceEdit.getText().toString();
            String pwd = mBussnesPasswordEdit.getText().toString();
            // Sends mType as the order type, with the quantity, price and password exactly as
            // typed.
            HttpAPIControl.newInstance().setPendingOrder(mType, num, price, pwd, token, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);

                    // Dismissed before parsing, so the progress dialog closes even if the body is
                    // not valid JSON.
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // Only code "1" closes this dialog and opens MyTTXActivity with type "1";
                        // the server message is toasted for any response that parses.
                        if ("1".equals(code)) {
                            dismiss();
                            Intent intent = new Intent(getActivity(), MyTTXActivity.class);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        }
                        ToastUtils.showToast(getActivity(), msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // On a network failure only the progress dialog closes; the order dialog stays
                    // open with its inputs.
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        mConfirm = view.findViewById(R.id.confirm);
        mTtxNum = view.findViewById(R.id.ttx_num);
        mCurrentPrice = view.findViewById(R.id.current_price);
        mFreezeTtx = view.findViewById(R.id.freeze_ttx);

        mBuyNubText = view.findViewById(R.id.buy_nub_text);
        mBuyPriceText = view.findViewById(R.id.buy_price_text);
        mSpinner = view.findViewById(R.id.spinner);

        mBuyNubEdit = view.findViewById(R.id.buy_nub_edit);
        mBuyPriceEdit = view.findViewById(R.id.buy_price_edit);
        mBussnesPasswordEdit = view.findViewById(R.id.bussnes_password);
        // Entry order matters: the listener maps position 0 to type "1" and position 1 to type
        // "2".
        list = new ArrayList<String>();
        list.add("卖出单");
        list.add("求购单");

        // 数据适配器
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        // 设置下拉框的样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 设置数据
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sell order: the price field is disabled and reset to mPrice. Buy request: the
                // field is enabled and cleared, so the user types a price.
                if (position == 0) {
                    mType = "1";
                    mBuyNubText.setText(getString(R.string.sell_num));
                    mBuyPriceText.setText(getString(R.string.sell_price));
                    mBuyPriceEdit.setEnabled(false);
                    mBuyPriceEdit.setText(mPrice);
                } else {
                    mType = "2";
                    mBuyNubText.setText(getString(R.string.buy_num));
                    mBuyPriceText.setText(getString(R.string.buy_price));
                    mBuyPriceEdit.setEnabled(true);
                    mBuyPriceEdit.setText("");
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both price views start with mPrice, which matches the sell-order state of position 0.
        mCurrentPrice.setText(mPrice);
        mBuyPriceEdit.setText(mPrice);
    }

    private void getUserConfig() {
        // Uses mToken, so the fetch depends on show or the saved state having set it first.
        HttpAPIControl.newInstance().getUserTtxConfig(mToken, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, "onFailure: error = " + error + "----content = " + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Type type = new TypeToken<UserConfigBean>() {
                }.getType();
                Log.e(TAG, "onSuccess getPropertyList : statusCode = " + statusCode + "---context = " + content);
                UserConfigBean userConfig = (UserConfigBean) ParseUtils.Gson2Object(content, type);
                // Only code "1" fills in the balance and the frozen amount, while the dialog is
                // still shown. Otherwise both views keep their previous text.
                if ("1".equals(userConfig.getCode()) && isAdded()) {
                    UserConfigBean.DataBean ttxUserData = userConfig.getData();
                    mTtxNum.setText(String.format(getResources().getString(R.string.have_ttx_num), ttxUserData.getTtx_coin()));
                    mFreezeTtx.setText(String.format(getResources().getString(R.string.freeze_ttx),ttxUserData.getDj_ttx_coin()));
                }
            }
        });
    }
}
