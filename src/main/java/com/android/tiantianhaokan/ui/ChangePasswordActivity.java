/*
 * Lets the signed-in user change the password. The confirm button checks that the old password,
 * the new password and its repeat are filled in, then sends all three with the stored token. When
 * the server answers code 1, the activities collected through ActivityCollectorUtil are finished
 * and the password login screen opens. The server's msg is shown as a toast in either case.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView mTitle;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText twoNewPassword;
    private Button confirmChange;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.change_password_layout);
        initView();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        newPassword = findViewById(R.id.new_password);
        oldPassword = findViewById(R.id.old_password);
        twoNewPassword = findViewById(R.id.two_new_password);
        confirmChange = findViewById(R.id.confirm_change);
        // The activity itself handles the click and routes it by view id in onClick.
        confirmChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_change:
                changePassword();
                break;
        }
    }

    /**
     * An empty field stops the request with a toast. Fields are checked in the order old, new,
     * repeated, and only the first empty one is reported. The two new entries are not compared
     * here, so whether they match is left to the server's reply.
     */
    private void changePassword() {
        try {
            String token = SharedPMananger.getString("token", "");
            if (TextUtils.isEmpty(oldPassword.getText())) {
                ToastUtils.showToast(this, "请输入旧密码");
                return;
            }

            if (TextUtils.isEmpty(newPassword.getText())) {
                ToastUtils.showToast(this, "请输入新密码");
                return;
            }
            if (TextUtils.isEmpty(twoNewPassword.getText())) {
                ToastUtils.showToast(this, "请再次输入新密码");
                return;
            }

            // These locals shadow the EditText fields with their text and are read only after all
            // three checks pass.
            String newPassword = this.newPassword.getText().toString();
            String oldPassword = this.oldPassword.getText().toString();
            String twoNewPassword = this.twoNewPassword.getText().toString();

            HttpAPIControl.newInstance().updataPassword(oldPassword, newPassword, twoNewPassword, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);

                        String msg = jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");

                        // On code 1 the collected activities, this one included since onCreate
                        // added it, are finished, and the login screen is then started from this
                        // activity.
                        if (code == 1) {

                            Intent intent = new Intent(ChangePasswordActivity.this, PassWordLoginActivity.class);
                            ActivityCollectorUtil.finishAllActivity();
                            startActivity(intent);
                        }

                        // Shown for success and refusal alike, so the server's wording is the only
                        // feedback either way.
                        ToastUtils.showToast(ChangePasswordActivity.this, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed request only reaches the base handler; no toast or state change
                    // follows.
                    super.onFailure(error, content);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
