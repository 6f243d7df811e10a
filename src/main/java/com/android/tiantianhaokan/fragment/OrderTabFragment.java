/*
 * Shows one tab of shop orders as an expandable list and lets the user cancel, pay for or confirm
 * each order. The tab index given to the constructor picks the order type sent with each list
 * request, and page says which page of that list to ask for. getdata fetches a page and turns each
 * order into a header item holding its goods plus a footer item. A refresh replaces the adapter
 * and a load-more appends to it, and after either one a handler message attaches the child click
 * listener. That listener routes taps to the confirm dialogs, the pay-password dialog or the
 * details screen, and every action the server accepts reloads page zero.
 */
package com.android.tiantianhaokan.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.adapter.ShopOderItemAdapter;
import com.android.tiantianhaokan.bean.ShopOderListBean;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.oder.ShopOderItemBottom;
import com.android.tiantianhaokan.oder.ShopOderItemContent;
import com.android.tiantianhaokan.oder.ShopOderItemTop;
import com.android.tiantianhaokan.ui.OderDetailsActivity;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OrderTabFragment extends Fragment {
    private RecyclerView mPullListView;
    private ShopOderItemTop mShopOderItemTop;
    private ShopOderItemBottom mShopOderItemBottom;
    private ShopOderItemContent mShopOderItemContent;
    /**
     * Zero-based page index sent with each list request. A refresh sets it to 0, a load-more
     * raises it before asking, and a load-more that fails or gets no order list lowers it again.
     */
    private int page=0;
    private ShopOderItemAdapter mAdapter;
    /**
     * Holds only the entries built from the latest response, not every row on screen.
     */
    private ArrayList<MultiItemEntity> list=new ArrayList<>();
    /**
     * Tab index from the constructor; getType maps it to the order type string.
     */
    private int mPostion;
    private RoundProgressDialog progressDialog;
    private PayPassDialog mPasswordDialog;
    private View mContentView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private ClassicsFooter mClassicsFooter;
    private String mOderTypeId;
    /**
     * True from initView until onDestroyView, so setUserVisibleHint only sends requests while the
     * view and its refresh layout exist.
     */
    private boolean isPrepared = false;

    @SuppressLint("ValidFragment")
    public  OrderTabFragment(int postition) {
        this.mPostion=postition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.order_tab_layout,null);
        // Finds the list and refresh layout and sends the first request for page 0; its reply is
        // handled asynchronously by the callbacks in getdata.
        initView(savedInstanceState);
        mClassicsHeader=mContentView.findViewById(R.id.classics_headerc);
        mClassicsFooter=mContentView.findViewById(R.id.classics_footer);
        // Tints the pull header and the load-more footer with the app's green.
        mClassicsHeader.setAccentColor(getActivity().getResources().getColor(R.color.green));
        mClassicsFooter.setAccentColor(getActivity().getResources().getColor(R.color.green));

        return  mContentView;
    }

    /**
     * Created with the fragment, so it handles messages on the creating thread's looper. Message 1
     * is sent after each list load so the click listener is attached to whatever adapter was just
     * set; other values are ignored.
     */
    Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
         if (msg.what==1){
             addChildClickListener();
         }

        }
    };

    private void initView(Bundle savedInstanceState) {
        // Set before the first load so later visibility changes are allowed to reload.
        isPrepared=true;
        mPullListView=mContentView.findViewById(R.id.oder_list_view);
        mSmartRefreshLayout=mContentView.findViewById(R.id.swipeLayout);
        mPullListView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressDialog= RoundProgressDialog.createDialog(getContext());
        // This first load and a visibility change can both ask for page 0; each successful refresh
        // builds its own adapter, so the reply handled last decides what is shown.
        getdata(true,true);
        mSmartRefreshLayout.setEnableLoadMore(true);
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull to refresh starts over at the first page; the success path sets page to 0
                // again as well.
                page=0;
                getdata(true,true);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request so it asks for the next page. With pages 0 and 1
                // shown, page goes from 1 to 2 and page 2 is requested.
                page++;
                getdata(false,false);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time the tab turns visible after its view exists, reloading from page 0 so
        // switching tabs shows fresh orders. Before onCreateView, isPrepared is false and nothing
        // is sent.
        if (isPrepared&&isVisibleToUser){
            page=0;
            getdata(true,true);
        }
    }

    // Maps the tab position to the order type sent to the server
    private String getType() {
        // Example: tab 0 sends "999" and tab 3 sends "3". Any other index leaves mOderTypeId as it
        // was, which stays null if it was never set.
        switch (mPostion){
            case 0:
                mOderTypeId= "999";
                break;
            case 1:
                mOderTypeId= "1";
                break;
            case 2:
                mOderTypeId= "2";
                break;
            case 3:
                mOderTypeId= "3";
                break;
            case 4:
                mOderTypeId= "4";
                break;
        }
        return mOderTypeId;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing of its own, so neither page nor the loaded orders go into the bundle.
        super.onSaveInstanceState(outState);
    }

    private void getdata(boolean isRefresh, boolean isShowDialog) {
      try {
          // The stored login token, or an empty string when none is stored; the order actions
          // below fall back to null instead.
          String token = SharedPMananger.getString("token", "");
          // getType is read again for each request, and page is sent as text, for example "2".
          HttpAPIControl.newInstance().getShopOderList(getType(),String.valueOf( page), token, new AsyncHttpResponseHandler() {
              @Override
              public void onFailure(Throwable error, String content) {
                  super.onFailure(error, content);
                  // Ends whichever animation this request started, so the header or footer stops
                  // spinning on a network failure. A failed load-more steps page back, so the
                  // next one asks for the same page again.
                  if (isRefresh) {
                      mSmartRefreshLayout.finishRefresh();
                  } else {
                      mSmartRefreshLayout.finishLoadMore();
                      page--;
                  }
              }

              @Override
              public void onStart() {
                  super.onStart();

              }

              @Override
              public void onSuccess(int statusCode, String content) {
                  super.onSuccess(statusCode, content);
                  // Parses the whole reply into the list bean; a null bean or null data goes to
                  // the branches below.
                  ShopOderListBean bean = (ShopOderListBean) ParseUtils.Gson2Object(content,new TypeToken<ShopOderListBean>(){}.getType());
                  if (bean != null && bean.getData() != null) {
                      // This local list hides the field of the same name and holds only this
                      // reply's orders, in display order.
                      ArrayList<MultiItemEntity> list = new ArrayList<>();
                      for (int i = 0; i < bean.getData().size(); i++) {
                          // A fresh top and bottom item per order. The fields serve as loop
                          // variables, so after the loop they point at the last order's items.
                          mShopOderItemTop = new ShopOderItemTop();
                          mShopOderItemBottom = new ShopOderItemBottom();
                          // Each goods line becomes a sub item of its order's top item. Example:
                          // orders with 3 and 1 goods give four entries, top, bottom, top, bottom,
                          // whose tops hold 3 and 1 sub items.
                          for (int j = 0; j < bean.getData().get(i).getOrder_goods().size(); j++) {
                              mShopOderItemContent = new ShopOderItemContent();
                              mShopOderItemContent.setAttrname(bean.getData().get(i).getOrder_goods().get(j).getAttr_name());
                              mShopOderItemContent.setGoodsamount(bean.getData().get(i).getOrder_goods().get(j).getGoods_amount());
                              mShopOderItemContent.setGoodsname(bean.getData().get(i).getOrder_goods().get(j).getGoods_name());
                              mShopOderItemContent.setGoodsnum(bean.getData().get(i).getOrder_goods().get(j).getGoods_num());
                              mShopOderItemContent.setImgpath(bean.getData().get(i).getOrder_goods().get(j).getAttr_img());
                              mShopOderItemContent.setGorderid(bean.getData().get(i).getOrder_goods().get(j).getG_order_id());
                              mShopOderItemTop.addSubItem(mShopOderItemContent);
                          }
                          mShopOderItemTop.setShopTitle(bean.getData().get(i).getNickname());
                          mShopOderItemTop.setOderDate(bean.getData().get(i).getCreatetime_text());
                          mShopOderItemTop.setOderStatus(bean.getData().get(i).getStatus_text());
                          mShopOderItemBottom.setAmount(bean.getData().get(i).getAmount());
                          mShopOderItemBottom.setGoodstotalnum(bean.getData().get(i).getGoods_total_num());
                          mShopOderItemBottom.setOderid(bean.getData().get(i).getId());
                          // Both the pay total and the total are filled from the same total_ttx
                          // value.
                          mShopOderItemBottom.setPaytotalttx(bean.getData().get(i).getTotal_ttx());
                          mShopOderItemBottom.setTotalttx(bean.getData().get(i).getTotal_ttx());
                          mShopOderItemBottom.setStatustext(bean.getData().get(i).getStatus_text());
                          // The status picks what the footer's status button does: 1 opens
                          // payment, any other value asks to confirm completion.
                          mShopOderItemBottom.setStatus(bean.getData().get(i).getStatus());
                          list.add(mShopOderItemTop);
                          list.add(mShopOderItemBottom);
                      }
                      // The field now holds only this page's entries; the local list goes to the
                      // adapter below.
                      OrderTabFragment.this.list = list;
                      // Ends the header or footer animation before the adapter changes.
                      if (isRefresh) {
                          mSmartRefreshLayout.finishRefresh();
                      } else {
                          mSmartRefreshLayout.finishLoadMore();
                      }
                      if (isRefresh) {
                          page = 0;
                          // A refresh builds a new adapter over this page only, dropping any pages
                          // loaded earlier; expandAll lists each header's goods beneath it.
                          mAdapter = new ShopOderItemAdapter(OrderTabFragment.this.list);
                          mAdapter.expandAll();
                          mPullListView.setAdapter(mAdapter);
                          // The new adapter has no child listener yet, so the handler attaches one
                          // on a later turn of the main loop.
                          mHandler.sendEmptyMessage(1);
                      } else {
                          // A load-more that returns no orders adds nothing and keeps page raised,
                          // so the next load-more asks for the page after it.
                          if (OrderTabFragment.this.list != null && OrderTabFragment.this.list.size() > 0) {
                              // Appends after the existing rows; with the four entries above, both
                              // orders go to the end of the list.
                              mAdapter.addData(OrderTabFragment.this.list);
                              mAdapter.expandAll();
                          }
                          mHandler.sendEmptyMessage(1);
                      }
                  } else if (isRefresh) {
                      // A reply that is no order list (unparsable, or a refusal without data) ends
                      // the animation as a failure does.
                      mSmartRefreshLayout.finishRefresh();
                  } else {
                      mSmartRefreshLayout.finishLoadMore();
                      page--;
                  }
              }
          });
      }catch (Exception e){
          e.printStackTrace();
      }

    }

    private void addChildClickListener() {
        if (mAdapter!=null){
            // position is the row in the adapter's data, so getItem returns the entity of the row
            // whose child view was tapped. Each cast expects that view id to appear only in that
            // row type's layout.
            mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                switch (view.getId()) {
                    case R.id.bottom_cancel:
                        // The cancel button sits on the footer row, which carries the order id.
                        String oderid = ((ShopOderItemBottom) mAdapter.getItem(position)).getOderid();
                        cancelOderDialg(oderid);
                        break;
                    case R.id.shop_content_layout:
                        ShopOderItemContent contentItem = (ShopOderItemContent) mAdapter.getItem(position);
                        // Opens the details screen with the goods line's g_order_id, not the order
                        // id of its footer.
                        String id = contentItem.getGorderid();
                        Intent mInent = new Intent(getContext(), OderDetailsActivity.class);
                        mInent.putExtra("id", id);
                        startActivity(mInent);
                        break;
                    case R.id.bottom_btn_status:
                        ShopOderItemBottom statusItem = (ShopOderItemBottom) mAdapter.getItem(position);
                        String statushopid =statusItem.getOderid();
                        int status = statusItem.getStatus();
                        // Status 1 asks for the pay password; every other status goes to the
                        // completion confirm.
                        if (status==1){
                            payOder( statushopid);
                        }else {
                            completeOderDialog(statushopid);
                        }
                        break;
                    default:
                        break;
                }
            });
        }
    }

    private void completeOderDialog(String id) {
        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.oder_complete_message);
        // Only the positive button sends the request; the negative one does nothing beyond closing
        // the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                completeOder(id);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void cancelOderDialg(String id) {
        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.oder_dialog_message);
        // Same pattern as the completion dialog: only the confirm button reaches cancelOder.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOder(id);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    private void completeOder(String id) {
        try {
            // Token read fresh for each action; null when none is stored.
            String token = SharedPMananger.getString("token", null);
            HttpAPIControl.newInstance().completeOder(id,token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    // Hidden before parsing, so the spinner goes away even when the body is not
                    // JSON.
                    progressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(content);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        // Code 1 means the server accepted the action; page 0 is reloaded to show
                        // the new status. The server's msg is toasted whatever the code, but a
                        // body without code or msg throws and shows no toast.
                        if (code == 1) {
                            page=0;
                            getdata(true,true);
                        }
                        ToastUtils.showToast(getContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Spinner covers the time between sending and either callback.
                    progressDialog.show();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // A network failure only hides the spinner; no message is shown.
                    progressDialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void cancelOder( String oderid) {
        try {
            String token = SharedPMananger.getString("token", null);
            // Same flow as completeOder, against the cancel endpoint: spinner while waiting,
            // reload on code 1, toast of the server message.
            HttpAPIControl.newInstance().cancelOder(oderid,token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    progressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(content);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 1) {
                            page=0;
                            getdata(true,true);
                        }
                        ToastUtils.showToast(getContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    progressDialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void payOder(String oderid) {
        // A new password dialog on each tap replaces the one kept in the field.
        mPasswordDialog = new PayPassDialog(getContext());
        // Hides the forgotten-password link when the dialog's layout has one.
        TextView tv_forget = mPasswordDialog.getPayViewPass().getRootView().findViewById(R.id.tv_forget);
        if (tv_forget != null) {
            tv_forget.setVisibility(View.GONE);
        }
        mPasswordDialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                try {
                    String token = SharedPMananger.getString("token", null);
                    // Sends the order id with the password just entered; the spinner shows on top
                    // of the password dialog while waiting.
                    HttpAPIControl.newInstance().goodsOrderPay(oderid, passContent,token,  new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            progressDialog.dismiss();
                            try {
                                JSONObject object = new JSONObject(content);
                                int code = object.getInt("code");
                                String msg = object.getString("msg");
                                // Only an accepted payment closes the password dialog and reloads
                                // page 0; with any other code the dialog stays open and the
                                // server's message is toasted.
                                if (code == 1) {
                                    mPasswordDialog.dismiss();
                                    page=0;
                                    getdata(true,true);
                                }
                                ToastUtils.showToast(getContext(), msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog.show();
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // A network failure closes both the password dialog and the spinner.
                            mPasswordDialog.dismiss();
                            progressDialog.dismiss();
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPayClose() {
                // Closing the dialog sends nothing.
                mPasswordDialog.dismiss();
            }

            @Override
            public void onPayForget() {

                // The forgotten-password action also just closes the dialog; nothing is sent.
                mPasswordDialog.dismiss();

            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so setUserVisibleHint sends no requests until onCreateView builds a new view.
        isPrepared=false;
    }
}
