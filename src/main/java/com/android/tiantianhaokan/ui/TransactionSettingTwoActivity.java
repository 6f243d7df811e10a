/*
 * One screen sets up one of three account settings, picked by the "type" intent extra: "1" submits
 * through setZhifubao, "2" binds a bank card, and "3" sets or changes a payment password. onCreate
 * reads the extras, initView shows the matching layout and wires the buttons, and then a
 * type-specific request loads the current server state: type "2" loads the bank name list and then
 * the saved account, type "1" loads the saved account, and type "3" asks whether a password
 * already exists. The bind button checks the fields for the active type and submits through
 * HttpAPIControl with MyAsyncHttpResponseHandler. That handler closes the screen when the server
 * code is 1. The fields list, bank_id and isBindPassword carry state from the loading requests
 * into the submission, and a Timer drives a countdown on the verification code button through
 * mTimeHandler.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.BankBean;
import com.android.tiantianhaokan.bean.BankOrZhifubaoBean;
import com.android.tiantianhaokan.bean.BaseBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that choosing a bank in the spinner copies its name into
 * the opening-bank field.
 */
public class TransactionSettingTwoActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "SettingTwoActivity";
    /**
     * mType is compared only with "1", "2" and "3"; any other value shows no type-specific layout
     * and starts no loading request.
     */
    private String mTitle,mType;
    private Toolbar mToolbar;
    private TextView mTitleTextView, mUserText, mAccountText,mBankOpenText;
    private Spinner mSpinner;
    private LinearLayout mAccountOpeningLayout, mTipsLayout, mAccountSettingLayout, mTranscationPasswordSettingLayout,mVerificationCode;
    private EditText mUserEdit, mAccountEdit, mAccountOpeningBankEdit, mPaymentPasswordEdit, mTwoPaymentPasswordEdit, mPasswordPhoneEdit, mPasswordVerificationCodeEdit;
    private Button mSecurebBindingButton,mGetVerificationCode;
    private View mLine3;
    /**
     * Bank names behind the spinner; the same list is cleared and refilled in place, and setDdate
     * wraps it in a fresh adapter each time.
     */
    private List<String> list = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Set by requestIsSettingPassword; true means a payment password already exists, so a change
     * also needs the phone number and SMS code.
     */
    private boolean isBindPassword = false;
    /**
     * Id of the saved account record from getCurrentAccountInfo; it stays null until that request
     * succeeds with data, and is sent unchanged with bank and type "1" submissions.
     */
    private String bank_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.transaction_settings_two_layout);
        // The extras must be read before initView, because initView uses mTitle for the title text
        // and mType to choose the layout.
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("title");
            mType = intent.getStringExtra("type");
        }
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only one loading request starts here; for type "2" the account query is chained after
        // the bank list in initDate.
        if ("3".equals(mType)) {
            requestIsSettingPassword();
        } else if ("2".equals(mType)) {
            initDate();
        } else if ("1".equals(mType)) {
            requestIsSettingAccount();
        }
    }

    private void initDate() {
        try {
            // The login token comes from shared preferences with an empty default, and every
            // request in this screen sends it.
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getBank(token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Type type = new TypeToken<BankBean>() {
                    }.getType();
                    Log.e(TAG, "onSuccess getPropertyList : statusCode = " + statusCode + "---context = " + content);
                    BankBean info = (BankBean) ParseUtils.Gson2Object(content, type);
                    String code = info.getCode();
                    // The spinner is filled only when the server code is "1"; on any other code
                    // the account query is never started for type "2", so the button keeps its
                    // layout text.
                    if ("1".equals(code)) {
                        if (list != null && list.size() > 0) {
                            list.clear();
                        }
                        list.addAll(info.getData());
                        setDdate();
                        // The account query runs only after the list is filled, so its result can
                        // move the saved bank to the front of the list.
                        requestIsSettingAccount();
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

    private void setDdate() {
        // A new adapter is built on each call; onItemSelected reads from this field, so the
        // spinner only reports selections after it has been set.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity registration made in onCreate.
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleTextView = findViewById(R.id.title);
        mTitleTextView.setText(mTitle);

        mAccountOpeningLayout = findViewById(R.id.account_opening_layout);
        mLine3 = findViewById(R.id.line_3);
        mUserText = findViewById(R.id.user_text);
        mAccountText = findViewById(R.id.account_text);
        mTipsLayout = findViewById(R.id.tips_layout);
        mAccountSettingLayout = findViewById(R.id.account_setting_layout);
        mTranscationPasswordSettingLayout = findViewById(R.id.transcation_password_setting_layout);
        mTipsLayout = findViewById(R.id.tips_layout);

        mUserEdit = findViewById(R.id.user_text_edit);
        mAccountEdit = findViewById(R.id.account_edit);
        mAccountOpeningBankEdit = findViewById(R.id.account_opening_bank_edit);
        mPaymentPasswordEdit = findViewById(R.id.payment_password_edit);
        mTwoPaymentPasswordEdit = findViewById(R.id.two_payment_password_edit);
        mSecurebBindingButton = findViewById(R.id.secureb_binding_button);
        mVerificationCode = findViewById(R.id.verification_code);
        mPasswordPhoneEdit = findViewById(R.id.password_phone_edit);
        mPasswordVerificationCodeEdit = findViewById(R.id.password_verification_code_edit);
        mGetVerificationCode = findViewById(R.id.get_verification_code);
        mSpinner = findViewById(R.id.bank_list);
        mSpinner.setOnItemSelectedListener(this);
        mGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone number is required before the countdown starts and the SMS code is
                // requested.
                if (TextUtils.isEmpty(mPasswordPhoneEdit.getText())) {
                    ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入手机号");
                    return;
                }
                // The countdown starts before the SMS request and regardless of its outcome;
                // "paypwd" is the purpose string sent with the phone number.
                timedRequest();
                HttpAPIControl.newInstance().getMMSCode(TransactionSettingTwoActivity.this, mPasswordPhoneEdit.getText().toString(), "paypwd");
            }
        });
        // The layout shown here must match the branch the bind button takes for the same mType
        // value.
        if ("2".equals(mType)) {
            mUserText.setText(R.string.ban_user_name);
            mAccountText.setText(R.string.bank_account_info);
            mAccountOpeningLayout.setVisibility(View.VISIBLE);
            mLine3.setVisibility(View.VISIBLE);
            mTipsLayout.setVisibility(View.VISIBLE);
            mAccountSettingLayout.setVisibility(View.VISIBLE);
            // A numeric keyboard is used for card numbers, which checkBankCard must see as digits
            // only.
            mAccountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("1".equals(mType)) {
            mUserText.setText(R.string.ban_user_name);
            mAccountText.setText(R.string.zhifubao_account_info);
            mAccountSettingLayout.setVisibility(View.VISIBLE);
        } else if ("3".equals(mType)) {
            mAccountSettingLayout.setVisibility(View.GONE);
            mTranscationPasswordSettingLayout.setVisibility(View.VISIBLE);
        }
        mSecurebBindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String userName, account, openAccount, paymentPassword, twoPaymentPassword, type, code, phone, token;
                    token = SharedPMananger.getString("token", "");
                    // Each case returns early with a toast on the first failed check, so at most
                    // one request is sent per tap.
                    switch (mType) {
                        case "2"://银行账户
                            if (TextUtils.isEmpty(mUserEdit.getText())) {
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入信息");
                                return;
                            }
                            if (TextUtils.isEmpty(mAccountEdit.getText())) {
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入卡号");
                                return;
                            }
                            userName = mUserEdit.getText().toString();
                            account = mAccountEdit.getText().toString();
                            // The opening bank is not checked for emptiness; the spinner selection
                            // normally fills it.
                            openAccount = mAccountOpeningBankEdit.getText().toString();

                            // The full number must pass the Luhn check; the earlier isEmpty check
                            // guarantees checkBankCard gets at least one character.
                            if(!checkBankCard(account)){
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "银行卡无效");
                                return;
                            }
                            HttpAPIControl.newInstance().setBankCard(userName, account, openAccount, bank_id, token, new MyAsyncHttpResponseHandler());
                            break;
                        case "1"://支付宝
                            if (TextUtils.isEmpty(mUserEdit.getText())) {
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入信息");
                                return;
                            }
                            if (TextUtils.isEmpty(mAccountEdit.getText())) {
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入账号");
                                return;
                            }
                            userName = mUserEdit.getText().toString();
                            account = mAccountEdit.getText().toString();
                            HttpAPIControl.newInstance().setZhifubao(userName, account, bank_id, token, new MyAsyncHttpResponseHandler());
                            break;
                        case "3"://支付密码
                            if (TextUtils.isEmpty(mPaymentPasswordEdit.getText())) {
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入支付密码");
                                return;
                            }
                            if (TextUtils.isEmpty(mTwoPaymentPasswordEdit.getText())) {
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "请再次输入支付密码");
                                return;
                            }
                            // Phone and code stay null when no password exists yet, and are sent
                            // as null to setPaymentPassword.
                            phone = null;
                            code = null;
                            if (isBindPassword) {
                                if (TextUtils.isEmpty(mPasswordPhoneEdit.getText())) {
                                    ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入手机号");
                                    return;
                                }
                                if (TextUtils.isEmpty(mPasswordVerificationCodeEdit.getText())) {
                                    ToastUtils.showToast(TransactionSettingTwoActivity.this, "请输入验证码");
                                    return;
                                }
                                phone = mPasswordPhoneEdit.getText().toString();
                                code = mPasswordVerificationCodeEdit.getText().toString();
                            }
                            paymentPassword = mPaymentPasswordEdit.getText().toString();
                            twoPaymentPassword = mTwoPaymentPasswordEdit.getText().toString();
                            // The two entries must match exactly, with no trimming, before
                            // anything is sent.
                            if (!paymentPassword.equals(twoPaymentPassword)) {
                                ToastUtils.showToast(TransactionSettingTwoActivity.this, "两次密码输入不同");
                                return;
                            }
                            HttpAPIControl.newInstance().setPaymentPassword(paymentPassword, twoPaymentPassword, phone, code, token, new MyAsyncHttpResponseHandler());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the current adapter, so the name shown in the spinner is what ends up
        // in the opening-bank field.
        mAccountOpeningBankEdit.setText(adapter.getItem(i));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * 从不含校验位的银行卡卡号采用 Luhm 校验算法获得校验位
     */
    private static char getBankCardCheckCode(String nonCheckCodeCardNumber) {
        // Returns 'N' for null, blank or non-digit input; matches runs on the untrimmed string, so
        // surrounding spaces also give 'N'.
        if (nonCheckCodeCardNumber == null
                || nonCheckCodeCardNumber.trim().length() == 0
                || !nonCheckCodeCardNumber.matches("\\d+")) {
            // 如果传的不是数据返回N
            return 'N';
        }
        char[] chs = nonCheckCodeCardNumber.trim().toCharArray();
        int luhmSum = 0;
        // Walks from the rightmost digit leftward; j counts from that end, so the digit next to
        // the missing check digit (j = 0) and every second one after it are doubled.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                // Sums the digits of a doubled value, e.g. 8 doubled is 16, which becomes 1 + 6 =
                // 7.
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        // Example: payload 7992739871 gives a sum of 67, and 67 % 10 = 7, so the check digit is 10
        // - 7 = 3, giving '3'; a sum ending in 0 gives '0'.
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }

    /**
     * Splits off the last character as the check digit and recomputes it from the rest; a
     * one-digit number leaves an empty payload, which yields 'N' and false.
     */
    private static boolean checkBankCard(String cardNo) {
        int cardNumLength = cardNo.length();
        // 首先得到除最后一位的所有卡号
        String num = cardNo.substring(0, cardNumLength - 1);
        char rt = getBankCardCheckCode(num);
        if (rt == 'N') {
            return false;
        } else {
            // The given last character must equal the computed digit character; e.g. 79927398713
            // passes and 79927398710 fails.
            if (cardNo.charAt(cardNo.length() - 1) != rt) {
                return false;
            }
        }
        return true;
    }
    /**
     * Sends mType so the server returns the saved account of the kind this screen edits, then
     * fills the form and the button text from it.
     */
    private void requestIsSettingAccount() {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getCurrentAccountInfo(mType, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Type type = new TypeToken<BankOrZhifubaoBean>() {
                    }.getType();
                    Log.e(TAG, "requestIsSettingPassword onSuccess: statusCode = " + statusCode + "---context = " + content);
                    BankOrZhifubaoBean info = (BankOrZhifubaoBean) ParseUtils.Gson2Object(content, type);
                    String code = info.getCode();
                    BankOrZhifubaoBean.DataBean data = info.getData();
                    // The form is prefilled only when the code is "1" and data is present;
                    // otherwise the button offers a new binding.
                    if ("1".equals(code) && data != null) {
                        mUserEdit.setText(data.getPay_name());
                        mAccountEdit.setText(data.getPay_account());
                        bank_id = data.getId();
                        if ("2".equals(mType)) {
                            // Moves the saved bank to the front without duplicates, e.g. [A, B, C]
                            // with saved B becomes [B, A, B, C] and then [B, A, C].
                            list.add(0, data.getPay_bank());
                            List<String> strList = new ArrayList<>();
                            strList.add(0, data.getPay_bank());
                            for (int j = 0; j < list.size(); j++) {
                                if (!strList.contains(list.get(j))) {
                                    strList.add(list.get(j));
                                }
                            }
                            list.clear();
                            list.addAll(strList);
                            // Rebuilding the adapter puts the saved bank at position 0, which the
                            // spinner then shows and copies into the opening-bank field.
                            setDdate();
                            mSecurebBindingButton.setText("更改银行卡");
                        } else {
                            mSecurebBindingButton.setText("更改支付宝");
                        }


                    } else {
                        // Every non-"2" type that reaches here is treated as type "1", since only
                        // types "1" and "2" start this request.
                        if ("2".equals(mType)) {
                            mSecurebBindingButton.setText("绑定银行卡");
                        } else {
                            mSecurebBindingButton.setText("绑定支付宝");
                        }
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
    /**
     * Asks whether a payment password exists; the answer sets isBindPassword, the visibility of
     * the phone and code row, and the button text.
     */
    private void requestIsSettingPassword() {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().requestIsSettingPassword(token, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Log.e(TAG, "requestIsSettingPassword onSuccess: statusCode = " + statusCode + "---context = " + content);
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean info = (BaseBean) ParseUtils.Gson2Object(content, type);
                    // Here the code is an int compared with 1, while the account beans compare the
                    // string "1"; isData true means a password exists.
                    if (info.getCode() == 1) {
                        if (info.isData()) {
                            mVerificationCode.setVisibility(View.VISIBLE);
                            mSecurebBindingButton.setText("更改支付密码");
                            isBindPassword = true;
                        } else {
                            mVerificationCode.setVisibility(View.GONE);
                            isBindPassword=false;
                            mSecurebBindingButton.setText("绑定支付密码");
                        }
                    } else {
                        // A failed code is handled like "no password yet", so no phone or SMS code
                        // is required.
                        isBindPassword=false;
                        mVerificationCode.setVisibility(View.GONE);
                        mSecurebBindingButton.setText("绑定支付密码");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all three submissions: on failure it logs and shows a generic toast; on success it
     * shows the server's msg.
     */
    private class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            Log.e(TAG, "onFailure: ", error);
            ToastUtils.showToast(TransactionSettingTwoActivity.this, "请求异常");
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            try {
                JSONObject object = new JSONObject(content);
                // Both "msg" and "code" must be present; a missing key or unparsable body throws
                // JSONException, which is caught, so the user sees no toast.
                String msg = (String) object.get("msg");
                int code = object.getInt("code");
                Log.i(TAG, "onSuccess: content = " + content);
                // The screen closes only on code 1, but the server message is shown in every case
                // that parses.
                if (code == 1) {
                    finish();
                }
                ToastUtils.showToast(TransactionSettingTwoActivity.this, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seconds remaining in the verification code countdown; it is reset to 60 when the countdown
     * ends.
     */
    private int time = 60;

    /**
     * Created on the main thread during construction, so the Timer thread's messages are handled
     * there and the button can be changed safely.
     */
    private Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The first tick arrives right away, so 60 becomes 59 and shows "59s"; after 60
                // ticks time reaches 0, and the timer is cancelled and the button restored.
                time--;
                mGetVerificationCode.setText(time + "s");
                // Disabling the button on each tick stops it from being tapped again while the
                // countdown runs.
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

    /**
     * Creates a new Timer and task on each call, and posts message 1 to mTimeHandler once per
     * tick.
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
        // The first tick runs with no delay and then every 1000 ms until timeCancel is called.
        mTimer1.schedule(mTask1, 0, 1000);
    }

    ///////////////定时
    private Timer mTimer1;
    private TimerTask mTask1;

    /**
     * Cancels both the Timer thread and the task; it is called when the countdown reaches zero.
     */
    private void timeCancel() {
        if (mTimer1 != null) {
            mTimer1.cancel();
        }
        if (mTask1 != null) {
            mTask1.cancel();
        }
    }
}
