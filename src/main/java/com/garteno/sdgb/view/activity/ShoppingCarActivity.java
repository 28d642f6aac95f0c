/*
 * Shows the user's shopping cart from the server in a pull-to-refresh list, lets rows be checked,
 * resized and deleted, and passes the checked entries to the order screen. init builds the adapter
 * over the beans list and then calls requestData, whose callback refills that same list through
 * setData. Each check, plus, minus and delete handler updates the running total by parsing the
 * current text of tv_count_price and writing the new value back, so that text is shared state
 * alongside count_price. The ids and shopids maps, both keyed by getShopid(), collect the checked
 * rows and are turned into JSON when submit is pressed.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.CarGoodBean;
import com.garteno.sdgb.entity.ShopCarBean;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/***
 * 购物车
 */
@InjectLayer(R.layout.ac_shopping_car)
public class ShoppingCarActivity extends BaseActivity {
	/**
	 * Holder for the injected views; the three fields bound with OnClick send their clicks to
	 * click(View), which only handles btn_submit and rl_back.
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		CheckBox cb_check;
		@InjectBinder(listeners = OnClick.class, method = "click")
		Button btn_submit;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		TextView tv_title;
		PullToRefreshListView lv_goods;
		TextView tv_count_price;

	}

	@InjectAll
	Views v;
	private ListView myListView;
	private MyAdapter adapter;
	/**
	 * Mirrors the total shown in tv_count_price; the handlers mostly read the total back from that
	 * text rather than from this field.
	 */
	private double count_price = 0;
	/**
	 * Checked rows keyed by getShopid() with the cart entry id (getId()) as value; its size
	 * decides whether submit goes ahead.
	 */
	private Map<String, String> ids = new HashMap<String, String>();
	/**
	 * Checked rows keyed by getShopid() with the quantity as a string; it is kept in step with ids
	 * and sent as a second JSON extra.
	 */
	private Map<String, String> shopids = new HashMap<String, String>();
	/**
	 * Cart rows; the adapter is built over this same list object, so changes made through beans or
	 * through the adapter's items touch the same rows.
	 */
	private ArrayList<CarGoodBean> beans;
	private ProgressDialog proDialog;
	public class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		int id_row_layout;
		ArrayList<CarGoodBean> items;

