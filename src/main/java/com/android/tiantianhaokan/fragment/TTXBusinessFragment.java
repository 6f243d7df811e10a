/*
 * Shows a paged, pull-to-refresh list of orders fetched through HttpAPIControl.getOderList,
 * filtered by the "type" and "ttxtype" arguments, and lets the user file a complaint on an order
 * with up to three pictures. Pull-down and onResume reset the page counter to 0 and replace the
 * list, while pull-up advances it and appends; a failed pull-up steps it back. The adapter shares
 * the row list and the handler: message 1 reloads page 0, and message 11 records an id in a static
 * list that onDestroy later clears from SharedPMananger. onActivityResult serves two picker
 * results: 1111 uploads a picture and stores its URL under the last recorded id, and 33333 fills
 * the complaint dialog's picture slots and collects uploaded URLs. Those URLs are what
 * complaintTtxOrder sends, and a successful complaint posts message 1 to reload the list.
 */
package com.android.tiantianhaokan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.TTXRecyclerViewAdapter;
import com.android.tiantianhaokan.bean.OderListBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.util.FileUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TTXBusinessFragment extends Fragment {
    private final static String TAG = "TTXBusinessFragment";
    private TTXRecyclerViewAdapter mAdapter;
    protected View rootView;
    /**
     * Both come from the fragment arguments and are sent with every list request and handed to the
     * adapter.
     */
    private String mType;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The same list instance is given to the adapter and passed back through setDate, so clearing
     * or appending here changes what the adapter holds.
     */
    private List<OderListBean.DataBean> mCardList = new ArrayList<>();
    private String mToken;
    private String mTTXType;
    /**
     * Static, so every instance shares it: holds the id from the most recent message 11, and
     * serves as the preference key for 1111 uploads and as the confirm button's tag.
     */
    private static String  id;
    private TextView mSureBtn;
    private EditText mContentEdit;
    private Dialog mComplaintDialog;
    private ImageView mPic_01,mPic_02,mPic_03;
    private RoundProgressDialog progressDialog;
    /**
     * Page index sent as a string with a page size of "10"; after two pull-ups from a fresh load
     * it is 2 and the request carries "2".
     */
    private int page = 0;//页面加载的页数.

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The message can arrive after the fragment has been detached, so the reload
                    // only runs while it is still added.
                    if(isAdded()){
                        page = 0;
                        initData(page, true);
                    }

                    break;
                case 11:
                    // msg.obj must be a String or this cast throws; the id is also kept once in
                    // the static list so onDestroy can remove its stored key.
                    id = (String) msg.obj;
                    if (!list.contains(id)) {
                        list.add(id);
                    }
                    break;
            }
        }
    };
    /**
     * Static, so entries outlive any one fragment; each entry is a SharedPMananger key that
     * onDestroy removes.
     */
    private static List<String> list =new ArrayList<>();

    /**
     * 上传需要的参数.
     */

    private List<String> mImageList = new ArrayList<>();
    /**
     * mImageUrl gathers the server URLs of uploaded complaint pictures, while mImageList above
     * holds the local paths, used to reject repeats and to pick the next picture slot.
     */
    private List<String> mImageUrl = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView  =inflater.inflate(R.layout.fragment_layout_ttx_list, container, false);
        // getArguments() must return a Bundle here; a fragment created without arguments fails
        // with a NullPointerException.
        mType = getArguments().getString("type");
        mTTXType = getArguments().getString("ttxtype");
        mPullToRefreshListView = rootView.findViewById(R.id.mylistView);
        // BOTH enables pull-down (reload page 0) and pull-up (next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The field list outlives the view, so a recreated view would otherwise start with the old
        // rows.
        mCardList.clear();
        try {
            // Read once per view creation; if no token is stored the empty default is sent with
            // each request.
            mToken = SharedPMananger.getString("token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog = RoundProgressDialog.createDialog(getActivity());
        // Passing mHandler lets the adapter post the messages handled above; the child fragment
        // manager scopes any fragments the adapter shows to this fragment.
        mAdapter = new TTXRecyclerViewAdapter(this,mCardList, mType,mTTXType,mToken,mHandler, getChildFragmentManager());
        mPullToRefreshListView.setAdapter(mAdapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isAdded()){
                    page = 0;
                    initData(page, true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isAdded()){
                    // The page advances before the request; initData's failure path steps it back,
                    // so a failed load of page 3 leaves page at 2.
                    page++;
                    initData(page, false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isAdded()){
            // Runs on every resume, including the return from the image picker, so the list is
            // reloaded from the first page each time.
            page = 0;
            initData(page, true);
        }
    }

    /**
     * The page parameter shadows the field; the field is only changed by callers and by the
     * failure rollback.
     */
    public void initData(int page,final boolean isRefresh) {
        try {
            HttpAPIControl.newInstance().getOderList("2",mTTXType,page+"", "10", mType, mToken, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if(mPullToRefreshListView!=null){
                        mPullToRefreshListView.onRefreshComplete();
                    }
                    // A failed pull-up steps the page back, so the next one asks for it again.
                    if (!isRefresh) {
                        TTXBusinessFragment.this.page--;
                    }

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);

                    if(mPullToRefreshListView!=null){
                        // Stop the refresh indicator before parsing so it ends even when the body
                        // cannot be parsed.
                        mPullToRefreshListView.onRefreshComplete();
                    }
                    Type type = new TypeToken<OderListBean>() {
                    }.getType();
                    Log.e(TAG, "getOderList onSuccess: statusCode = " + statusCode + "---context = " + content);
                    OderListBean oderListBean = (OderListBean) ParseUtils.Gson2Object(content, type);
                    // An unparsable body leaves the current rows untouched.
                    if (oderListBean == null) {
                        return;
                    }
                    String code = oderListBean.getCode();
                    if ("1".equals(code)) {
                        // The clear happens only on code "1", so a failed refresh keeps the old
                        // rows; a successful refresh with empty data leaves the list empty.
                        if(isRefresh){
                            mCardList.clear();
                        }
                        if(oderListBean.getData()!=null&&oderListBean.getData().size()>0){
                            mCardList.addAll(oderListBean.getData());
                        }

                        mAdapter.setDate(mCardList);
                    }

                }


            });
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public TTXRecyclerViewAdapter getAdapter(){
        return mAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i(TAG, "onActivityResult: requestCode = " + requestCode + "---resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is uploaded, and on code 1 its URL is stored in SharedPMananger under
        // the string form of the static id so rows can read it back after notifyDataSetChanged;
        // the server msg is toasted whatever the code.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                try {
                    String token = SharedPMananger.getString("token", "");
                    String path = FileUtils.getRealPathFromURI(getActivity(), data.getData());
                    File file = new File(path);
                    HttpAPIControl.newInstance().loadFile(file, token, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            Log.i(TAG, "onSuccess: statusCode = " + statusCode + "---content = " + content);
                            // Shown in onStart and dismissed on both success and failure.
                            progressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 1) {
                                    JSONObject imgDto = jsonObject.getJSONObject("data");
                                    String imgUrl = imgDto.getString("url");
                                    SharedPMananger.putString(""+id, imgUrl);
                                    if(getAdapter()!=null){
                                        getAdapter().notifyDataSetChanged();
                                    }
                                }
                                ToastUtils.showToast(getActivity(), msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            Log.i(TAG, "onFailure: error = " + error + "----content = " + content);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog.show();
                        }
                    });
                } catch (Exception e) {
                    Log.i(TAG, "onActivityResult: e = " + e);
                }
            }
        }

        // Each new path fills the next free slot and reveals the one after it. For example, the
        // first pick loads into mPic_01 and shows mPic_02, and the third loads into mPic_03. A
        // repeated path only shows a toast, yet it is still uploaded below.
        if (requestCode == 33333 && resultCode == Activity.RESULT_OK) {

            if (data != null && data.getData() != null) {
                    try{
                        String token = SharedPMananger.getString("token", "");
                        String path = FileUtils.getRealPathFromURI(getActivity(), data.getData());
                        File file = new File(path);
                        // A fourth distinct path matches none of the size branches, so no view
                        // changes.
                        if(!mImageList.contains(path)){
                            mImageList.add(path);
                            if(mImageList.size()==1){
                                Glide.with(getActivity()).load(path).into(mPic_01);
                                mPic_02.setVisibility(View.VISIBLE);
                            }else if(mImageList.size()==2){
                                mPic_03.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(path).into(mPic_02);

                            }else if(mImageList.size()==3){
                                Glide.with(getActivity()).load(path).into(mPic_03);
                            }
                        }else{
                            ToastUtils.showToast(getActivity(),"选择的图片已存在，请重新选择");
                        }

                        // No progress dialog here, and the URL is added only once even if the same
                        // picture comes back twice.
                        HttpAPIControl.newInstance().loadFile(file, token, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                super.onSuccess(statusCode, content);
                                Log.i(TAG, "onSuccess: content = " + content);
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if(code==1){
                                        JSONObject imgDto = jsonObject.getJSONObject("data");
                                        String imgUrl = imgDto.getString("url");
                                        if(!mImageUrl.contains(imgUrl)){
                                            mImageUrl.add(imgUrl);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                Log.i(TAG, "onFailure: error = " + error);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the stored URL for every id ever recorded, including ids recorded by earlier
        // instances, since the list is static.
        for(int i=0;i<list.size();i++){
            SharedPMananger.remove(list.get(i));
        }
    }

    public void showComplaintDialog (final String ttx_order_id, final String  deal_user_id) {
        // Each complaint starts with no pictures.
        mImageList.clear();
        mImageUrl.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.complaint_dialog_layout, null);
        // Must run before setTag because it assigns mSureBtn for this dialog's view.
        initComplaintDialog(view,ttx_order_id,deal_user_id);
        // Tags the confirm button with the id from the most recent message 11.
        mSureBtn.setTag(id);
        builder.setView(view);
        mComplaintDialog = builder.create();
        mComplaintDialog.show();
    }

    /**
     * Binds the dialog views: any of the three pictures opens the picker, and confirm sends the
     * complaint with the order and user ids captured here.
     */
    private void initComplaintDialog(View view, final String ttx_order_id, final String deal_user_id) {
        mContentEdit = view.findViewById(R.id.content);
        mSureBtn = view.findViewById(R.id.confirm);
        mPic_01 = view.findViewById(R.id.pic_iv_01);
        mPic_02 = view.findViewById(R.id.pic_iv_02);
        mPic_03 = view.findViewById(R.id.pic_iv_03);
        mPic_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageActivity();
            }
        });

        mPic_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageActivity();
            }
        });

        mPic_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageActivity();
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complaintTtxOrder(ttx_order_id,deal_user_id);
            }
        });
        // Focuses the reason field and raises the keyboard as soon as the dialog is built.
        showInputTips(mContentEdit);
    }

    /**
     * 弹出软键盘
     */
    private void showInputTips(EditText editText) {
        //设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    private void startImageActivity() {
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under request 33333.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 33333);
    }


    /**
     * 投诉订单.
     */
    private void complaintTtxOrder(String ttx_order_id, String deal_user_id) {
        // An empty reason stops here with a toast, so no request is sent.
        if(TextUtils.isEmpty(mContentEdit.getText())){
            ToastUtils.showToast(getActivity(),"请输入投诉原因");
            return;
        }
        // mImageUrl is read at click time, so pictures whose upload has not yet returned are left
        // out.
        HttpAPIControl.newInstance().complaintTtxOrder(ttx_order_id,deal_user_id, mContentEdit.getText().toString(),mImageUrl,mToken,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i(TAG, "onSuccess: content = " + content);
                progressDialog.dismiss();
                Type type = new TypeToken<OderListBean>() {
                }.getType();
                OderListBean oderListBean = (OderListBean) ParseUtils.Gson2Object(content, type);
                String msg = oderListBean.getMsg();
                String code = oderListBean.getCode();
                // On code "1" the list reloads from page 0 through message 1 and the dialog
                // closes; the server msg is toasted in every case.
                if ("1".equals(code)) {
                    mHandler.sendEmptyMessage(1);
                    mComplaintDialog.dismiss();
                }
                ToastUtils.showToast(getActivity(), msg);
            }


            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                progressDialog.dismiss();
                Log.i(TAG, "onFailure: contnt = " + content);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }
        });
    }


}
