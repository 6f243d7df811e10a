/*
 * Shows the phone-and-password login screen and sends a successful login on to NewsActivity.
 * onCreate registers with ActivityCollectorUtil, wires the views, and fetches the app config with
 * OkHttp only when nothing is cached under "MJKJ_CONFIG_LIST". login() sends the phone, password
 * and JPush registration ID through HttpAPIControl. On a result code of "1" it caches the token
 * and profile fields in SharedPMananger, stores the account and password through encryptData, then
 * opens NewsActivity and finishes. The other listeners open the forget-password, registration and
 * WebViewActivity screens, or toggle password masking.
 */
package com.android.tiantianhaokan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.LoginBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 密码登陆界面
public class PassWordLoginActivity extends Activity {

    // tag
    private static final String TAG = "PassWordLoginActivity";

    // 用户名密码输入框
    private EditText mPhoneEdit;
    private EditText mPasswordEdit;

    // 登陆按钮
    private Button mLoginButton;

    // 界面底部
    private TextView mForgetPasswordView;
    private TextView mRegisterAccountView;

    // 显示密码
    private ImageView mShowPasswordView;

    // 隐私条款
    private TextView mPrivacyPolicyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the collector only holds activities that are
        // still alive.
        ActivityCollectorUtil.addActivity(this);

        // 渲染布局
        setContentView(R.layout.password_login_layout);

        initView();

