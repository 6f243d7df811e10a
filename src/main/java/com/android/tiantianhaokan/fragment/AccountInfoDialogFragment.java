/*
 * show(manager, dealUserId, token) stores the ids and then shows the dialog; onCreateDialog builds
 * the view and starts the account request, whose reply fills the three text views. getInstance
 * hands out one shared instance held in a static field, so the ids from the latest show call are
 * the ones requested. The request runs each time onCreateDialog runs, so the values are fetched
 * anew whenever the dialog is built again.
 */
package com.android.tiantianhaokan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.BankOrZhifubaoBean;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Shows the payment account (name, account, bank) of the other party of a TTX order.
 */
public class AccountInfoDialogFragment extends DialogFragment {
    /**
     * Created on the first getInstance call and never reset in this class, so later calls return
     * the same fragment.
     */
    private static AccountInfoDialogFragment mAccountInfoDialogFragment;
    private String mDealUserId;
    private String mToken;
    private TextView mName, mAccount, mBank;

    public static AccountInfoDialogFragment getInstance() {
        if (mAccountInfoDialogFragment == null) {
            mAccountInfoDialogFragment = new AccountInfoDialogFragment();
        }
        return mAccountInfoDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    /**
     * The ids must be stored before show, because onCreateDialog reads them when it sends the
     * request.
     */
    public void show(FragmentManager manager, String dealUserId, String token) {
        mDealUserId = dealUserId;
        mToken = token;
        show(manager, "AccountInfoDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null root because the AlertDialog hosts it; the three text views are
        // kept in fields so the response handler can fill them later.
        View view = getActivity().getLayoutInflater().inflate(R.layout.account_info_dialog_layout, null);
        mName = view.findViewById(R.id.account_info_name);
        mAccount = view.findViewById(R.id.account_info_account);
        mBank = view.findViewById(R.id.account_info_bank);
        view.findViewById(R.id.account_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setView(view);
        // The request starts before the dialog is returned, but the views already exist, so the
        // reply can write to them whenever it arrives.
        getAccountInfo();
        return builder.create();
    }

    private void getAccountInfo() {
        HttpAPIControl.newInstance().getAccountInfo(mDealUserId, mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                BankOrZhifubaoBean bean = (BankOrZhifubaoBean) ParseUtils.Gson2Object(content,
                        new TypeToken<BankOrZhifubaoBean>() {
                        }.getType());
                // Stops on a null bean, and when the fragment is no longer attached, since
                // getActivity() would then be null for the toast.
                if (bean == null || !isAdded()) {
                    return;
                }
                // Code "1" marks success; any other code, or a success with no data, shows the
                // server's msg instead.
                if ("1".equals(bean.getCode()) && bean.getData() != null) {
                    BankOrZhifubaoBean.DataBean data = bean.getData();
                    mName.setText(data.getPay_name());
                    mAccount.setText(data.getPay_account());
                    mBank.setText(data.getPay_bank());
                } else {
                    ToastUtils.showToast(getActivity(), bean.getMsg());
                }
            }
        });
    }
}
