/*
 * Feeds a list widget with address rows. setListDate replaces the adapter's own copy of the rows
 * and triggers a redraw. getView builds or reuses each row and shows a default label when is_yes
 * is 1, a selected or unselected check image, the address fields and a masked phone number.
 * Tapping a row's edit image hands that row's bean to the listener registered through
 * setUpdateClickListener, if any.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.AddressListBean;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    public List<AddressListBean.DataBean> addressList = new ArrayList<>();
    private Context context;
    private AddressClickListener clickListener;

    public AddressListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Copies the entries into the held list rather than keeping the caller's list, and passing
     * null leaves the adapter empty.
     */
    public void setListDate(List<AddressListBean.DataBean> addressList) {
        this.addressList.clear();
        if (addressList != null) {
            this.addressList.addAll(addressList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public AddressListBean.DataBean getItem(int position) {

        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids only hold until the next setListDate.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AddressListBean.DataBean item = getItem(position);
        ViewHodler holder;
        // A recycled row already carries its holder in its tag, set when the row was first
        // inflated, so the view lookups run only for new rows.
        if (convertView != null) {
            holder = (ViewHodler) convertView.getTag();
        } else {
            holder = new ViewHodler() ;
            convertView = View.inflate(context, R.layout.address_list_item, null);
            holder.checkbutton = convertView.findViewById(R.id.check_button);
            holder.editImg = convertView.findViewById(R.id.edit_img);
            holder.defText = convertView.findViewById(R.id.def_text);
            holder.province = convertView.findViewById(R.id.province);
            holder.city = convertView.findViewById(R.id.city);
            holder.area = convertView.findViewById(R.id.area);
            holder.detAddress = convertView.findViewById(R.id.detailed_address);
            holder.userName = convertView.findViewById(R.id.name);
            holder.phoneNumber = convertView.findViewById(R.id.phone_number);
            convertView.setTag(holder);
        }
        if (item.getIs_yes() == 1) {
            holder.defText.setVisibility(View.VISIBLE);
        } else {
            holder.defText.setVisibility(View.GONE);
        }

        if (item.isIs_select()) {
            holder.checkbutton.setImageDrawable(context.getDrawable(R.drawable.select));
        } else {
            holder.checkbutton.setImageDrawable(context.getDrawable(R.drawable.unselect));
        }

        holder.province.setText(item.getProvince());
        holder.city.setText(item.getCity());
        holder.area.setText(item.getArea());
        holder.detAddress.setText(item.getRec_address());
        holder.userName.setText(item.getRec_name());
        // Mask the fourth to seventh digits of the phone number
        String mobile = item.getRec_mobile();
        // For example, 13812345678 becomes 138****5678; the number must have at least seven
        // characters for these substrings.
        holder.phoneNumber.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));

        // The handler is reattached on every bind so a recycled row reports its current item, and
        // the listener is read at click time, so one set later still applies.
        holder.editImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.OnUpdateClickListener(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches each row's child views so they are looked up only once per inflated row.
     */
    class ViewHodler {
        public ImageView checkbutton;
        public ImageView editImg;
        public TextView defText;
        public TextView province;
        public TextView city;
        public TextView area;
        public TextView detAddress;
        public TextView userName;
        public TextView phoneNumber;
    }

    public void setUpdateClickListener(AddressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the bean of the row whose edit image was tapped.
     */
    public interface AddressClickListener {
        void OnUpdateClickListener(AddressListBean.DataBean item);
    }
}
