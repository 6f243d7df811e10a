/*
 * Asking for a code disables the button and starts a 60-second countdown before the request goes
 * out; onFinish enables it again, and onDestroy cancels the timer so its callbacks stop touching a
 * closed screen. Confirm checks the four fields, then sends phone, code and both password entries;
 * a reply with code "1" finishes the activity, and the server's msg is shown in either case. All
 * messages go through ApplicationUtil.showToastInLogin rather than this activity.
 */
package com.android.tiantianhaokan.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets the login password with an SMS code sent to the account's phone. On success the screen
 * closes back to the login screen.
 */
public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mCode;
    private EditText mNewPassword;
    private EditText mTwoPassword;
    private Button mGetCode;

    /** 60 s wait before another code can be asked for. */
    private final CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down by integer division, so 42500 ms remaining
            // shows "42s".
            mGetCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label and unblocks the button so another code can be requested.
            mGetCode.setText("获取验证码");
            mGetCode.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_forget_password_layout);
        ((TextView) findViewById(R.id.tv_head_title)).setText("忘记密码");
        findViewById(R.id.iv_head_left).setOnClickListener(this);
        mPhone = findViewById(R.id.forget_phone);
        mCode = findViewById(R.id.forget_code);
        mNewPassword = findViewById(R.id.forget_new_password);
        mTwoPassword = findViewById(R.id.forget_two_password);
        mGetCode = findViewById(R.id.forget_get_code);
        mGetCode.setOnClickListener(this);
        findViewById(R.id.forget_confirm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.forget_get_code:
                if (TextUtils.isEmpty(mPhone.getText())) {
                    ApplicationUtil.showToastInLogin("请输入手机号");
                    return;
                }
                // The button is blocked and the countdown started before the request, so repeated
                // taps cannot ask for several codes; the countdown runs whatever the request
                // returns.
                mGetCode.setEnabled(false);
                mTimer.start();
                // "resetpwd" is passed as the code's type, and no response handler is given at
                // this call.
                HttpAPIControl.newInstance().getMMSCode(this, mPhone.getText().toString(), "resetpwd");
                break;
            case R.id.forget_confirm:
                resetPassword();
                break;
        }
    }

    /**
     * Checks phone, code, new and repeated password in that order and stops at the first empty one.
     * Whether the two entries match is left to the server.
     */
    private void resetPassword() {
        if (TextUtils.isEmpty(mPhone.getText())) {
            ApplicationUtil.showToastInLogin("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(mCode.getText())) {
            ApplicationUtil.showToastInLogin("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(mNewPassword.getText())) {
            ApplicationUtil.showToastInLogin("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(mTwoPassword.getText())) {
            ApplicationUtil.showToastInLogin("请再次输入新密码");
            return;
        }
        // Values are sent as typed, without trimming, so surrounding spaces become part of the
        // code or password.
        HttpAPIControl.newInstance().resetPassword(mPhone.getText().toString(), mCode.getText().toString(),
                mNewPassword.getText().toString(), mTwoPassword.getText().toString(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // getString turns a numeric code into text, so both 1 and "1" in the
                            // JSON count as success; the msg toast follows whether or not the
                            // screen closes.
                            if ("1".equals(jsonObject.getString("code"))) {
                                finish();
                            }
                            ApplicationUtil.showToastInLogin(jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