		public MyAdapter(Context context, int id_row_layout,
				ArrayList<CarGoodBean> items) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			
			// A null list counts as an empty cart, so the list shows no rows instead of failing.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			
			return items.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			
			// Every row reports id 0; the item-click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			
			// Row views are reused: a new row is inflated and its child views cached in a
			// ViewHolder tag only when convertView is null.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(id_row_layout, null);
				holder.cb_check = (CheckBox) convertView
						.findViewById(R.id.cb_check);
				holder.iv_mainiv = (ImageView) convertView
						.findViewById(R.id.iv_mainiv);
				holder.tv_shoptitle = (TextView) convertView
						.findViewById(R.id.tv_shoptitle);
				holder.tv_shopcontent = (TextView) convertView
						.findViewById(R.id.tv_shopcontent);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.ll_minus = (LinearLayout) convertView
						.findViewById(R.id.ll_minus);
				holder.ll_plus = (LinearLayout) convertView
						.findViewById(R.id.ll_plus);
				holder.ll_delete = (LinearLayout) convertView
						.findViewById(R.id.ll_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The old listener is removed before setChecked, otherwise restoring the saved checked
			// state on a reused row would fire it and change the total a second time.
			holder.cb_check.setOnCheckedChangeListener(null);
			holder.cb_check.setChecked(items.get(position).isChecked());
			// Each clickable child carries the current position as its tag, so the shared listener
			// code reads the right row at click time even after the view is reused.
			holder.cb_check.setTag(position);
			holder.cb_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton view,
								boolean isChecked) {
							
								// On a check, the row's line amount (num × nowprice) is added to
								// or taken from the total parsed from tv_count_price.
								int tag = (Integer) view.getTag();
								items.get(tag).setChecked(isChecked);
								int count = Integer.parseInt(items.get(tag)
										.getNum());
								float price = Float.parseFloat(items.get(tag)
										.getNowprice());
								float countPrice = Float.parseFloat(v.tv_count_price
												.getText()
												.toString());
								if(isChecked){
									// Example: num "2", nowprice "3.5", total text "10.00" gives 2
									// × 3.5 + 10 = 17.0, which BigDecimal then rounds half-up to
									// two places.
									double f = count * price + countPrice;
									
									BigDecimal   bg   =   new   BigDecimal(f);
									double   f1   =   bg.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();
									StringUtils.compute2DecimalPlaces(f1+"");
									count_price = f1;
									v.tv_count_price.setText(StringUtils.compute2DecimalPlaces(f1+""));
									// Only the first checked row for a given getShopid() is
									// recorded, because an existing key is left alone.
									if (!shopids.containsKey(items.get(tag).getShopid())) {
										shopids.put(items.get(tag).getShopid(), count
												+ "");
										ids.put(items.get(tag).getShopid(), items.get(tag)
												.getId());
									}
								} else {
									// Unchecking takes the same line amount back off the total and
									// rounds it the same way.
									double f = countPrice - count
											* price;
									BigDecimal   bg   =   new   BigDecimal(f);
									double   f1   =   bg.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();
									count_price = f1;
									v.tv_count_price.setText(StringUtils.compute2DecimalPlaces(f1+""));
									if (shopids.containsKey(items.get(tag).getShopid())) {
										shopids.remove(items.get(tag).getShopid());
										ids.remove(items.get(tag).getShopid());
									}
								}

						}
					});
			// The image URL is server_url followed by the row's getImg() path.
			AppInfo.imageLoader.displayImage(
					AppInfo.URL.server_url + items.get(position).getImg(),
					holder.iv_mainiv, AppInfo.displayOption1_1);
			holder.iv_mainiv.setTag(position);
			holder.iv_mainiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					int position = (Integer) view.getTag();
					Intent intent = new Intent();
					// Tapping the image or the title opens GoodInfoActivity with the row's
					// getShopid() as the "id" extra, the same as tapping the row itself.
					intent.putExtra("id", items.get(position).getShopid());
					intent.setClass(ShoppingCarActivity.this,
							GoodInfoActivity.class);
					startActivity(intent);
				}
			});
			holder.tv_shoptitle.setText(items.get(position).getShopname());
			holder.tv_shoptitle.setTag(position);
			holder.tv_shoptitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					int position = (Integer) view.getTag();
					Intent intent = new Intent();
					intent.putExtra("id", items.get(position).getShopid());
					intent.setClass(ShoppingCarActivity.this,
							GoodInfoActivity.class);
					startActivity(intent);
				}
			});
			String content = items.get(position).getShopdesc();
			content = HtmlUtil.getTextFromHtml(content);
			holder.tv_shopcontent.setText(content);
			// The row's price label shows the line amount, nowprice multiplied by the quantity,
			// not the unit price.
			int count = Integer.parseInt(items.get(position).getNum());
			holder.tv_price.setText(StringUtils.compute2DecimalPlaces(String
					.valueOf(Float.parseFloat(items.get(position).getNowprice())
							* count)));
			holder.tv_count.setText(count + "");

			holder.ll_minus.setTag(position);
			holder.ll_minus.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					int tag = (Integer) view.getTag();
					// The row root is found two levels above the minus view; it must be a
					// RelativeLayout holding tv_count and tv_price, or the cast fails.
					RelativeLayout parent = (RelativeLayout) view.getParent()
							.getParent();

					TextView tvCount = (TextView) parent
							.findViewById(R.id.tv_count);
					TextView tvCountPrice = (TextView) parent
							.findViewById(R.id.tv_price);
					int count = Integer.parseInt(items.get(tag).getNum());
					float price = Float.parseFloat(items.get(tag)
							.getNowprice());

					// The quantity never falls below 1; pressing minus at 1 does nothing.
					if (count > 1) {
						count = count - 1;
						tvCount.setText(count + "");
						beans.get(tag).setNum(count + "");
						items.get(tag).setNum(count + "");
						tvCountPrice.setText(StringUtils.compute2DecimalPlaces(String.valueOf(count * price)));
					if (items.get(tag).isChecked()) {
						float countPrice = Float
								.parseFloat(v.tv_count_price.getText()
										.toString());
						count_price = Float.valueOf(StringUtils.compute2DecimalPlaces(String.valueOf(countPrice
								- price))).floatValue();
						v.tv_count_price.setText(StringUtils.compute2DecimalPlaces(count_price + ""));
						// The new quantity is written to shopids so a later submit sends the
						// changed amount.
						shopids.put(items.get(tag).getShopid(), count + "");
					}
					}
				}
			});
			holder.ll_plus.setTag(position);
			holder.ll_plus.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					int tag = (Integer) view.getTag();
					RelativeLayout parent = (RelativeLayout) view.getParent()
							.getParent();

					TextView tvCount = (TextView) parent
							.findViewById(R.id.tv_count);
					TextView tvCountPrice = (TextView) parent
							.findViewById(R.id.tv_price);
					int count = Integer.parseInt(items.get(tag).getNum());
					float price = Float.parseFloat(items.get(tag)
							.getNowprice());

					// Plus has no upper limit; it adds one unit and, for a checked row, one unit
					// price to the total.
					count = count + 1;
					tvCount.setText(count + "");
					beans.get(tag).setNum(count + "");
					items.get(tag).setNum(count + "");
					tvCountPrice.setText(StringUtils.compute2DecimalPlaces(String.valueOf(count * price)));
					if (items.get(tag).isChecked()) {
						float countPrice = Float
								.parseFloat(v.tv_count_price.getText()
										.toString());
						count_price = Float.valueOf(StringUtils.compute2DecimalPlaces(String.valueOf(countPrice
								+ price))).floatValue();
						v.tv_count_price.setText(StringUtils.compute2DecimalPlaces(count_price + ""));
						shopids.put(items.get(tag).getShopid(), count + "");
					}
				}
			});
			holder.ll_delete.setTag(position);
			holder.ll_delete.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(android.view.View view) {
					
					// The delete request is sent first, but the list and total are updated at once
					// without waiting for the server's reply.
					int tag = (Integer) view.getTag();
					String id = items.get(tag).getId();
					requestDelete(id);
					
					
					int count = Integer.parseInt(items.get(tag).getNum());
					float price = Float.parseFloat(items.get(tag)
							.getNowprice());
					// A checked row's whole line amount (num × nowprice) comes off the total, and
					// its entries leave both maps.
					if (items.get(tag).isChecked()) {
						float countPrice = Float
								.parseFloat(v.tv_count_price.getText()
										.toString());
						count_price = countPrice - count
								* price;
						v.tv_count_price.setText(StringUtils.compute2DecimalPlaces(String.valueOf(count_price)));
						shopids.remove(items.get(tag).getShopid());
						ids.remove(items.get(tag).getShopid());
					}
					// Removing from beans removes from the adapter's items too, since both name
					// the same list; notifyDataSetChanged then rebinds rows with new position
					// tags.
					beans.remove(tag);
					adapter.notifyDataSetChanged();
					// Once the cart is empty the select-all box is cleared; its listener then
					// rebuilds an empty selection with a zero total.
					if (beans.size() == 0) {
						if (v.cb_check.isChecked()) {
							v.cb_check.setChecked(false);
						}
					}
				}
			});
			System.out.println(position);
			return convertView;
		}

		class ViewHolder {
			public LinearLayout ll_delete;
			public LinearLayout ll_plus;
			public LinearLayout ll_minus;
			public TextView tv_count;
			public TextView tv_price;
			public CheckBox cb_check;
			public ImageView iv_mainiv;
			public TextView tv_shoptitle;
			public TextView tv_shopcontent;
			public TextView tv_position;

		}

	}
	/**
	 * Set true when a request starts and cleared by the first matching callback, so each response
	 * is handled only once; getIsContinue in both requests returns this one field.
	 */
	private boolean infoRequestFlag;

	@InjectInit
	private void init() {
		// The dialog is created here because showProDialog uses it without a null check, so init
		// must run before any request.
		proDialog = new ProgressDialog(this);
		v.tv_title.setText("购物车");
		v.rl_back.setVisibility(View.VISIBLE);
		
		myListView = v.lv_goods.getRefreshableView();
        
        WindowManager wm = this.getWindowManager();

        
        int width = wm.getDefaultDisplay().getWidth();
      // The total label is given a third of the screen width.
      v.tv_count_price.getLayoutParams().width = width / 3;
        // Both refresh callbacks are empty, so pulling the list loads nothing; myToast ends the
        // refresh indicator.
        v.lv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		// The list is created here so the adapter and setData always share one non-null list.
		if (beans == null) {
			beans = new ArrayList<CarGoodBean>();
		}
		adapter = new MyAdapter(ShoppingCarActivity.this,
				R.layout.adapter_shopping_car, beans);
		myListView.setAdapter(adapter);
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// 列表带下拉刷新头部，位置需减一
				String goodId = beans.get(position-1).getShopid();
				Intent intent = new Intent();
				intent.putExtra("id", goodId);
				intent.setClass(ShoppingCarActivity.this, GoodInfoActivity.class);
				startActivity(intent);
				
			}

		});
		
		v.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				
				// Select-all rebuilds the selection from scratch: the total and both maps are
				// reset, then every row is set to the new state. Example: rows (2, 3.5) and (1,
				// 10) give 2 × 3.5 + 1 × 10 = 17.0.
				count_price = 0;
				ids.clear();
				shopids.clear();
				for(int i = 0; i < beans.size(); i++) {
					CarGoodBean bean = beans.get(i);
					bean.setChecked(isChecked);
					if (isChecked) {
						count_price += Integer.parseInt(bean.getNum()) * Float.parseFloat(bean.getNowprice());
						shopids.put(bean.getShopid(), bean.getNum());
						ids.put(bean.getShopid(), bean.getId());
					}
				}
				v.tv_count_price.setText(StringUtils.compute2DecimalPlaces(count_price + ""));
				// Redraws the rows so their check boxes match the new state; getView clears each
				// row listener first, so this does not change the total again.
				adapter.notifyDataSetChanged();
			}
		});
		requestData();
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// Submit needs 1 to 10 checked entries; 0 does nothing silently and more than 10 shows
			// a toast.
			if(ids.size()>0 && ids.size() <=10 ){
				// A non-empty "mailid" in LOGIN_INFO is needed to order; without it the user is
				// asked to add an address.
				if(AppInfo.LOGIN_INFO.get("mailid") != null && !StringUtils.isEquals("", AppInfo.LOGIN_INFO.get("mailid"))) {
					Gson gson = new Gson();
					// Both maps go to GoodOrderActivity as JSON objects, such as {"s1":"7"} for
					// ids, and the cart screen closes.
					String json = gson.toJson(ids);
					String shopidJson = gson.toJson(shopids);
					Intent intent = new Intent(ShoppingCarActivity.this,
							GoodOrderActivity.class);
					intent.putExtra("ids", json);
					intent.putExtra("shopids", shopidJson);
					startActivity(intent);
					finish();
				} else {
					// 无默认收货地址
					NoMailIdDialog();
				}
			} else {
				if(ids.size()>10)
					AppInfo.toast.show("最多支持10个商品同时下订单",500);
			}
			break;
		case R.id.rl_back: // 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is built once and reused; its button listeners are set again on each show, with
	 * OK leading to MyAddrActivity.
	 */
	private void NoMailIdDialog() {
		if (dialog == null) {
			dialog = new NoTitleDialog(this, R.style.NoTitleDialog,
					R.layout.dialog_no_title);
			dialog.setCancelable(false);
		}
		dialog.show();
		View view = dialog.getView();
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		content.setText("您还没有[默认]收获地址，是否添加？");

		// 确认，去添加地址
		TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivity(new Intent(ShoppingCarActivity.this, MyAddrActivity.class));
			}
		});

		// 取消
		final TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	private NoTitleDialog dialog;
	/**
	 * Loads the cart for LOGIN_INFO "id" with a 10-second timeout, sending the session as a
	 * JSESSIONID cookie when "sid" exists.
	 */
	private void requestData() {
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_SHOP_CAR);
		config_info.setTimeout(10 * 1000);
		config_info.setTime(1);
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie",
					"JSESSIONID="
							+ AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		// Must be set before the ajax call, because the callback ignores responses while the flag
		// is false.
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getShopcartByUserId.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {

						switch (status.getKey()) {
						case AppInfo.KEY_SHOP_CAR:// 获取购物车列表
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									System.out.println(status
											.getContentAsString());
									Gson gson = new Gson();
									ShopCarBean bean;
									// Bad JSON is treated like an empty reply: bean becomes null,
									// setData clears the list, and a "no more goods" toast
									// follows.
									try {
										bean = gson
												.fromJson(
														status.getContentAsString(),
														new TypeToken<ShopCarBean>() {
														}.getType());
									} catch (JsonSyntaxException e) {
										bean = null;
									}
									setData(bean);
									
									if (bean == null
											|| bean.getShopcarts() == null
											|| bean.getShopcarts().size() <= 0) {
										myToast("没有更多的商品了");
									}
								} else {
									myToast("连接超时");
								}
								// The wait dialog is closed only on the path that handles the
								// response.
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
							break;

						default:
							break;
						}

					}

					@Override
					public boolean getIsContinue() {

						return infoRequestFlag;

					}
				});

	}

	/***
	 * 根据json设置数据
	 */
	protected void setData(ShopCarBean bean) {
		// The list is cleared before new rows are added, so a reload replaces the cart instead of
		// adding to it.
		beans.clear();
		if (bean != null && bean.getShopcarts() != null) {
			beans.addAll(bean.getShopcarts());
			
		}
		
		adapter.notifyDataSetChanged();
		// The total is written back from count_price without rounding, so the handlers can parse
		// it later.
		v.tv_count_price.setText("" + count_price);
	}

	/**
	 * Asks the server to delete one cart entry by its id, with "type" fixed to "1"; it is set up
	 * like requestData and shares the same flag.
	 */
	private void requestDelete(String referenceid) {
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("referenceid", referenceid);
		params.put("type", "1");
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_DELETE_CAR);
		config_info.setTimeout(10 * 1000);
		config_info.setTime(1);
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie",
					"JSESSIONID="
							+ AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/deleteShopcart.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						
						switch (status.getKey()) {
						case AppInfo.KEY_DELETE_CAR:// 删除购物车商品
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									System.out.println(status
											.getContentAsString());
									Gson gson = new Gson();
									Map<String, String> map;
									try {
										map = gson
												.fromJson(
														status.getContentAsString(),
														new TypeToken<Map<String, String>>() {
														}.getType());
									} catch (JsonSyntaxException e) {
										map = null;
									}
									// Only a "code" of "0" counts as success; otherwise the
									// server's "message" is shown, or a timeout text if the reply
									// could not be parsed.
									if (map == null || map.get("code") == null
											|| !StringUtils.isEquals("0", map.get("code"))) {
										myToast(map == null ? "连接超时" : map.get("message"));
									}
								} else {
									myToast("连接超时");
								}
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
							break;

						default:
							break;
						}

					}

					@Override
					public boolean getIsContinue() {
						
						return infoRequestFlag;
						
					}
				});
		
	}
	/**
	 * Toasts are posted to the UI thread so network callbacks can call this, and each one also
	 * ends the pull-to-refresh indicator.
	 */
	private void myToast(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				AppInfo.toast.show(message, 500);
				v.lv_goods.onRefreshComplete();
			}
		});
	}
	/***
	 * 显示等待框
	 */
	private void showProDialog() {
		
		
		// The dialog cannot be cancelled by the user; only the request callbacks dismiss it.
		proDialog.setMessage("请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}
}
