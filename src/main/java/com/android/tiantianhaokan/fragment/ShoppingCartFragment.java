/*
 * Shows the user's shopping cart as an expandable list, with one group per entry in the server's
 * data (headed by a nickname) and that entry's cart rows as children. initData reads the stored
 * token and fetches the cart; on success the shared mList is refilled in place, the adapter is
 * notified and every group is expanded. The adapter reads and changes selection flags and
 * quantities directly on the beans in mList, and recomputes the group ticks, the select-all tick
 * and the footer total each time a group row is drawn. The order button gathers selected rows into
 * order beans for the confirm-order screen, while long press or the delete button asks before
 * removing a row and reloading.
 */
package com.android.tiantianhaokan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.GoodsOrderBean;
import com.android.tiantianhaokan.bean.ShoppingCartBean;
import com.android.tiantianhaokan.ui.CommodityDetailsActivity;
import com.android.tiantianhaokan.ui.ConfirmOrderActivity;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references that the inner adapter writes into, so initView must run before any
 * adapter callback touches mSelectAllImage or mAllPrice.
 */
public class ShoppingCartFragment extends Fragment {

	private static final String TAG = "ShoppingCartFragment";
	private View mContentView;
	private ImageView mBackImage;
	/**
	 * Set by initData on every load and reused by the delete and quantity requests, so those
	 * requests send whatever token was last read.
	 */
	private String mToken;
	/**
	 * The one list shared by the fragment and the adapter; it is only cleared and refilled, never
	 * reassigned, so the adapter's view of it stays current.
	 */
	private List<ShoppingCartBean.DataBean> mList = new ArrayList<>();
	private ExpandableListView mExpandableListView;
	private ShoppingCartExpandableListViewAdpater mAdpater;
	private RelativeLayout mNoContant;
	private LinearLayout mSelectAllLayout;
	private ImageView mSelectAllImage;
	private TextView mAllPrice;
	private Button mOrderBtn;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.shopping_cart_layout, null);
		// initView runs first because the response handlers started by initData use mNoContant,
		// mExpandableListView and the adapter.
		initView();
		initData();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		mBackImage = mContentView.findViewById(R.id.back_image);
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mExpandableListView = mContentView.findViewById(R.id.elv_shopping_car);
		mNoContant = mContentView.findViewById(R.id.rl_no_contant);

		mSelectAllLayout = mContentView.findViewById(R.id.ll_select_all);
		mSelectAllImage = mContentView.findViewById(R.id.iv_select_all);
		mAllPrice = mContentView.findViewById(R.id.all_price);
		mOrderBtn = mContentView.findViewById(R.id.btn_order);

		// The adapter starts over the empty mList and draws nothing until the first successful
		// load fills it.
		mAdpater = new ShoppingCartExpandableListViewAdpater();
		mExpandableListView.setAdapter(mAdpater);

		mOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty cart gives a toast and no navigation.
				if (mList == null || mList.size() == 0) {
					ToastUtils.showToast(getActivity(), "购物车中无数据，请前往首页购买");
					return;
				}
				Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
				List<GoodsOrderBean.DataBean> data = new ArrayList<>();

				// Builds one order group per cart entry that has at least one selected row; for
				// example, a shop with 2 of 3 rows ticked yields a group with 2 order goods, and a
				// shop with none ticked is left out.
				for (int i = 0; i < mList.size(); i++) {
					ShoppingCartBean.DataBean dataBean = mList.get(i);
					List<ShoppingCartBean.DataBean.CartBean> cart = dataBean.getCart();
					GoodsOrderBean.DataBean goodsOrderBean = new GoodsOrderBean.DataBean();
					List<GoodsOrderBean.DataBean.OrderGoodsBean> order_goods = new ArrayList<>();

					for (int j = 0; j < cart.size(); j++) {
						ShoppingCartBean.DataBean.CartBean cartBean = cart.get(j);
						if (cartBean.isChildIsSelect()) {
							GoodsOrderBean.DataBean.OrderGoodsBean order_good = new GoodsOrderBean.DataBean.OrderGoodsBean();
							order_good.setAttr_name(cartBean.getAttr_name());
							order_good.setGoods_name(cartBean.getGoods_name());
							order_good.setGoods_price(cartBean.getGoods_price());
							// Quantities are stored as strings, so a value that is not an integer
							// throws NumberFormatException here.
							order_good.setGoods_num(Integer.parseInt(cartBean.getGoods_num()));
							order_good.setAttr_img(cartBean.getAttr_img());

							// Amounts are quantity times unit value, formatted to two decimals;
							// e.g. 3 units at price "12.5" with one_ttx_coin 2.0 give goods_amount
							// "37.50" and goods_total_ttx "6.00".
							DecimalFormat df = new DecimalFormat("0.00");
							double price = order_good.getGoods_num() * Double.parseDouble(cartBean.getGoods_price());
							double gold = order_good.getGoods_num() * cartBean.getOne_ttx_coin();

							order_good.setGoods_amount(df.format(price));
							order_good.setGoods_total_ttx(df.format(gold));

							// The cate_id passed on is the cart row's own id, not the row's
							// getCate_id value.
							order_good.setCate_id(Integer.parseInt(cartBean.getId()));

							order_goods.add(order_good);
						}

					}

					if (order_goods.size()>0) {
						goodsOrderBean.setNickname(dataBean.getNickname());
						goodsOrderBean.setOrder_goods(order_goods);
						data.add(goodsOrderBean);
					}

				}

				// Nothing ticked in any group stops here with a toast, so the confirm screen never
				// receives an empty list.
				if(data.size() == 0) {
					ToastUtils.showToast(getActivity(), "请选择付款的商品");
					return;
				}

				// The ArrayList is Serializable, so the cast holds; isFromeGoods false tells the
				// target screen the items came from the cart.
				intent.putExtra("data", (Serializable) data);
				intent.putExtra("isFromeGoods", false);
				startActivity(intent);

			}
		});


		// A tap on a child opens the goods detail screen by goods_id; returning false leaves the
		// click unconsumed.
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
				ShoppingCartBean.DataBean dataBean = mList.get(groupPosition);
				ShoppingCartBean.DataBean.CartBean cartBean = dataBean.getCart().get(childPosition);
				String goods_id = cartBean.getGoods_id();
				intent.putExtra("id", goods_id);
				startActivity(intent);
				return false;
			}
		});

		// Long press turns the flat position into a packed one; group rows do nothing, while child
		// rows look up their cart id and open the delete dialog.
		mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				long packedPosition = mExpandableListView.getExpandableListPosition(position);
				int itemType = ExpandableListView.getPackedPositionType(packedPosition);
				switch (itemType) {
					case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
						ExpandableListView.getPackedPositionGroup(packedPosition);
						break;
					case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
						int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
						int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
						ShoppingCartBean.DataBean dataBean = mList.get(groupPosition);
						ShoppingCartBean.DataBean.CartBean cartBean = dataBean.getCart().get(childPosition);
						String cart_id = cartBean.getId();
						ShowDelectDialog(cart_id);
						break;
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

	}


	/**
	 * Confirm dialog shared by long press and the row delete button; only the positive button
	 * sends the delete request.
	 */
	private void ShowDelectDialog(final String cart_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否删除当前商品");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cacalGoodsCart(cart_id);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Sends the cart row id with the token; on code 1 the whole cart is reloaded, the server
	 * message is shown whenever the reply parses, a JSON error is only printed and a transport
	 * failure is only logged.
	 */
	private void cacalGoodsCart(String cart_id) {
		HttpAPIControl.newInstance().cacalGoodsCart(cart_id, mToken, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i(TAG, "onSuccess: cacalGoodsCart content = " + content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					if (code == 1) {
						initData();
					}
					ToastUtils.showToast(getActivity(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i(TAG, "onFailure: cacalGoodsCart content = " + content);
			}
		});
	}

	/**
	 * Public so callers outside the fragment can trigger a refresh; the token is read again on
	 * every call.
	 */
	public void initData() {
		try {
			mToken = SharedPMananger.getString("token", null);
		} catch (Exception e) {
			e.printStackTrace();
		}


		HttpAPIControl.newInstance().getGoodsCartList(mToken, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d(TAG, "getGoodsCartList onSuccess: content = " + content);
				// The reply is parsed into ShoppingCartBean and its code is compared as the string
				// "1".
				ShoppingCartBean shoppingCartBean = (ShoppingCartBean) ParseUtils.Gson2Object(content, new TypeToken<ShoppingCartBean>() {
				}.getType());
				if ("1".equals(shoppingCartBean.getCode())) {
					// Cleared before the empty check, so an empty reply leaves mList empty and the
					// list is hidden instead of redrawn.
					mList.clear();
					if (shoppingCartBean.getData() == null || shoppingCartBean.getData().size() <= 0) {
						mNoContant.setVisibility(View.VISIBLE);
						mExpandableListView.setVisibility(View.GONE);
						return;
					}
					mNoContant.setVisibility(View.GONE);
					mExpandableListView.setVisibility(View.VISIBLE);

					mList.addAll(shoppingCartBean.getData());
					// Notify before expanding so the list knows how many groups exist.
					mAdpater.notifyDataSetChanged();
					//默认展开列表
					for (int i = 0, length = mList.size(); i < length; i++) {
						mExpandableListView.expandGroup(i);
					}

					// Consuming every group click keeps groups from collapsing; the listener is
					// set again on each successful load.
					mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
							return true;   // 不能点击收缩起来
						}
					});
				} else {
					// Any code other than "1" shows the empty layout but leaves mList with its
					// previous contents.
					mNoContant.setVisibility(View.VISIBLE);
					mExpandableListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d(TAG, "getGoodsCartList onFailure: content = " + content);
				// A transport failure also shows the empty layout.
				mNoContant.setVisibility(View.VISIBLE);
				mExpandableListView.setVisibility(View.GONE);
			}
		});


	}

	/**
	 * Groups are the entries of mList and children are each entry's cart list; selection state
	 * lives on the beans themselves, so redraws read it back.
	 */
	private class ShoppingCartExpandableListViewAdpater extends BaseExpandableListAdapter {
		/**
		 * Recomputed on every group draw and flipped by the select-all icon.
		 */
		private boolean isSelectAll = false;
		private double mTotalPrice = 0;
		/**
		 * Running coin total for ticked rows, reset to zero at the start of each totals pass in
		 * getGroupView.
		 */
		private double mTotalGold = 0;
		private ImageLoader instance;
		private DisplayImageOptions options;

		public ShoppingCartExpandableListViewAdpater() {
			instance = ImageLoader.getInstance();
			// One placeholder image serves while loading, for an empty URI and on failure, with
			// memory and disk caching on.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.def_image)
					.showImageForEmptyUri(R.drawable.def_image)
					.showImageOnFail(R.drawable.def_image)
					.cacheInMemory(true)
					.cacheOnDisc(true).build();
		}

		@Override
		public int getGroupCount() {
			if (mList != null) {
				return mList.size();
			}
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null group or a null cart counts as no children.
			if (mList != null &&
					mList.get(groupPosition) != null &&
					mList.get(groupPosition).getCart() != null)
				return mList.get(groupPosition).getCart().size();
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (mList != null) {
				return mList.get(groupPosition);
			}
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (mList != null &&
					mList.get(groupPosition) != null &&
					mList.get(groupPosition).getCart() != null) {
				return mList.get(groupPosition).getCart().get(childPosition);
			}
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_cart_groud_item, null);
				viewHolder = new GroupViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			final ShoppingCartBean.DataBean groupBean = mList.get(groupPosition);
			viewHolder.mShopName.setText(groupBean.getNickname());

			// The group tick is derived from its children: true only when every child is ticked,
			// stopping at the first unticked one; an empty cart leaves the stored flag as it was.
			for (int i = 0; i < groupBean.getCart().size(); i++) {
				ShoppingCartBean.DataBean.CartBean childBean = groupBean.getCart().get(i);
				if (!childBean.isChildIsSelect()) {
					groupBean.setGroupIsSelect(false);
					break;
				} else {
					groupBean.setGroupIsSelect(true);
				}
			}

			// The listener uses this captured value, so a tap sets the group and all its children
			// to the opposite of what was drawn; e.g. a group drawn unticked ticks every child.
			final boolean isGroupSelect = groupBean.isGroupIsSelect();
			if (isGroupSelect) {
				viewHolder.mIvSelect.setImageDrawable(getResources().getDrawable(R.drawable.select));
			} else {
				viewHolder.mIvSelect.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
			}

			viewHolder.mIvSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					groupBean.setGroupIsSelect(!isGroupSelect);
					List<ShoppingCartBean.DataBean.CartBean> cart = groupBean.getCart();
					for (int i = 0; i < cart.size(); i++) {
						cart.get(i).setChildIsSelect(!isGroupSelect);
					}
					notifyDataSetChanged();
				}
			});

			//判断全选图片初始化
			for (int i = 0; i < mList.size(); i++) {
				List<ShoppingCartBean.DataBean.CartBean> cart = mList.get(i).getCart();
				for (int j = 0; j < cart.size(); j++) {
					if (!cart.get(j).isChildIsSelect()) {
						isSelectAll = false;
						break;
					} else {
						isSelectAll = true;
					}
				}

				if (!isSelectAll) {
					break;
				}
			}

			if (isSelectAll) {
				mSelectAllImage.setImageDrawable(getResources().getDrawable(R.drawable.select));
			} else {
				mSelectAllImage.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
			}

			//全选点击事件
			mSelectAllImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSelectAll = !isSelectAll;
					if (isSelectAll) {
						for (int i = 0; i < mList.size(); i++) {
							List<ShoppingCartBean.DataBean.CartBean> cart = mList.get(i).getCart();
							for (int j = 0; j < cart.size(); j++) {
								cart.get(j).setChildIsSelect(true);
							}
						}
					} else {
						for (int i = 0; i < mList.size(); i++) {
							List<ShoppingCartBean.DataBean.CartBean> cart = mList.get(i).getCart();
							for (int j = 0; j < cart.size(); j++) {
								cart.get(j).setChildIsSelect(false);
							}
						}
					}

					notifyDataSetChanged();
				}
			});

			// Totals pass: the label is reset to "0.00", then rewritten after each ticked row with
			// the running coin sum; e.g. 2 units at coin 1.5 plus 1 unit at coin 3 show "6.00".
			mTotalGold = 0;
			//购物车所有选中商品的价格和的初始化
			mAllPrice.setText("0.00");
			for (int i = 0; i < mList.size(); i++) {
				List<ShoppingCartBean.DataBean.CartBean> cart = mList.get(i).getCart();
				for (int j = 0; j < cart.size(); j++) {
					ShoppingCartBean.DataBean.CartBean cartBean = cart.get(j);
					if (cartBean.isChildIsSelect()) {
						String goods_num = cartBean.getGoods_num();
						String goods_price = cartBean.getGoods_price();
						double one_ttx_coin = cartBean.getOne_ttx_coin();

						// Quantity is parsed from its string form, so a non-numeric value throws
						// while drawing.
						mTotalGold = mTotalGold + Double.parseDouble(goods_num) * one_ttx_coin;
						mTotalPrice = mTotalPrice + (Double.parseDouble(goods_num) * Double.parseDouble(goods_price));
						DecimalFormat df = new DecimalFormat("0.00");
						mAllPrice.setText(df.format(mTotalGold));
					}
				}


			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_cart_child_item, null);
				viewHolder = new ChildViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}

			//分组中的最后一个条目加一个背景
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				convertView.setBackground(getResources().getDrawable(R.drawable.cart_bottom_bg));
			} else {
				convertView.setBackground(getResources().getDrawable(R.color.white));
			}

			final ShoppingCartBean.DataBean groupBean = mList.get(groupPosition);
			final ShoppingCartBean.DataBean.CartBean childBean = groupBean.getCart().get(childPosition);

			String attr_img = childBean.getAttr_img();
			// Relative image paths get the fixed host prefix; paths that already start with it are
			// used as they are.
			if (!attr_img.startsWith("http://shop.example")) {
				attr_img = "http://shop.example" + attr_img;
			}
			instance.displayImage(attr_img,viewHolder.mCommodityImage,options);
			viewHolder.mCommodityDescription.setText(childBean.getGoods_name());
			viewHolder.mPackageType.setText(childBean.getAttr_name());
			// Price text comes from a string resource format filled with the raw price string.
			viewHolder.mCommodityPrice.setText(String.format(getResources().getString(R.string.price), childBean.getGoods_price()));

			// The coin value shows as a double's string, e.g. 2.0 becomes "2.0".
			viewHolder.mCommodityGold.setText("" + childBean.getOne_ttx_coin());
			viewHolder.mTvEditBuyNumber.setText(childBean.getGoods_num());

			// The listener flips the drawn state; unticking also clears the group flag, and the
			// group row recomputes its flag from the children on the next draw.
			final boolean isChildSelect = childBean.isChildIsSelect();
			if (isChildSelect) {
				viewHolder.mIvSelect.setImageDrawable(getResources().getDrawable(R.drawable.select));
			} else {
				viewHolder.mIvSelect.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
			}
			//添加点击事件
			viewHolder.mIvSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					childBean.setChildIsSelect(!isChildSelect);
					if (!isChildSelect) {
					} else {
						groupBean.setGroupIsSelect(false);
					}
					notifyDataSetChanged();
				}
			});

			viewHolder.mIvEditeAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local count changes first and the request is sent with type "3"; the
					// reply is only logged, so the shown count stays even if the server rejects
					// it.
					int goods_num = Integer.parseInt(childBean.getGoods_num()) + 1;

					childBean.setGoods_num("" + goods_num);

					//直接发送网络请求
					changeGoodsNum(childBean.getGoods_id(), childBean.getAttr_id(), "" + goods_num, childBean.getEditor_id(), "3", childBean.getCate_id());

					notifyDataSetChanged();
				}
			});


			viewHolder.mIvEditSubtract.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count never goes below 1 through this button; removal goes through the
					// delete dialog.
					if (Integer.parseInt(childBean.getGoods_num()) <= 1) {
						return;
					}
					int goods_num = Integer.parseInt(childBean.getGoods_num()) - 1;

					childBean.setGoods_num("" + goods_num);

					//直接发送网络请求
					changeGoodsNum(childBean.getGoods_id(), childBean.getAttr_id(), "" + goods_num, childBean.getEditor_id(), "3", childBean.getCate_id());

					notifyDataSetChanged();
				}
			});
			// Uses the same confirm dialog as a long press on the row.
			viewHolder.mDelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String cart_id = childBean.getId();
					ShowDelectDialog(cart_id);

				}
			});

			return convertView;
		}

		/**
		 * Sends the new quantity with the stored token; both outcomes are only logged and nothing
		 * is reloaded.
		 */
		private void changeGoodsNum(String good_id, String attr_id, String goods_num, String editor_id, String type, String cate_id) {
			HttpAPIControl.newInstance().changeGoodsNum(good_id, attr_id, goods_num, editor_id,
					type, cate_id, mToken, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							Log.i(TAG, "hangeGoodsNum  onSuccess content = " + content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.i(TAG, "hangeGoodsNum  onFailure content = " + content);
						}
					});
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 分组的ViewHolder
		 */
		class GroupViewHolder {
			private ImageView mIvSelect;
			private TextView mShopName;

			/**
			 * Looks up the tick icon and shop name once per inflated group view, kept as the
			 * view's tag for reuse.
			 */
			public GroupViewHolder(View view) {
				mIvSelect = view.findViewById(R.id.iv_select);
				mShopName = view.findViewById(R.id.shop_name);
			}
		}


		/**
		 * 子视图的ViewHodler
		 */
		class ChildViewHolder {
			private ImageView mIvSelect;
			private ImageView mCommodityImage;
			private TextView mCommodityDescription;
			private TextView mPackageType;
			private TextView mCommodityPrice;
			private TextView mCommodityGold;
			private ImageView mIvEditSubtract;
			private TextView mTvEditBuyNumber;
			private ImageView mIvEditeAdd;
			private TextView mDelect;

			/**
			 * Looks up each child control once per inflated row, so recycled rows skip the
			 * findViewById calls.
			 */
			public ChildViewHolder(View view) {
				mIvSelect = view.findViewById(R.id.iv_select);
				mCommodityImage = view.findViewById(R.id.commodity_image);
				mCommodityDescription = view.findViewById(R.id.commodity_description);
				mPackageType = view.findViewById(R.id.package_type);
				mCommodityPrice = view.findViewById(R.id.commodity_price);
				mCommodityGold = view.findViewById(R.id.commodity_gold);
				mIvEditSubtract = view.findViewById(R.id.iv_edit_subtract);
				mTvEditBuyNumber = view.findViewById(R.id.tv_edit_buy_number);
				mIvEditeAdd = view.findViewById(R.id.iv_edit_add);
				mDelect = view.findViewById(R.id.delect);
			}
		}


	}

}
