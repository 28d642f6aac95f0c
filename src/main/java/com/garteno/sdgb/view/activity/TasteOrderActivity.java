/*
 * Shows one trial order. On start it creates an order for the product id passed in the intent,
 * then fills the screen from the server's reply. From there the user can pay, confirm a free
 * order, cancel it or change the delivery address, and each action is a FastHttpHander call whose
 * callback parses JSON with Gson and then updates views or finishes. All requests share one
 * progress dialog and one infoRequestFlag, and address changes arrive as AddrBean events on the
 * default EventBus, registered in init and unregistered in onDestroy.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.NormalOrderBean;
import com.garteno.sdgb.entity.center.AddrBean;
import com.garteno.sdgb.utils.ZZScUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pay.PayUtil;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.TasteOrderItemView;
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
import java.util.List;
import java.util.Map;

@InjectLayer(R.layout.ac_taste_order)
public class TasteOrderActivity extends BaseActivity {

	/**
	 * Filled by injection; click handles clicks from the four annotated views by switching on
	 * their ids.
	 */
	@InjectAll
	Views v;
	private EventBus eventBus = EventBus.getDefault();
	private ProgressDialog proDialog;
	/**
	 * Shared by all four requests. It is set true just before each ajax call, and a callback acts
	 * only while it is still true, then clears it. getIsContinue hands this same value to the
	 * library.
	 */
	private boolean infoRequestFlag;
	/**
	 * Indexed by the server's status number minus one, so status 1 picks the first label. The
	 * values "2" and "5" sent by editOrder and requestCancelOrder match the second and fifth
	 * labels.
	 */
	private String[] orderStatus = new String[] { "待付款", "待收货", "待评价", "已收货已评价", "已取消" };
	/**
	 * Holds the last parsed add-order reply. It is null until one arrives or when parsing fails,
	 * which is why submit and requestCancelOrder check it first.
	 */
	private NormalOrderBean bean;
	/**
	 * Names of municipalities. setData and requestChangeMail strip one of these from the front of
	 * an area string.
	 */
	private List<String> cityList;
	private String tasteId;
	private NoTitleDialog dialog;
	private String specialprice;
	/**
	 * JSON list of order ids built by setGoods and sent by requestChangeMail. It stays null until
	 * an order has loaded.
	 */
	private String orderIds;
	private MyPayListener listener = new MyPayListener();

	@InjectInit
	private void init() {
		// Without this registration onEventMainThread never receives AddrBean events; onDestroy
		// removes it.
		eventBus.register(this);
		proDialog = new ProgressDialog(this);
		cityList = new ArrayList<String>();
		cityList.add("北京市");
		cityList.add("上海市");
		cityList.add("天津市");
		cityList.add("重庆市");
		v.tv_title.setText("试吃订单");
		v.rl_back.setVisibility(View.VISIBLE);
		v.rl_right.setVisibility(View.VISIBLE);
		v.btn_right.setText("取消试吃");
		Intent intent = getIntent();
		specialprice = intent.getStringExtra("specialprice");
		// The intent's price is shown at once and is replaced by the order's own price once
		// setData runs.
		v.tv_transport_costs.setText(specialprice);
		tasteId = intent.getStringExtra("tasteId");
		showProDialog();
		// For tasteId "15" this builds [{"shopid":"15","num":"1"}], a one-item list with quantity
		// 1.
		String shopList = "[{\"shopid\":\"" + tasteId + "\",\"num\":\"1\"}]";
		requestAddOrder(shopList);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			// The price is compared as displayed text, so it must read exactly "0.00" to count as
			// free.
			String price = v.tv_transport_costs.getText().toString();
			// without an order (its request failed) there is nothing to cancel
			if (StringUtils.isEquals("0.00", price) && bean != null && bean.getOrderList() != null
					&& StringUtils.isEquals("0.0", bean.getOrderList().get(0)
							.getPrice())) {
				// For a free order, back asks whether to cancel instead of simply leaving the
				// order open.
				CancelOrder();
			} else {
				finish();
			}
			break;
		case R.id.rl_right:
			CancelOrder();
			break;
		case R.id.rl_top:
			Intent intent = new Intent(this, MyAddrActivity.class);
			// The "change" extra is passed to MyAddrActivity; the chosen address comes back
			// through onEventMainThread.
			intent.putExtra("change", "change");
			startActivity(intent);
			break;
		case R.id.tv_submit:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Shares its dialog with payFailedDialog, so the labels and both listeners are set again on
	 * every show. The dialog is not cancelable, so only its buttons close it.
	 */
	private void CancelOrder() {
		if (dialog == null) {
			dialog = new NoTitleDialog(this, R.style.NoTitleDialog,
					R.layout.dialog_no_title);
			dialog.setCancelable(false);
		}
		dialog.show();
		View dialogView = dialog.getView();
		((TextView) dialogView.findViewById(R.id.tv_content)).setText("是否取消订单");
		((TextView) dialogView.findViewById(R.id.tv_ok)).setText("确定");
		((TextView) dialogView.findViewById(R.id.tv_cancel)).setText("取消");
		((TextView) dialogView.findViewById(R.id.tv_ok))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						requestCancelOrder();
					}
				});
		((TextView) dialogView.findViewById(R.id.tv_cancel))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}

	private void submit() {
		if (bean == null || bean.getOrderList() == null) return;// no order: its request failed
		String price = v.tv_transport_costs.getText().toString();
		// An order is free only if the displayed total is "0.00" and the first order's price
		// string is "0.0". Any other spelling, such as "0", goes to payOrder.
		if (StringUtils.isEquals("0.00", price)
				&& StringUtils.isEquals("0.0", bean.getOrderList().get(0)
						.getPrice())) {
			editOrder();
		} else {
			payOrder();
		}
	}

	/**
	 * Joins every order for one payment. Two orders named A and B with ids 7 and 9 give the title
	 * "A;B;" and ids ",7,9", which becomes "7,9" after the leading comma is dropped.
	 */
	private void payOrder() {
		String title = "";
		String ids = "";
		for (NormalOrderBean.OrderDetail order : bean.getOrderList()) {
			title = title + order.getShopname() + ";";
			ids = ids + "," + order.getId();
		}
		if (ids.length() > 0) {
			ids = ids.substring(1);
		}
		// The title is cut to 120 characters before it is passed to PayUtil.
		if (title.length() > 120) {
			title = title.substring(0, 120);
		}
		if (ids != null && !ids.equals("")) {
			PayUtil pay = new PayUtil(this, listener);
			// The text is parsed as a float and rounded half-up to 2 places. "0.1" parses to about
			// 0.10000000149 and is sent as "0.1", because String.valueOf on a double drops
			// trailing zeros.
			String payPrice = String.valueOf(new BigDecimal(Float
					.parseFloat(v.tv_transport_costs.getText().toString()))
					.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			pay.pay(title, ids, payPrice);
		}
	}

	/**
	 * Used for free orders: sets the first order's status to 2 on the server and, on code "0",
	 * shows a notice and closes the screen.
	 */
	private void editOrder() {
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("orderid", bean.getOrderList().get(0).getId());
		params.put("keyname", "status");
		params.put("value", "2");
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_EDIT_ORDER);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		// The session cookie is added only when the login info has an sid.
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie",
					"JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/editOrderState.do", params,
				config_info, new AjaxTimeCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_EDIT_ORDER:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									Gson gson = new Gson();
									Map<String, String> map = gson
											.fromJson(
													status.getContentAsString(),
													new TypeToken<Map<String, String>>() {
													}.getType());
									// The reply is read as a flat string map. Only code "0" counts
									// as success, and any other code shows the server's message.
									String code = map.get("code");
									if (StringUtils.isEquals("0", code)) {
										AppInfo.toast
												.show("申请成功，请到“我的中心”-“我的订单”-“待收货”一栏中查看",
														500);
										finish();
									} else {
										AppInfo.toast.show(map.get("message"),
												500);
									}
								} else {
									AppInfo.toast.show("连接超时",
											500);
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

	private void requestAddOrder(String shopList) {
		// 添加订单
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("shopList", shopList);
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("mailid", AppInfo.LOGIN_INFO.get("mailid"));
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_ADD_ORDER);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie",
					"JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/addOrder.do", params,
				config_info, new AjaxTimeCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_ADD_ORDER:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									Gson gson = new Gson();
									try {
										bean = gson.fromJson(status
												.getContentAsString(),
												new TypeToken<NormalOrderBean>() {
												}.getType());
									} catch (JsonSyntaxException e) {
										bean = null;
									}
									if (bean != null
											&& bean.getCode() != null
											&& StringUtils.isEquals("0",
													bean.getCode())) {
										setData();
									} else {
										AppInfo.toast.show(bean == null ? "连接超时" : bean.getMessage(),
												500);
									}
								} else {
									AppInfo.toast.show("连接超时",
											500);
								}
								// The progress dialog is closed on every outcome that passes the
								// flag guard.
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
	 * Copies the first order's address, contact, time, code, status and price into the views, then
	 * builds the goods row.
	 */
	private void setData() {
		if (bean.getOrderList() != null && bean.getOrderList().size() > 0) {
			v.tv_city.setVisibility(View.GONE);
			// Municipalities: drop the leading city name and the space after it
			StringBuffer address = new StringBuffer("");
			for (int i = 0; i < cityList.size(); i++) {
				// The first space in the area separates the leading name from the rest.
				int index = bean.getOrderList().get(0).getArea().indexOf(" ");
				if (index >= 0
						&& cityList.contains(bean.getOrderList().get(0)
								.getArea().substring(0, index))) {
					// Each name in cityList is three characters long, so substring(4) drops the
					// name and the space after it. An area whose first word is not in the list is
					// kept whole by the check below.
					address.append(bean.getOrderList().get(0).getArea()
							.substring(4).toString());
					break;
				}
			}
			if (address.toString().equals("")) {
				address.append(bean.getOrderList().get(0).getArea());
			}
			v.tv_address.setText(address.toString() + " "
					+ bean.getOrderList().get(0).getAddress());
			v.tv_create_time.setText(bean.getOrderList().get(0).getCreatetime());
			v.tv_mp_num.setText(bean.getOrderList().get(0).getPhone());
			v.tv_name.setText(bean.getOrderList().get(0).getReceivedname());
			v.tv_postalcode.setText(bean.getOrderList().get(0).getPcnum());
			v.tv_taste_code.setText(bean.getOrderList().get(0).getId());
		}
		// Status "2" shows the second label. A status string that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		v.tv_order_state.setText(orderStatus[Integer.parseInt(bean
				.getOrderList().get(0).getStatus()) - 1]);
		// Replaces the price taken from the intent. The free-order checks in click and submit then
		// compare against this formatted value.
		v.tv_transport_costs.setText(StringUtils.compute2DecimalPlaces(bean
				.getOrderList().get(0).getPrice()));
		setGoods();
	}

	private void setGoods() {
		WindowManager wm = this.getWindowManager();
		// The item view is a square one third of the screen width; a 1080-pixel-wide screen gives
		// 360 by 360.
		int width = wm.getDefaultDisplay().getWidth() / 3;
		int height = width;
		TasteOrderItemView view = new TasteOrderItemView(this, width, height);
		AppInfo.imageLoader.displayImage(
				AppInfo.URL.server_url + bean.getOrderList().get(0).getImg(),
				view.getIv_offer_pic(), AppInfo.displayOption1_1);
		view.getTv_offer_title().setText(
				bean.getOrderList().get(0).getShopname());
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String goodId = bean.getOrderList().get(0).getShopid();
				Intent intent = new Intent();
				intent.putExtra("id", goodId);
				intent.setClass(TasteOrderActivity.this, GoodInfoActivity.class);
				startActivity(intent);
			}
		});
		// Each call adds another item view to ll_goods.
		v.ll_goods.addView(view);
		// Ids 7 and 9 give [{"orderid":"7"},{"orderid":"9"}]. The substring below cuts the comma
		// left after the last entry.
		StringBuffer sb = new StringBuffer("[");
		for (NormalOrderBean.OrderDetail entry : bean.getOrderList()) {
			sb.append("{");
			sb.append("\"orderid\":\"" + entry.getId() + "\"");
			sb.append("},");
		}
		orderIds = sb.substring(0, sb.length() - 1) + "]";
	}

	/**
	 * Sets the first order's status to 5. On code "0" it finishes without a toast.
	 */
	private void requestCancelOrder() {
		if (bean == null || bean.getOrderList() == null) return;// no order: its request failed
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("orderid", bean.getOrderList().get(0).getId());
		params.put("keyname", "status");
		params.put("value", "5");
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_CANCEL_ORDER);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie",
					"JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/editOrderState.do", params,
				config_info, new AjaxTimeCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_CANCEL_ORDER:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									Gson gson = new Gson();
									Map<String, String> map = gson
											.fromJson(
													status.getContentAsString(),
													new TypeToken<Map<String, String>>() {
													}.getType());
									String code = map.get("code");
									if (StringUtils.isEquals("0", code)) {
										finish();
									} else {
										AppInfo.toast.show(map.get("message"),
												500);
									}
								} else {
									AppInfo.toast.show("连接超时",
											500);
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
	 * Receives an address posted on the default EventBus on the main thread and moves every loaded
	 * order to it.
	 */
	public void onEventMainThread(AddrBean bean) {
		if (bean != null) {
			requestChangeMail(bean.getId(), bean);
		}
	}

	/**
	 * Sends orderIds, so it relies on setGoods having run. On success the address views are
	 * redrawn from the AddrBean passed in rather than from a new server reply, and the time and
	 * code views keep their values.
	 */
	private void requestChangeMail(String mailId, final AddrBean bean) {
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("orderList", orderIds);
		params.put("mailid", mailId);
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_CHANGE_ALL_ORDER);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie",
					"JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/editMailidForOrders.do",
				params, config_info, new AjaxTimeCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_CHANGE_ALL_ORDER:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									Gson gson = new Gson();
									Map<String, String> map = gson
											.fromJson(
													status.getContentAsString(),
													new TypeToken<Map<String, String>>() {
													}.getType());
									String code = map.get("code");
									if (StringUtils.isEquals("0", code)) {
										v.tv_city.setVisibility(View.GONE);
										StringBuffer address = new StringBuffer(
												"");
										// Strips a leading municipality name in the same way as
										// setData.
										for (int i = 0; i < cityList.size(); i++) {
											int index = bean.getArea().indexOf(
													" ");
											if (index >= 0
													&& cityList.contains(bean
															.getArea()
															.substring(0,
																	index))) {
												address.append(bean.getArea()
														.substring(4)
														.toString());
												break;
											}
										}
										if (address.toString().equals("")) {
											address.append(bean.getArea());
										}
										v.tv_address.setText(address.toString()
												+ " " + bean.getAddress());
										v.tv_mp_num.setText(bean.getPhone());
										v.tv_name
												.setText(bean
														.getReceivedname());
										v.tv_postalcode.setText(bean.getPcnum());
									} else {
										AppInfo.toast.show(map.get("message"),
												500);
									}
								} else {
									AppInfo.toast.show("连接超时",
											500);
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

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a destroyed activity.
		eventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Reuses the single progress dialog. Because it is not cancelable, only the request callbacks
	 * close it.
	 */
	private void showProDialog() {
		proDialog.setMessage("请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}

	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_right;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_top;
		@InjectBinder(listeners = OnClick.class, method = "click")
		TextView tv_submit;
		TextView tv_title;
		TextView tv_address;
		Button btn_right;
		TextView tv_city;
		TextView tv_order_state;
		TextView tv_taste_code;
		TextView tv_create_time;
		TextView tv_name;
		TextView tv_mp_num;
		TextView tv_transport_costs;
		TextView tv_postalcode;
		LinearLayout ll_goods;
	}

	/**
	 * Reports the PayUtil result. Success and pending only show toasts, and failure opens a dialog
	 * offering a retry or a cancel.
	 */
	class MyPayListener implements PayUtil.PayListener {
		@Override
		public void OnSuccess() {
			AppInfo.toast.show("付款成功", 500);
		}

		@Override
		public void OnWait() {
			AppInfo.toast.show("支付结果确认中，确认结果后将第一时间通知您",
					500);
		}

		@Override
		public void OnFailed() {
			payFailedDialog();
		}
	}

	/**
	 * Uses the same dialog object as CancelOrder but sets its own texts and listeners. The width
	 * set here stays on that shared dialog for later shows.
	 */
	private void payFailedDialog() {
		if (dialog == null) {
			dialog = new NoTitleDialog(this, R.style.NoTitleDialog,
					R.layout.dialog_no_title);
			dialog.setCancelable(false);
		}
		dialog.show();
		View dialogView = dialog.getView();
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		((LinearLayout) dialogView.findViewById(R.id.ll_content))
				.getLayoutParams().width = width / 3 * 2 - ZZScUtil.dip2px(this, 40.0F);
		((TextView) dialogView.findViewById(R.id.tv_content)).setText("付款失败");
		((TextView) dialogView.findViewById(R.id.tv_ok)).setText("重新尝试");
		((TextView) dialogView.findViewById(R.id.tv_ok))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// A retry rebuilds the title, ids and price from the current bean and the
						// displayed total.
						payOrder();
					}
				});
		((TextView) dialogView.findViewById(R.id.tv_cancel)).setText("取消试吃");
		((TextView) dialogView.findViewById(R.id.tv_cancel))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// The cancel button gives up on payment and cancels the order on the
						// server.
						requestCancelOrder();
					}
				});
	}
}
