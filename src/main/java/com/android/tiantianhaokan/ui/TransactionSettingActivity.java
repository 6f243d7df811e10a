/*
 * Lists the trade-related settings and sends each row to its own screen. Three rows open
 * TransactionSettingTwoActivity with a "type" code and a title string, and the reminder-phone row
 * opens RemindersPhoneSettingsActivity. The activity joins ActivityCollectorUtil on create and
 * leaves it on destroy.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;

public class TransactionSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mBankCardLayout;
    private RelativeLayout mTranscationPasswordLayout;
    private RelativeLayout mRemindersPhoneSettings;
    private RelativeLayout mZhifubaoLayout;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.transaction_settings_layout);
        // initView finds mToolbar, so it must run before setSupportActionBar; the navigation icon
        // and back listener it sets are set again below.
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Binds the four rows to onClick and gives the toolbar a back arrow that finishes the
     * activity.
     */
    private void initView() {
        mBankCardLayout = findViewById(R.id.bank_card_settings);
        mTranscationPasswordLayout = findViewById(R.id.transaction_password_settings);
        mZhifubaoLayout = findViewById(R.id.zhifubao_settings);
        mRemindersPhoneSettings = findViewById(R.id.reminders_phone_settings);

        mBankCardLayout.setOnClickListener(this);
        mTranscationPasswordLayout.setOnClickListener(this);
        mZhifubaoLayout.setOnClickListener(this);
        mRemindersPhoneSettings.setOnClickListener(this);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Type codes sent are "2" for bank card, "3" for transaction password and "1" for the
        // zhifubao row, each with its own string resource as "title". The intent is built on every
        // click, but only those three rows start it.
        int id = v.getId();
        Intent intent = new Intent(this, TransactionSettingTwoActivity.class);
        switch (id) {
            case R.id.bank_card_settings:
                intent.putExtra("type","2");
                intent.putExtra("title",getString(R.string.bank_card_settings));
                startActivity(intent);
                break;
            case R.id.transaction_password_settings:
                intent.putExtra("type","3");
                intent.putExtra("title",getString(R.string.transaction_password_settings));
                startActivity(intent);
                break;
            case R.id.zhifubao_settings:
                intent.putExtra("type","1");
                intent.putExtra("title",getString(R.string.zhifubao_settings));
                startActivity(intent);
                break;
            case R.id.reminders_phone_settings:
                //提醒电话设置
                Intent startPhoneSetting = new Intent(this, RemindersPhoneSettingsActivity.class);
                startActivity(startPhoneSetting);
                break;
            default:
                break;
        }
    }
}
