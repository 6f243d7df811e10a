/*
 * Shows three text fields with cancel and confirm buttons, and reports the result to one listener.
 * The constructor inflates the layout, wires both buttons to onClick and keeps the fields. onClick
 * then either calls cancel or joins the trimmed inputs, calling onSelectAddress only when all
 * three are filled. setSelectAddressListener must be called first, or clicks do nothing.
 */
package com.android.tiantianhaokan.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.util.ToastUtils;

/**
 * Asks for province, city and area and hands them back as "province-city-area".
 */
public class AddressPickerView extends LinearLayout implements View.OnClickListener {
    private EditText mProvince;
    private EditText mCity;
    private EditText mArea;
    /**
     * The single receiver. Setting a new one replaces the old, and while it is null both buttons
     * are ignored.
     */
    private ISelectAddressListener mListener;

    public interface ISelectAddressListener {
        void onSelectAddress(String addressString);

        void cancel();
    }

    /**
     * Only a Context constructor is provided, so the view is meant to be created in code. The
     * layout must contain the five ids looked up here, or findViewById returns null and the calls
     * below throw.
     */
    public AddressPickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.address_picker_view_layout, this);
        mProvince = findViewById(R.id.picker_province);
        mCity = findViewById(R.id.picker_city);
        mArea = findViewById(R.id.picker_area);
        findViewById(R.id.picker_cancel).setOnClickListener(this);
        findViewById(R.id.picker_sure).setOnClickListener(this);
    }

    public void setSelectAddressListener(ISelectAddressListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Returns before checking which button was pressed, so with no listener even cancel does
        // nothing.
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.picker_cancel) {
            mListener.cancel();
            return;
        }
        // The receiver splits the text on "-" and needs all three parts.
        String province = mProvince.getText().toString().trim();
        String city = mCity.getText().toString().trim();
        String area = mArea.getText().toString().trim();
        // Trimming comes first, so a field holding only spaces counts as empty and shows a toast
        // instead of calling the listener.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)) {
            ToastUtils.showToast(getContext(), "请填写省、市、区");
            return;
        }
        // For example, the inputs " A ", "B" and "C " give "A-B-C".
        mListener.onSelectAddress(province + "-" + city + "-" + area);
    }
}
