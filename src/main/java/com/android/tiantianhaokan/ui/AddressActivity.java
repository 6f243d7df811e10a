/*
 * Lists the user's saved addresses and opens AddAddressActivity to add or edit one. The list is
 * fetched again in every onResume, so changes made on the edit screen show on return. When the
 * screen is opened with isFromConfirmOrder, tapping a row returns that address as the "data" extra
 * with RESULT_OK. For editing, the chosen address is handed over as a sticky EventMessage, which
 * AddAddressActivity receives when it registers with EventBus.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.AddressListAdapter;
import com.android.tiantianhaokan.bean.AddressListBean;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.EventMessage;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddressActivity extends AppCompatActivity {

    private ImageView mLeft;
    private TextView mTitle;
    private TextView mAddAddress;
    private List<AddressListBean.DataBean> mList;
    private AddressListAdapter addressListAdapter;
    private ListView mListView;
    private TextView mDefTextView;
    /**
     * Set from the intent extra. When it is false, tapping a row does nothing.
     */
    private boolean isFromConfirmOrder = false;
    private String mId;
    /**
     * Index in mList of the row to return. Both the tap handler and the selection pass in getdata
     * set it.
     */
    private int mCurrentPoistion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_address_list);
        Intent intent = getIntent();
        if (intent != null) {
            isFromConfirmOrder = intent.getBooleanExtra("isFromConfirmOrder", false);
        }
        initView();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_head_title);
        mTitle.setText(R.string.my_address);
        mLeft = findViewById(R.id.iv_head_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAddAddress = findViewById(R.id.add_adress_text);
        mAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                // The "new" extra makes AddAddressActivity drop any sticky address still posted,
                // so the form opens empty.
                intent.putExtra("new", true);
                startActivity(intent);
            }
        });

        mListView = findViewById(R.id.address_list);
        mDefTextView = findViewById(R.id.no_address_text);
        addressListAdapter = new AddressListAdapter(this);
        addressListAdapter.setUpdateClickListener(new AddressListAdapter.AddressClickListener() {
            @Override
            public void OnUpdateClickListener(AddressListBean.DataBean bean) {
                if (bean != null) {
                    // Posted as sticky before the activity starts, so the event is waiting when
                    // AddAddressActivity registers in onCreate. No "new" extra is added, so that
                    // screen opens in edit mode.
                    EventBus.getDefault().postSticky(new EventMessage(bean));
                    Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                    startActivity(intent);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isFromConfirmOrder) {
                    mCurrentPoistion = position;
                    setResult();
                    finish();
                }

            }
        });
    }

    private void setResult() {
        Intent intent = new Intent();
        // With no list loaded, the result carries no extra and the caller gets RESULT_OK without
        // data.
        if (mList != null) {
            intent.putExtra("data", mList.get(mCurrentPoistion));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getdata() {
        try {
            String token = SharedPMananger.getString("token", "");
            HttpAPIControl.newInstance().getAddressList(token, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    AddressListBean addressListBean = (AddressListBean) ParseUtils.Gson2Object(content, new TypeToken<AddressListBean>() {
                    }.getType());
                    // The loop marks the selected row. When mId is set, that is the entry whose id
                    // equals mId; otherwise it is each entry with an is_yes of 1. mCurrentPoistion
                    // ends at the last marked index. For example, three entries with is_yes 0, 1,
                    // 0 and a null mId mark index 1, so mCurrentPoistion becomes 1.
                    if (addressListBean != null && addressListBean.getData().size() > 0) {
                        mDefTextView.setVisibility(View.GONE);
                        mList = addressListBean.getData();
                        for (int i = 0; i < mList.size(); i++) {
                            AddressListBean.DataBean bean = mList.get(i);
                            if (mId != null) {
                                if (mId.equals(bean.getId())) bean.setIs_select(true);
                            } else {
                                if (bean.getIs_yes() == 1) {
                                    bean.setIs_select(true);
                                }
                            }
                            if (bean.isIs_select()) {
                                mCurrentPoistion = i;
                            }
                        }
                    } else {
                        // An empty or missing reply shows the no-address text. A loaded list is
                        // cleared so that a later tap cannot return an address that is gone.
                        if (mList != null && mList.size() > 0) mList = null;
                        mDefTextView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is attached again on each reply and then given the list, which
                    // can be null when no addresses came back.
                    mListView.setAdapter(addressListAdapter);
                    addressListAdapter.setListDate(mList);

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed request only shows the no-address text, and the adapter keeps
                    // whatever it showed before.
                    super.onFailure(error, content);
                    mDefTextView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and on every return to this screen, so the list reloads after an
        // address is added, edited or deleted.
        getdata();
    }


}
