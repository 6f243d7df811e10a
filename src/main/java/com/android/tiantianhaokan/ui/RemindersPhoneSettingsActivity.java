/*
 * Lets the user bind a phone number by requesting an SMS code and submitting it with the code they
 * receive. onCreate reads the saved token, builds the views, then asks the server for the user's
 * info so an already bound number can be prefilled. Requesting a code starts a 60-second countdown
 * on the button. A background Timer posts a tick each second to a Handler, which updates the
 * button on the thread that created the activity. Submitting sends the number, the code and the
 * token, and closes the screen when the server answers with code 1.
 */
package com.android.tiantianhaokan.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.UserIndexBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒手机设置界面
 */

public class RemindersPhoneSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView mVerificationCodeText;
    private EditText mTextEdit, mVerificationCodeEdit;
    private Button mGetVerificationCode,mSecurebBindingButton;

    private static final String TAG = "RemindersPhoneSettings";
    private String mToken;

    /**
     * Seconds left in the countdown; it is reset to 60 once it reaches zero so the next request
     * starts a full count.
     */
    private int time = 60;

    /**
     * Replaced by each timedRequest call; timeCancel only stops the pair stored here.
     */
    private Timer mTimer1;
    private TimerTask mTask1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.reminders_phone_settings_layout);
        // If reading the token throws, mToken stays null and null is passed to both requests.
        try {
            mToken = SharedPMananger.getString("token",null);
        }catch (Exception e){
            e.printStackTrace();
        }
        // initView must run before getUserIndex, because its success callback writes into
        // mTextEdit.
        initView();
        getUserIndex();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextEdit = findViewById(R.id.text_edit);
        mVerificationCodeText = findViewById(R.id.verification_code_text);
        mVerificationCodeEdit = findViewById(R.id.verification_code_edit);
        mGetVerificationCode = findViewById(R.id.get_verification_code);
        mSecurebBindingButton = findViewById(R.id.secureb_binding_button);

        mGetVerificationCode.setOnClickListener(this);
        mSecurebBindingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verification_code:
                // An empty number only shows a toast; no countdown starts and no request is sent.
                if (TextUtils.isEmpty(mTextEdit.getText())){
                    ToastUtils.showToast(this,"请输入手机号");
                }else {
                    // The countdown starts before the request is sent and runs whether or not the
                    // request succeeds.
                    timedRequest();
                    HttpAPIControl.newInstance().getMMSCode(this,mTextEdit.getText().toString(),"paymobile");
                }
                break;
            case R.id.secureb_binding_button:
                if (TextUtils.isEmpty(mTextEdit.getText())){
                    ToastUtils.showToast(this,"请输入手机号");
                }else if (TextUtils.isEmpty(mVerificationCodeEdit.getText())){
                    ToastUtils.showToast(this,"请输入验证码");
                }else {
                    setPayMobile(mTextEdit.getText().toString(),mVerificationCodeEdit.getText().toString());
                }
                break;
        }
    }

    private void setPayMobile(String mobile, String code){
        try {
            HttpAPIControl.newInstance().setPayMobile(mobile, code, mToken, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.i(TAG, "setPayMobile  onFailure content = " + content);
                    ToastUtils.showToast(RemindersPhoneSettingsActivity.this,"网络异常");

                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.i(TAG, "setPayMobile  onSuccess content = " + content);
                    try {
                        // The reply must be JSON with a "msg" string and an integer "code"; a
                        // missing key throws JSONException, which is only printed, so no toast
                        // appears.
                        JSONObject jsonObject = new JSONObject(content);
                        String msg = jsonObject.getString("msg");
                        // On code 1 the activity finishes; the server message is shown as a toast
                        // in every case, success or not.
                        if (jsonObject.getInt("code") == 1){
                            finish();
                        }
                        ToastUtils.showToast(RemindersPhoneSettingsActivity.this,msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // what 1 is the tick that timedRequest sends.
            if (msg.what == 1) {
                // With time at 60, the first tick shows "59s"; after 60 ticks time is 0, the timer
                // stops and the button text and enabled state come back.
                time--;
                mGetVerificationCode.setText(time + "s");
                mGetVerificationCode.setEnabled(false);
                if (time == 0) {
                    timeCancel();
                    time = 60;
                    mGetVerificationCode.setText("获取验证码");
                    mGetVerificationCode.setEnabled(true);
                }
            }
        }
    };

    private void timedRequest() {
        mTimer1 = new Timer();
        mTask1 = new TimerTask() {
            public void run() {
                Message message = mTimeHandler.obtainMessage(1);
                mTimeHandler.sendMessage(message);
            }
        };
        // Delay 0 and period 1000 ms, so the first tick fires at once and later ones follow each
        // second.
        mTimer1.schedule(mTask1, 0, 1000);
    }

    //停止定时器任务以及将TimerTask的任务队列清空
    private void timeCancel() {
        // Cancelling the Timer drops its schedule; cancelling the task as well stops it from
        // running again.
        if (mTimer1 != null) {
            mTimer1.cancel();
        }
        if (mTask1 != null) {
            mTask1.cancel();
        }
    }

    private void getUserIndex(){
        HttpAPIControl.newInstance().getUserIndex(mToken, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i(TAG, "getUserIndex  onSuccess content = " + content);
                // The parsed bean is used without a null check.
                UserIndexBean userIndexBean = (UserIndexBean) ParseUtils.Gson2Object(content, new TypeToken<UserIndexBean>() {}.getType());
                if (userIndexBean.getCode() == 1){
                    String payMobile = userIndexBean.getData().getUserinfo().getPay_mobile();
                    // A stored value of "0" is treated like an empty one, so the field is
                    // prefilled only with a real number.
                    if (!TextUtils.isEmpty(payMobile) && !payMobile.equals("0")){
                        mTextEdit.setText(payMobile);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failure is only logged and the field stays empty for manual entry.
                Log.i(TAG, "getUserIndex  onFailure content = " + content);
            }
        });
    }
}
