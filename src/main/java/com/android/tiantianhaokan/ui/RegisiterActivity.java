/*
 * Handles account registration with a phone number, password, SMS code and an optional pcode. The
 * get-code button starts a 60-second countdown and requests an SMS of type "register". The
 * countdown is a Timer whose task posts messages to a main-thread Handler that updates the button.
 * The register button checks the required fields, posts them, and returns to PassWordLoginActivity
 * when the result code is "1". The pcode row is shown or hidden from the pcode_off value in the
 * config cached under "MJKJ_CONFIG_LIST". When the cache is empty the config is fetched, cached as
 * a re-serialised ConfigBean, and then applied.
 */
package com.android.tiantianhaokan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.AccountBean;
import com.android.tiantianhaokan.bean.ConfigBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegisiterActivity extends Activity {

    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    private EditText mRegisterEdit;
    private ImageView mDelTextView;
    private Button mGetregisterView;
    private Button mRegisiterButton;
    private TextView mPasswordButton;
    private TextView mBackLoginText;
    private TextView mPrivacyPolicyText;
    /**
     * A new Timer and TimerTask are created for each countdown and cancelled together by
     * timeCancel.
     */
    private Timer mTimer1;
    private TimerTask mTask1;

    // 口令
    private LinearLayout mPcodeLayout;
    /**
     * Shown or hidden by initPCodeLayout; an empty pcode is still sent when the row is hidden.
     */
    private EditText mPcodeEd;
    private View mPcodeLine;

    // 计时
    private int time = 60;
    /**
     * TimerTask runs on the timer's thread, so ticks come through this Handler and it updates the
     * button. Created during activity construction, it is bound to the main looper. Trace: the
     * first tick shows "59s". After 60 ticks time reaches 0, the timer is cancelled, time resets
     * to 60, and the button text returns to "获取验证码" and is enabled again.
     */
    private final Handler mTimeHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                time--;
                mGetregisterView.setText(time + "s");
                // Disabling the button on every tick stops a second countdown from being started
                // while one is running.
                mGetregisterView.setEnabled(false);
                if (time == 0) {
                    timeCancel();
                    time = 60;
                    mGetregisterView.setText("获取验证码");
                    mGetregisterView.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.regisiter_layout);
        initView();
    }

    /**
     * Delay 0 makes the first tick arrive immediately, then one every 1000 ms. A cancelled Timer
     * cannot be scheduled again, so each countdown builds a fresh Timer.
     */
    private void timedRequest() {
        mTimer1 = new Timer();
        mTask1 = new TimerTask() {
            public void run() {
                Message message = mTimeHandler.obtainMessage(1);
                mTimeHandler.sendMessage(message);
            }
        };
        mTimer1.schedule(mTask1, 0, 1000);
    }

    /**
     * The null checks are needed because onDestroy calls this even when no countdown was ever
     * started.
     */
    private void timeCancel() {
        if (mTimer1 != null) {
            mTimer1.cancel();
        }
        if (mTask1 != null) {
            mTask1.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        // Stops the ticks before the activity is destroyed, so the Handler no longer updates the
        // button after that.
        timeCancel();
        super.onDestroy();
    }

    private void initView() {
        mPhoneEdit = findViewById(R.id.register_et_phone);
        mPasswordEdit = findViewById(R.id.et_password_num);
        mRegisterEdit = findViewById(R.id.et_account_register);
        mDelTextView = findViewById(R.id.user_phone_del);
        // The delete icon starts non-clickable; the phone field's TextWatcher enables it once text
        // is present.
        mDelTextView.setClickable(false);
        mGetregisterView = findViewById(R.id.get_register);
        mRegisiterButton = findViewById(R.id.register_button);
        mPasswordButton = findViewById(R.id.password_login_button);
        mPrivacyPolicyText = findViewById(R.id.policy_text);
        mBackLoginText = findViewById(R.id.back_login);
        mPcodeEd = findViewById(R.id.et_p_code);
        mPcodeLayout = findViewById(R.id.pcode_layout);
        mPcodeLine=findViewById(R.id.pcode_line);
        String systemConfig = null;
        try{
            // If reading the cache throws, systemConfig stays null. TextUtils.isEmpty treats null
            // as empty, so that case also falls through to initConfig.
            systemConfig = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(systemConfig)){
            initPCodeLayout(systemConfig);
        }else{
            initConfig();
        }

        String agreeFormat = getResources().getString(R.string.user_agree);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        String userAgreement = getResources().getString(R.string.user_agreement);
        // Starts the password masked; this screen has no visibility toggle.
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        String s = String.format(agreeFormat, privacyPolicy, userAgreement);
        SpannableString spannableString = new SpannableString(s);
        int first = s.indexOf(privacyPolicy);
        int second = s.indexOf(userAgreement);
        // Same span construction as the login screen; both titles must occur in the formatted text
        // for the offsets to be valid.
        spannableString.setSpan(new Clickable(policyListener), first, first + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new Clickable(userListener), second, second + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPrivacyPolicyText.setText(spannableString);
        mPrivacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; an empty field greys out the delete icon and makes it
                // non-clickable, any text restores it.
                if (s.length() < 1) {
                    mDelTextView.setImageResource(R.mipmap.delete_gray);
                    mDelTextView.setClickable(false);
                } else {
                    mDelTextView.setImageResource(R.mipmap.delete);
                    mDelTextView.setClickable(true);
                }
            }
        });

        mDelTextView.setOnClickListener(new MyOnClickListener());
        mGetregisterView.setOnClickListener(new MyOnClickListener());
        mRegisiterButton.setOnClickListener(new MyOnClickListener());
        mPasswordButton.setOnClickListener(new MyOnClickListener());
        mBackLoginText.setOnClickListener(new MyOnClickListener());
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_phone_del:
                    mPhoneEdit.setText("");
                    break;
                case R.id.get_register:// 获取验证码
                    // The countdown starts before the SMS request is sent.
                    timedRequest();
                    getMMSCode();
                    break;
                case R.id.register_button:// 注册按钮
                    registerAccount();
                    break;
                // The password-login button and the back link both open PassWordLoginActivity and
                // finish this screen.
                case R.id.password_login_button:// 登陆按钮
                    Intent intent2 = new Intent(RegisiterActivity.this, PassWordLoginActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                case R.id.back_login:
                    Intent intent1 = new Intent(RegisiterActivity.this, PassWordLoginActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
            }
        }
    }

    //获取验证码
    private void getMMSCode() {
        String mobile = "";
        // TextUtils.isEmpty accepts the Editable directly, so the phone is only converted to a
        // String when something was entered.
        if (!TextUtils.isEmpty(mPhoneEdit.getText())) {
            mobile = mPhoneEdit.getText().toString();
        }
        if (TextUtils.isEmpty(mobile)) {
            ApplicationUtil.showToastInLogin(getResources().getString(R.string.def_account_text));
            return;
        }
        // The literal "register" is sent as the SMS type for this request.
        HttpAPIControl.newInstance().getMMSCode("http://news.app.example/api/sms/send", mobile, "register", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int code, String content) {
                super.onSuccess(code, content);
                Type type = new TypeToken<AccountBean>() {
                }.getType();
                AccountBean mmsBean = (AccountBean) ParseUtils.Gson2Object(content, type);
                if (mmsBean == null) {
                    return;
                }
                // Any non-empty msg is shown as a toast, whatever the result code.
                String errmsg = mmsBean.getMsg();
                if (!TextUtils.isEmpty(errmsg)) {
                    ApplicationUtil.showToastInLogin(errmsg);
                }
            }
        });
    }

    // 注册
    private void registerAccount() {

        String mobile = mPhoneEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        String smsCode = mRegisterEdit.getText().toString();
        // pcode defaults to "", so the field is optional and an empty value is still sent.
        String pcode="";
        if(!TextUtils.isEmpty(mPcodeEd.getText())){
            pcode = mPcodeEd.getText().toString();
        }

        // Phone, password and SMS code are required; if any is empty, a hint toast is shown and
        // nothing is sent.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(smsCode)) {
            ApplicationUtil.showToastInLogin(getResources().getString(R.string.empty_hint));
            return;
        }

        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(smsCode)) {
            HttpAPIControl.newInstance().RegisiterAccount("http://news.app.example/api//user/register", mobile, password, smsCode, pcode,"1",new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int code, String content) {
                    super.onSuccess(code, content);
                    Type type = new TypeToken<AccountBean>() {
                    }.getType();
                    AccountBean accountBean = (AccountBean) ParseUtils.Gson2Object(content, type);
                    if (accountBean == null) {
                        return;
                    }
                    String resultCode = accountBean.getCode();
                    String msg = accountBean.getMsg();
                    // On success the user goes to the login screen rather than being logged in; on
                    // any other code the server's message is shown.
                    if (resultCode.equals("1")) {// 注册成功 跳转登录
                        Intent intent = new Intent(RegisiterActivity.this, PassWordLoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ApplicationUtil.showToastInLogin(msg);
                    }
                }
            });
        }
    }

    //初始化系统配置
    private void initConfig() {
        try {
            // The loopj handler delivers its callbacks on the looper of the thread that created
            // it, here the main thread, so onSuccess can update views.
            HttpAPIControl.newInstance().getConfigRequest(new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int code, String content) {
                    super.onSuccess(code, content);
                    Type type = new TypeToken<ConfigBean>() {
                    }.getType();
                    ConfigBean configBean = (ConfigBean) ParseUtils.Gson2Object(content, type);
                    // The config is cached only when it parses and its numeric code is 1. The
                    // cached text is the bean re-serialised by Object2Json, not the raw response
                    // body.
                    if (configBean != null && configBean.getCode() == 1) {
                        String configbenCache = ParseUtils.Object2Json(configBean);
                        SharedPMananger.putString("MJKJ_CONFIG_LIST", configbenCache);
                        initPCodeLayout(configbenCache);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * ConfigUtils reads pcode_off from the cached JSON. Only "1" shows the pcode row and its
     * divider; any other value, including null, hides both.
     */
    private void initPCodeLayout(String systemConfig) {
        if (TextUtils.isEmpty(systemConfig)) {
            return;
        }
        ConfigUtils configUtils = new ConfigUtils(systemConfig);
        String pcode_off = configUtils.getPcode_off();
        if ("1".equals(pcode_off)) {
            mPcodeLayout.setVisibility(View.VISIBLE);
            mPcodeLine.setVisibility(View.VISIBLE);
        } else {
            mPcodeLayout.setVisibility(View.GONE);
            mPcodeLine.setVisibility(View.GONE);
        }
    }


    private View.OnClickListener policyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both links open WebViewActivity and pass the page address in the "url" extra.
            Intent intent = new Intent();
            intent.putExtra("url", "http://news.app.example/article/2");
            intent.setClass(RegisiterActivity.this, WebViewActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener userListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("url", "http://news.app.example/article/1");
            intent.setClass(RegisiterActivity.this, WebViewActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Lets a plain View.OnClickListener act as a span click handler, drawn in the green colour
     * resource without an underline.
     */
    class Clickable extends ClickableSpan {

        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.green));
        }
    }
}
