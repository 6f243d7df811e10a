/*
 * Dialog for sending coins to a wallet address, kept as one shared instance that getInstance
 * returns. showFragment stores the caller's token and handler, shows the dialog, and starts a
 * request whose reply fills the held and frozen balance lines. Confirm checks the address, amount
 * and payment password, then posts the transfer using the token stored in SharedPMananger rather
 * than the one passed in. On code "1" the dialog closes and message 1 goes to the caller's
 * handler.
 */
package com.android.tiantianhaokan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.UserConfigBean;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferAccountsDialogFragment extends DialogFragment{
    /**
     * Static, so getInstance hands back the same object each time and the token and handler from
     * the latest showFragment replace earlier ones.
     */
    private static TransferAccountsDialogFragment mTransferAccountsDialogFragment;
    private Button mConfirm;
    private TextView mTtxNum,mFreezeTtx;
    private EditText mTTXEdit,mAddressEdit,mBussnesPasswordEdit;
    private String mToken;
    private Handler mHandler;

    public static TransferAccountsDialogFragment getInstance(){
        if(mTransferAccountsDialogFragment==null){
            mTransferAccountsDialogFragment = new TransferAccountsDialogFragment();
        }
        return mTransferAccountsDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; uses the framework's Holo light minimum-width dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    public void showFragment(FragmentManager mFragmentManager, String token, Handler handler) {
        mToken = token;
        mHandler = handler;
        // show only schedules the fragment transaction, and getUserConfig is asynchronous, so its
        // callback writes the views only while the fragment is added.
        this.show(mFragmentManager, "TransferAccountsDialogFragment");
        getUserConfig();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_transfer_accounts, null);
        // initView must run first because it assigns mConfirm.
        initView(view);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferAccounts();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /**
     * Fields are checked in order (address, amount, password), and the first empty one shows its
     * toast and stops before any request.
     */
    private void transferAccounts() {
        try {
            String token = SharedPMananger.getString("token", "");
            if (TextUtils.isEmpty(mAddressEdit.getText())) {
                ToastUtils.showToast(getContext(), "请输入钱包地址");
                return;
            }
            if (TextUtils.isEmpty(mTTXEdit.getText())) {
                ToastUtils.showToast(getContext(), "请输入ttx数量");
                return;
            }
            if (TextUtils.isEmpty(mBussnesPasswordEdit.getText())) {
                ToastUtils.showToast(getContext(), "请输入支付密码");
                return;
            }
            String address = mAddressEdit.getText().toString();
            String num = mTTXEdit.getText().toString();
            String pw = mBussnesPasswordEdit.getText().toString();
            HttpAPIControl.newInstance().setTransferAccounts(address, num, pw, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Read as a string, so a numeric code such as 1 in the JSON still compares
                        // equal to "1".
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if ("1".equals(code)) {
                            dismiss();
                            // Message 1 goes to the caller's handler. A dialog the system
                            // recreated was never given one.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                        // The server message is shown whether or not the transfer succeeded.
                        ToastUtils.showToast(getContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView(View view) {
        mConfirm = view.findViewById(R.id.confirm);
        mTtxNum = view.findViewById(R.id.ttx_num);
        mFreezeTtx = view.findViewById(R.id.freeze_ttx);
        mTTXEdit = view.findViewById(R.id.transfer_accounts_ttx_edit);
        mAddressEdit = view.findViewById(R.id.finance_address_edit);
        mBussnesPasswordEdit = view.findViewById(R.id.transaction_password_edt);
    }

    private void getUserConfig(){
        HttpAPIControl.newInstance().getUserTtxConfig(mToken,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Type type = new TypeToken<UserConfigBean>() {
                }.getType();
                // Parsed into UserConfigBean; the balances come from its data object.
                UserConfigBean userConfigBean = (UserConfigBean) ParseUtils.Gson2Object(content, type);
                String code = userConfigBean.getCode();
                // The reply can arrive after the dialog is gone, so views and resources are
                // touched only while the fragment is added.
                if ("1".equals(code) && isAdded()) {
                    UserConfigBean.DataBean data = userConfigBean.getData();
                    // Each balance is formatted into its string resource, the held amount from
                    // getTtx_coin and the frozen amount from getDj_ttx_coin.
                    mTtxNum.setText(String.format(getResources().getString(R.string.have_ttx_num),data.getTtx_coin()));
                    mFreezeTtx.setText(String.format(getResources().getString(R.string.freeze_ttx),data.getDj_ttx_coin()));
                }
            }
        });

    }

}
