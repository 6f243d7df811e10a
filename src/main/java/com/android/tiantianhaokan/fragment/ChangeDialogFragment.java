/*
 * Edits either the user's nickname or the phone number, depending on the isName flag that
 * showFragment stores before the dialog is built. onCreateDialog inflates the layout, and initView
 * sets the labels and hides the verification-code row in name mode. onClick checks the inputs and
 * hands off to changeName or changePhone, which post the change to the server with the stored
 * token. On success code 1, the value the server returns is saved in SharedPMananger and the
 * caller's Handler gets message 1 (name) or 2 (phone). Requesting a code starts a one-second Timer
 * whose ticks, relayed through mTimeHandler, count down 60 seconds on the button.
 */
package com.android.tiantianhaokan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.UserBean;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "ChangeDialogFragment";
    private TextView changeType,type;
    private EditText changeContent;
    private Button cacal, sure;
    /**
     * Set by showFragment: true edits the nickname, and false edits the phone number and shows the
     * code row.
     */
    private boolean isName;
    private String mToken;
    /**
     * Shared instance handed out by getInstance; once created it is reused for every later call.
     */
    private static ChangeDialogFragment mChangeDialogFragment;
    /**
     * Caller's handler; it receives what 1 after a nickname change and what 2 after a phone
     * change.
     */
    private Handler mHandler;
    private LinearLayout verification;
    private EditText verificationCode;
    private Button getVerificationCode;
    private Timer mTimer1;
    private TimerTask mTask1;
    /**
     * Seconds left on the code button; it counts down from 60 and is set back to 60 when it
     * reaches zero.
     */
    private int time =60;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so values
     * from an earlier showFragment remain until the next showFragment overwrites them.
     */
    public static ChangeDialogFragment getInstance() {
        if (mChangeDialogFragment == null) {
            mChangeDialogFragment = new ChangeDialogFragment();
        }
        return mChangeDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    /**
     * Use this instead of a bare show. It stores the token, mode and handler first, because
     * initView reads isName while the dialog is built, and the network callbacks later read mToken
     * and mHandler.
     */
    public void showFragment(FragmentManager fragmentManager, String token, Boolean isName, Handler mHandler) {
        mToken = token;
        this.isName = isName;
        this.mHandler = mHandler;
        show(fragmentManager, "ChangeDialogFragment");
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The layout is inflated here as the AlertDialog's custom view rather than in
        // onCreateView, so all the widgets are looked up on this view.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.change_dialog_fragment_layout, null);
        initView(contentView);
        builder.setView(contentView);
        return builder.create();
    }

    private void initView(View view) {
        changeType =  view.findViewById(R.id.change_type);
        type =  view.findViewById(R.id.type);
        changeContent =  view.findViewById(R.id.change_content);
        cacal = view.findViewById(R.id.cacal);
        sure = view.findViewById(R.id.sure);
        verification = view.findViewById(R.id.verification);
        verificationCode = view.findViewById(R.id.verification_code);
        getVerificationCode = view.findViewById(R.id.get_verification_code);
        // The mode sets both labels and whether the verification row is visible; in name mode only
        // changeContent is used.
        if (isName) {
            changeType.setText(getString(R.string.change_name));
            type.setText(getString(R.string.name));
            verification.setVisibility(View.GONE);
        } else {
            changeType.setText(getString(R.string.change_phone));
            type.setText(getString(R.string.phone));
            verification.setVisibility(View.VISIBLE);

        }
        cacal.setOnClickListener(this);
        sure.setOnClickListener(this);
        getVerificationCode.setOnClickListener(this);
    }
    /**
     * Each tick posts message 1 to mTimeHandler instead of touching the button directly, because
     * TimerTask.run executes on the Timer's own thread.
     */
    private void timedRequest() {
        mTimer1 = new Timer();
        mTask1 = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimeHandler.obtainMessage(1);
                mTimeHandler.sendMessage(message);
            }
        };
        // There is no initial delay and the period is one second, so the button shows 59s at once
        // and the countdown ends on the sixtieth tick.
        mTimer1.schedule(mTask1, 0, 1000);
    }
    /**
     * Skips any field that is still null, so onDestroy can call it even if no code was ever
     * requested.
     */
    private void timeCancel() {
        if (mTimer1 != null) {
            mTimer1.cancel();
        }
        if (mTask1 != null) {
            mTask1.cancel();
        }
    }
    private Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: on the first tick time goes from 60 to 59, and the button reads 59s
                    // and is disabled. On the sixtieth tick time is 0, so the timer stops, time
                    // returns to 60, and the button gets its label back and is enabled again.
                    time--;
                    getVerificationCode.setText(time+"s");
                    getVerificationCode.setEnabled(false);
                    if (time == 0) {
                        timeCancel();
                        time =60;
                        getVerificationCode.setText("获取验证码");
                        getVerificationCode.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no more ticks are posted once the fragment is destroyed.
        timeCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cacal:
                dismiss();
                break;
            case R.id.get_verification_code://获取验证码
                // A phone number is required. The countdown starts before getMMSCode is called
                // with the typed number and the fixed value changemobile.
                if (TextUtils.isEmpty(changeContent.getText())) {
                    ToastUtils.showToast(getActivity(), "请输入手机号");
                    return;
                }
                timedRequest();
                HttpAPIControl.newInstance().getMMSCode(getActivity(), changeContent.getText().toString(), "changemobile");
                break;
            case R.id.sure:
                // Name mode needs only a non-empty nickname. Phone mode needs the number and then
                // the code, checked in that order; the first missing one shows a toast and returns
                // without a request.
                if (isName) {
                    if (TextUtils.isEmpty(changeContent.getText())) {
                        ToastUtils.showToast(getActivity(), "请输入昵称");
                        return;
                    }
                    changeName();
                } else {
                    if (TextUtils.isEmpty(changeContent.getText())) {
                        ToastUtils.showToast(getActivity(), "请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(verificationCode.getText())) {
                        ToastUtils.showToast(getActivity(), "请输入验证码");
                        return;
                    }
                    changePhone();
                }
                break;
        }

    }

    private void changeName() {
        // Only the nickname slot is filled and the other fields are passed as null. The response
        // is parsed as a UserBean, and code 1 counts as success.
        HttpAPIControl.newInstance().changeUserInfo(null, null, changeContent.getText().toString(), null, mToken, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.i(TAG, "onSuccess: content = " + content);
                Type type = new TypeToken<UserBean>() {
                }.getType();
                Log.e(TAG, "onSuccess: statusCode = " + statusCode + "---context = " + content);
                UserBean msgBean = (UserBean) ParseUtils.Gson2Object(content, type);
                String msg = msgBean.getMsg();
                // On code 1 it stores the nickname from the server's user info, not the typed
                // text, and notifies the caller. Any other code only shows the server's message.
                // The dialog closes in both cases.
                if (msgBean.getCode() == 1) {
                    SharedPMananger.putString("nickname", msgBean.getData().getUserinfo().getNickname());
                    mHandler.sendEmptyMessage(1);
                }
                ToastUtils.showToast(getActivity(), msg);
                dismiss();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failed request is only logged, and the dialog stays open with the input
                // intact.
                Log.e(TAG, "onFailure: error" + error);
            }
        });
    }

    private void changePhone() {
        // Sends the new number, the entered code and the token in a single request.
        HttpAPIControl.newInstance().changePhone(changeContent.getText().toString(), verificationCode.getText().toString(), mToken, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.i(TAG, "onSuccess: content = " + content);
                Type type = new TypeToken<UserBean>() {
                }.getType();
                Log.e(TAG, "onSuccess: statusCode = " + statusCode + "---context = " + content);
                UserBean msgBean = (UserBean) ParseUtils.Gson2Object(content, type);
                String msg = msgBean.getMsg();
                // Works like changeName, except that it stores the mobile number from the returned
                // user info and sends 2 to the caller's handler.
                if (msgBean.getCode() == 1) {
                    SharedPMananger.putString("phone", msgBean.getData().getUserinfo().getMobile());
                    mHandler.sendEmptyMessage(2);
                }
                ToastUtils.showToast(getActivity(), msg);
                dismiss();
            }
        });
    }

}
