/*
 * Builds a form that either adds a new delivery address or edits an existing one, sends it to the
 * server, and lets an existing address be deleted. The mode is settled before any view is filled.
 * A sticky EventMessage, delivered during EventBus registration, supplies the address to edit, and
 * a "new" intent extra clears it. initView reads mData once to fill the fields, pick the titles
 * and show or hide the delete row. Saving and deleting both go through HttpAPIControl with the
 * stored token and close the screen on a handled reply.
 */
package com.android.tiantianhaokan.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.AddressListBean;
import com.android.tiantianhaokan.customview.AddressPickerView;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.EventMessage;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddAddressActivity extends AppCompatActivity {

    private ImageView mLeft;
    private TextView mTitle;
    private EditText mUserEdit;
    private EditText mUserPhoneEdit;
    private EditText mDetailedEdit;
    private TextView mLocationEdit;
    private Switch mSwitch;
    private View mDelAddress;
    private TextView mSaveAddress;
    /**
     * Stays empty for a new address and holds the record id when editing. The same addAddressList
     * call sends it in both cases.
     */
    private String mAddressId = "";
    private AddressListBean.DataBean mData;
    private boolean mNewAdd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        // Registration delivers any pending sticky EventMessage at once on the main thread. So
        // onMessageEvent runs here while mNewAdd is still false, and mData may take the posted
        // address.
        EventBus.getDefault().register(this);
        mNewAdd = getIntent().getBooleanExtra("new", false);
        // Undoes what the sticky delivery just set, because an earlier posted address can still be
        // waiting when the screen opens to add a new one.
        if (mNewAdd) mData = null;
        setContentView(R.layout.activity_add_address);
        initView();
    }

    /**
     * Sticky with MAIN mode, so a message posted before this activity starts still reaches it and
     * runs on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        if (!mNewAdd) {
            mData = message.getAddressMessage();
        } else {
            mData = null;
        }
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_head_title);
        // Must run after onCreate has settled mData. A non-null mData picks the edit title and
        // null picks the add title.
        if (mData != null) {
            mTitle.setText(R.string.update_address);
        } else {
            mTitle.setText(R.string.add_address);
        }
        mLeft = findViewById(R.id.iv_head_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUserEdit = findViewById(R.id.user_name_et);
        mUserPhoneEdit = findViewById(R.id.user_phone_et);
        mLocationEdit = findViewById(R.id.location_et);
        mDetailedEdit = findViewById(R.id.detailed_address_et);
        mSwitch = findViewById(R.id.def_switch);
        mDelAddress = findViewById(R.id.del_layout);
        mSaveAddress = findViewById(R.id.save_adress_text);


        if (mData != null) {
            mAddressId = mData.getId();
            mSaveAddress.setText(R.string.update_save_address);
            mUserEdit.setText(mData.getRec_name());
            mUserPhoneEdit.setText(mData.getRec_mobile());
            mDetailedEdit.setText(mData.getRec_address());
            // Joined with "-" so that saveAddress can split the text back into province, city and
            // area. A value picked later in the AddressPickerView replaces this text and is split
            // the same way.
            mLocationEdit.setText(mData.getProvince() + "-" + mData.getCity() + "-" + mData.getArea());
            // An is_yes of 1 marks the default address, and any other value leaves the switch off.
            if (mData.getIs_yes() == 1) {
                mSwitch.setChecked(true);
            } else {
                mSwitch.setChecked(false);
            }
            mDelAddress.setVisibility(View.VISIBLE);
            mDelAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDialog(mData.getId());
                }
            });

        } else {
            mDelAddress.setVisibility(View.GONE);
            mSaveAddress.setText(R.string.save_address);
        }
        mLocationEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressActivity.this);
                // The picker view becomes the dialog's custom title. Its listener closes the
                // dialog both when an address is picked and on cancel.
                final AddressPickerView addressPickerView = new AddressPickerView(AddAddressActivity.this);
                builder.setCustomTitle(addressPickerView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.show();
                addressPickerView.setSelectAddressListener(new AddressPickerView.ISelectAddressListener() {
                    @Override
                    public void onSelectAddress(String addressString) {
                        dialog.dismiss();
                        mLocationEdit.setText(addressString);
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
                // These window changes come after show(), so they act on the dialog's window as
                // shown: a white background, pinned to the bottom and stretched to full width.
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        });

        mSaveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
    }

    private void saveAddress() {
        final String user = mUserEdit.getText().toString();
        final String phone = mUserPhoneEdit.getText().toString();
        final String location = mLocationEdit.getText().toString();
        final String detaile = mDetailedEdit.getText().toString();
        final String isyse;
        boolean isChecked = mSwitch.isChecked();
        // The switch maps to "1" or "0" for the default flag, the same values as the is_yes field
        // read when editing.
        if (isChecked) {
            isyse = "1";
        } else {
            isyse = "0";
        }
        // All four fields must be non-empty. Otherwise the empty-field hint is the only result.
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(location) && !TextUtils.isEmpty(detaile)) {
            // Parts are read as province, city and area. If any of them is empty or missing,
            // nothing is sent and no message is shown.
            final String[] split = Arrays.copyOf(location.split("-", -1), 3);
            // For "A-B" the split gives two parts and the copy pads a null third, so xian is null.
            // For "A-B-C-D" the copy keeps the first three parts and D is dropped.
            final String shen = split[0];
            final String shi = split[1];
            final String xian = split[2];
            if (!TextUtils.isEmpty(shen) && !TextUtils.isEmpty(shi) && !TextUtils.isEmpty(xian)) {

                try {
                    String token = SharedPMananger.getString("token", "");
                    // The request is asynchronous, so the reply reaches the handler below after
                    // saveAddress has returned.
                    HttpAPIControl.newInstance().addAddressList(mAddressId, shen, shi, xian, detaile, phone, user, isyse, token, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String message = jsonObject.getString("msg");
                                int code = jsonObject.getInt("code");
                                // The server message is shown whatever the code is, but only code
                                // 1 closes the form. On any other code the user can correct the
                                // fields and save again.
                                ApplicationUtil.showToastInLogin(message);
                                if (code == 1) finish();
                            } catch (Exception e) {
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
        } else {
            ApplicationUtil.showToastInLogin(getResources().getString(R.string.empty_hint_address));
        }
    }

    /**
     * Asks for confirmation first. Only the positive button sends the delete request, and the
     * negative button just closes the dialog.
     */
    private void createDialog(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_del_address);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    delAddress(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void delAddress(String id) {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().delAddressList(id, token, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // Shows the server message and closes the screen on any reply that parses,
                    // without checking a code field. If parsing fails, the screen stays open.
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject object = new JSONObject(content);
                        ApplicationUtil.showToastInLogin(object.getString("msg"));
                        finish();
                    } catch (Exception e) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
        // Pairs with the register call in onCreate, so a finished activity no longer receives
        // EventMessage posts.
        EventBus.getDefault().unregister(this);
    }
}