        // 如果sp中没有缓存的系统配置，则调用初始化系统配置接口
        try{
            // An absent config reads as the "" default, so initConfig runs only on a cold cache;
            // once something is stored, this screen never refreshes it.
            String systemConfig = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
            if (TextUtils.isEmpty(systemConfig)) {
                initConfig();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors addActivity in onCreate; without it the collector would keep a reference to a
        // destroyed activity.
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    // 初始化控件
    private void initView() {
        mPhoneEdit = findViewById(R.id.password_login_et);
        mPasswordEdit = findViewById(R.id.et_password_num);
        mLoginButton = findViewById(R.id.login_button);
        mForgetPasswordView = findViewById(R.id.forget_password);
        mRegisterAccountView = findViewById(R.id.register_account);
        mShowPasswordView = findViewById(R.id.show_password);
        mPrivacyPolicyText = findViewById(R.id.policy_text);


        // pwdShow recognises the masked state by comparing against exactly this flag combination,
        // so both places must use the same value.
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mLoginButton.setOnClickListener(new MyOnClickListener());
        mForgetPasswordView.setOnClickListener(new MyOnClickListener());
        mRegisterAccountView.setOnClickListener(new MyOnClickListener());
        mShowPasswordView.setOnClickListener(new MyOnClickListener());

        String agreeFormat = getResources().getString(R.string.user_agree);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        String userAgreement = getResources().getString(R.string.user_agreement);
        // The format's two placeholders take the policy and agreement titles, and the span ranges
        // are then found with indexOf in the formatted text. For example, with text "Agree A and
        // B" and titles "A" and "B", the spans cover 6..7 and 12..13. Both titles must appear in
        // the result, otherwise indexOf gives -1 and setSpan rejects the range.
        String s = String.format(agreeFormat, privacyPolicy, userAgreement);
        SpannableString spannableString = new SpannableString(s);
        int first = s.indexOf(privacyPolicy);
        int second = s.indexOf(userAgreement);
        spannableString.setSpan(new PassWordLoginActivity.Clickable(policyListener), first, first + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PassWordLoginActivity.Clickable(userListener), second, second + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPrivacyPolicyText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // two links would not respond.
        mPrivacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 登陆
    private void login() {

        // 获取账号 密码 RegistrationId
        String mobile = mPhoneEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        // The JPush registration ID is sent along with the credentials in the same request.
        String registrationID = JPushInterface.getRegistrationID(this);

        // 账号密码不为空的时候调用登陆接口
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {

            // If either field is empty, nothing is sent and no message is shown.
            HttpAPIControl.newInstance().LoginAccount("http://news.app.example/api/user/login", mobile, password, "1", registrationID, new AsyncHttpResponseHandler() {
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
                    // The anonymous TypeToken subclass keeps the generic type of LoginBean so Gson
                    // can build the bean from the response body.
                    Type type = new TypeToken<LoginBean>() {
                    }.getType();
                    LoginBean loginBean = (LoginBean) ParseUtils.Gson2Object(content, type);
                    // A body that cannot be parsed yields null, and the callback then ends without
                    // feedback.
                    if (loginBean == null) {
                        return;
                    }
                    String resultCode = loginBean.getCode();
                    String msg = loginBean.getMsg();
                    // Only the exact string "1" takes the success path; any other code, including
                    // null, shows the server's message instead.
                    if (resultCode != null && resultCode.equals("1")) {
                        // 缓存 用户token值和用户id值
                        String accesstoken = loginBean.getData().getUserinfo().getToken();
                        // All cached profile values are read from the nested userinfo object of
                        // the response data.
                        String accountid = loginBean.getData().getUserinfo().getId();
                        String ttx_coin = loginBean.getData().getUserinfo().getTtx_coin();
                        String phone = loginBean.getData().getUserinfo().getMobile();
                        String nick_name = loginBean.getData().getUserinfo().getNickname();
                        String userPicture = loginBean.getData().getUserinfo().getAvatar();
                        String userId = loginBean.getData().getUserinfo().getUuid();
                        Log.i(TAG, "login onSuccess");
                        // The values are stored as plain strings under fixed keys.
                        SharedPMananger.putString("token", accesstoken);
                        SharedPMananger.putString("accountid", accountid);
                        SharedPMananger.putString("ttx", ttx_coin);
                        SharedPMananger.putString("phone", phone);
                        SharedPMananger.putString("nickname", nick_name);
                        SharedPMananger.putString("userPicture", userPicture);
                        SharedPMananger.putString("userId", userId);
                        // 缓存账号密码
                        SharedPMananger.encryptData("account", mobile);
                        // The account and password go through encryptData rather than putString.
                        SharedPMananger.encryptData("password", password);
                        // 登陆按钮不可用
                        mLoginButton.setClickable(false);
                        // 跳转新闻主界面
                        Intent intent = new Intent(PassWordLoginActivity.this, NewsActivity.class);
                        // finish() after starting NewsActivity takes the login screen off the back
                        // stack, so Back does not return to it.
                        startActivity(intent);
                        finish();
                    } else {
                        // A failed login shows the msg returned by the server.
                        ApplicationUtil.showToastInLogin(msg);
                    }
                }
            });
        }
    }

    // 密码显示或隐藏
    public void pwdShow(EditText pwdEdit, ImageView ivPwdShow) {
        // The current input type is compared with the masked combination. Any other value,
        // including the visible variant set below, switches back to masked.
        if (pwdEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // The visible type is TYPE_TEXT_VARIATION_VISIBLE_PASSWORD alone, which never equals
            // the masked combination, so the next tap masks again.
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_password_true));
            // Puts the cursor back at the end of the text after the input type changes.
            pwdEdit.setSelection(pwdEdit.getText().length());
        } else {
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivPwdShow.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_password));
            pwdEdit.setSelection(pwdEdit.getText().length());
        }
    }

    // 初始化系统配置
    private void initConfig() {
        // The callback runs on an OkHttp worker thread. An ignored failure leaves the cache empty,
        // so the next onCreate tries again.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://news.app.example/api/common/app_config")
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw response body is cached unparsed, whatever the HTTP status.
                // RegisiterActivity instead caches a re-serialised ConfigBean under the same key.
                SharedPMananger.putString("MJKJ_CONFIG_LIST", response.body().string());
            }
        });
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves all four views, dispatching by view ID.
            switch (v.getId()) {
                case R.id.login_button:
                    login();
                    break;
                case R.id.forget_password:
                    Intent intent1 = new Intent(PassWordLoginActivity.this, ForgetPasswordActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.register_account:
                    Intent intent2 = new Intent(PassWordLoginActivity.this, RegisiterActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.show_password:
                    pwdShow(mPasswordEdit, mShowPasswordView);
                    break;
            }
        }
    }

    // 隐私协议
    private View.OnClickListener policyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both links open WebViewActivity and pass the page address in the "url" extra; only
            // the address differs.
            Intent intent = new Intent();
            intent.putExtra("url", "http://news.app.example/article/2");
            intent.setClass(PassWordLoginActivity.this, WebViewActivity.class);
            startActivity(intent);
        }
    };

    // 用户协议
    private View.OnClickListener userListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("url", "http://news.app.example/article/1");
            intent.setClass(PassWordLoginActivity.this, WebViewActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Adapts a View.OnClickListener to a ClickableSpan. updateDrawState drops the underline and
     * paints the link text in the green colour resource.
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
