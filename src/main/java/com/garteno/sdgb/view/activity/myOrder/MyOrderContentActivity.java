/*
 * Shows the details of one order, which arrives as a serialized OrdersBean, and lets the user
 * cancel it, pay for it, edit its invoice or change its delivery address. init fills the views and
 * uses the order's status to show or hide the edit controls and the bottom bar. Cancelling and
 * changing the address each send a POST whose callback wraps the response in a
 * RequestEntityFragmentEntity and posts it on the event bus. onEventMainThread then parses that
 * response and either updates the screen or finishes it. The address change starts when an
 * AddrBean event arrives, and invoice edits come back through onActivityResult.
 */
package com.garteno.sdgb.view.activity.myOrder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.garteno.sdgb.entity.center.AddrBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.center.EditOrderMailBean;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.ZZScUtil;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.InvoiceEditActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.SelectPaymentMethodDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 订单详情
 *
 */
@InjectLayer(R.layout.ac_myorder_content)
public class MyOrderContentActivity extends BaseActivity {

	/**
	 * Registered in init and unregistered in onDestroy. Both request callbacks hand their
	 * responses to the handlers through this bus instead of updating views themselves.
	 */
	EventBus eventBus = EventBus.getDefault();
	@InjectAll
	Views v;
	@SuppressWarnings("unused")
	private OrdersBean ordersBean;
	/**
	 * Municipality names whose leading copy is trimmed from the displayed area text.
	 */
	private List<String> cityList;

	@SuppressWarnings("unused")
	@InjectInit
	private void init() {
		eventBus.register(this);
		cityList = new ArrayList<String>();
		cityList.add("北京市");
		cityList.add("上海市");
		cityList.add("天津市");
		cityList.add("重庆市");
		v.tv_loginstate.setText("取消订单");
		v.tv_loginstate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeOrder();
			}
		});
		Intent intent = getIntent();
		// The launching intent must carry extras. If it has no "order" entry, everything inside
		// the null check is skipped and only the title and cancel label are set.
		ordersBean = (OrdersBean) intent.getExtras().getSerializable("order");
		v.tv_title.setText("订单详情");
		if (ordersBean != null) {
			v.imageView1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", ordersBean.getShopid());
					intent.setClass(MyOrderContentActivity.this, GoodInfoActivity.class);
					startActivity(intent);
				}
			});
			// This cast requires sv_content to sit inside a RelativeLayout. Its bottom margin is
			// then set per status below.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.sv_content.getLayoutParams();
			// Status 1 keeps invoice and address editing and reserves 66dp under the scroll view.
			// Statuses 2, 3 and 4 hide the cancel label, bottom_jie and both edit icons, and set
			// the margin to zero. Any other status changes none of these views.
			switch (ordersBean.getStatus()) {
			case 1:
				v.TextView17.setText("待付款");
				v.imageView2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyOrderContentActivity.this, InvoiceEditActivity.class);
						intent.putExtra("orderid", ordersBean.getId());
						intent.putExtra("position", "0");
						intent.putExtra("desc", ordersBean.getTicketdesc());
						intent.putExtra("type", ordersBean.getTickettype());
						// The result comes back to onActivityResult under request code
						// INVOICE_EDIT.
						startActivityForResult(intent, INVOICE_EDIT);
					}
				});
				v.ImageView01.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// An AddrBean posted on the bus afterwards is handled by
						// onEventMainThread(AddrBean), which sends the address change for this
						// order.
						intent.putExtra("change", "content");
						intent.setClass(MyOrderContentActivity.this, MyAddrActivity.class);
						startActivity(intent);
					}
				});
				layoutParams.bottomMargin = ZZScUtil.dip2px(this, 66);
				layoutParams.setMargins(0, 0, 0, ZZScUtil.dip2px(this, 66));
				v.sv_content.setLayoutParams(layoutParams);
				break;
			case 2:
				v.TextView17.setText("待收货");
				v.tv_loginstate.setVisibility(View.GONE);
				v.bottom_jie.setVisibility(View.GONE);
				layoutParams.setMargins(0, 0, 0, 0);
				v.sv_content.setLayoutParams(layoutParams);
				v.imageView2.setVisibility(View.GONE);
				v.ImageView01.setVisibility(View.GONE);
				break;
			case 3:
				v.TextView17.setText("待评价");
				v.tv_loginstate.setVisibility(View.GONE);
				v.bottom_jie.setVisibility(View.GONE);
				layoutParams.setMargins(0, 0, 0, 0);
				v.sv_content.setLayoutParams(layoutParams);
				v.imageView2.setVisibility(View.GONE);
				v.ImageView01.setVisibility(View.GONE);
				break;
			case 4:
				v.TextView17.setText("历史订单");
				v.tv_loginstate.setVisibility(View.GONE);
				v.bottom_jie.setVisibility(View.GONE);
				layoutParams.setMargins(0, 0, 0, 0);
				v.sv_content.setLayoutParams(layoutParams);
				v.imageView2.setVisibility(View.GONE);
				v.ImageView01.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// When the text before the first space is one of cityList, only the area from index 4
			// onward is kept. For "北京市 北京市 朝阳区" the space is at index 3, "北京市" matches, and "北京市
			// 朝阳区" remains. An area with no space never matches.
			StringBuffer buffer = new StringBuffer("");
			for (int i = 0; i < cityList.size(); i++) {
				int position1 = ordersBean.getArea().indexOf(" ");
				if (position1 >= 0 && cityList.contains(ordersBean.getArea().substring(0, position1))) {
					buffer.append(ordersBean.getArea().substring(4).toString());
					break;
				}
			}
			// An empty buffer means no prefix matched, so the area is shown in full.
			if (buffer.toString().equals("")) {
				buffer.append(ordersBean.getArea());
			}
			v.TextView08.setVisibility(View.GONE);
			v.TextView07.setText(buffer.toString() + " " + ordersBean.getAddress());
			v.TextView05.setText(ordersBean.getPcnum());
			v.TextView04.setText(ordersBean.getReceivedname());
			AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + ordersBean.getImg(), v.imageView1,
					AppInfo.displayOption1_1);
			v.TextView13.setText(ordersBean.getShopname());
			v.TextView13.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", ordersBean.getShopid());
					intent.setClass(MyOrderContentActivity.this, GoodInfoActivity.class);
					startActivity(intent);
				}
			});
			// A null price shows as ￥0 and a null quantity shows as 1.
			if (ordersBean.getPrice() != null) {
				v.TextView10.setText("￥" + ordersBean.getPrice());
			} else {
				v.TextView10.setText("￥0");
			}
			if (ordersBean.getNum() != null) {
				v.TextView12.setText("" + ordersBean.getNum());
			} else {
				v.TextView12.setText("1");
			}
			v.TextView20.setText(ordersBean.getId());
			v.TextView18.setText(ordersBean.getCreatetime());
			// Invoice type "1" shows 个人 and "2" shows the invoice title. Any other type leaves the
			// label unchanged. onActivityResult uses the same mapping.
			switch (ordersBean.getTickettype()) {
			case "1":
				v.TextView32.setText("个人");
				break;
			case "2":
				v.TextView32.setText(ordersBean.getTickettitle());
				break;
			default:
				break;
			}
			v.TextView33.setText("" + ordersBean.getTicketdesc());
			v.tv_money.setText("￥" + ordersBean.getPrice());
			v.ll_pay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String shopName = ordersBean.getShopname();
					// Shop names longer than 120 characters are cut to their first 120 before
					// being passed to the payment dialog.
					if (shopName.length() > 120) {
						shopName = shopName.substring(0, 120);
					}
					String orderId = ordersBean.getId();
					// The price is rounded to two decimals half-up through BigDecimal and then
					// turned back into a double. So 19.999 becomes "20.0", and a null price
					// becomes "0.0".
					String price = String.valueOf(new BigDecimal(ordersBean.getPrice() != null ? ordersBean.getPrice().doubleValue() : 0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					// The dialog gets the shop name, order id and price. No reference to it is
					// kept here.
					new SelectPaymentMethodDialog(MyOrderContentActivity.this, shopName, orderId, price);
				}
			});
		}
	}

	/**
	 * Asks the server to set this order's "status" field to "5". The reply is handled in
	 * onEventMainThread(RequestEntityFragmentEntity), which shows "订单已取消" and closes the screen
	 * when the server code is "0". Any open loading dialog is dismissed before a new one is shown.
	 */
	protected void closeOrder() {
		DialogUtil.dismissLoading();
		DialogUtil.showLoading(this);
		String url_info = AppInfo.URL.server_url + "mobile/editOrderState.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_EDITORDER);
		config_info.setTimeout(20000);
		config_info.setTime(20);
		// The session cookie is attached only when the login info holds an sid.
		if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		// 设置参数
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("orderid", ordersBean.getId());
		params.put("keyname", "status");
		params.put("value", "5");
		FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
			// getIsContinue returns true on its first call and false on every later call.
			int i = 0;

			@Override
			public boolean getIsContinue() {
				if (i > 0) {
					return false;
				} else {
					i++;
					return true;
				}
			}

			@Override
			public void callBack(ResponseEntity response) {
				DialogUtil.dismissLoading();
				// A status of 1 only shows a toast. Otherwise, a response whose key matches this
				// request is forwarded on the bus, and responses with any other key are dropped.
				if (response.getStatus() == 1) {// 请求失败
					AppInfo.toast.show("请求失败", 500);
				} else {
					switch (response.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_EDITORDER:
						RequestEntityFragmentEntity event = new RequestEntityFragmentEntity();
						event.setResponseEntity(response);
						eventBus.post(event);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private AddrBean addrBean;

	/**
	 * The address is stored before the request is sent, so the success branch for
	 * KEY_MyCENTER_UPDATE_MAIL can copy its fields into ordersBean. A second AddrBean that arrives
	 * before the first reply overwrites it.
	 */
	public void onEventMainThread(AddrBean event) {
		addrBean = event;
		requestUpdateAddr(event.getId());
	}

	private void requestUpdateAddr(String id) {
		DialogUtil.dismissLoading();
		DialogUtil.showLoading(this);
		String url_info = AppInfo.URL.server_url + "mobile/editMailidForOrders.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_UPDATE_MAIL);
		config_info.setTimeout(20000);
		config_info.setTime(20);
		if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		// 设置参数
		List<EditOrderMailBean> list = new ArrayList<EditOrderMailBean>();
		EditOrderMailBean mailBean = new EditOrderMailBean();
		mailBean.setOrderid(ordersBean.getId());
		list.add(mailBean);
		Gson gson=new Gson();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("orderList",gson.toJson(list));
		params.put("mailid", id);
		FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
			int i = 0;

			@Override
			public boolean getIsContinue() {
				if (i > 0) {
					return false;
				} else {
					i++;
					return true;
				}
			}

			@Override
			public void callBack(ResponseEntity response) {
				DialogUtil.dismissLoading();
				if (response.getStatus() == 1) {// 请求失败
					AppInfo.toast.show("请求失败", 500);
				} else {
					switch (response.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_UPDATE_MAIL:
						RequestEntityFragmentEntity event = new RequestEntityFragmentEntity();
						event.setResponseEntity(response);
						eventBus.post(event);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Handles the forwarded results of both requests. Status 0 counts as success, and a body of
	 * exactly "{}" is ignored. Any other body is parsed as CommonBackBean, and code "0" means the
	 * server accepted the change; any other code shows the server's message.
	 */
	public void onEventMainThread(RequestEntityFragmentEntity event) {
		DialogUtil.dismissLoading();
		if (event.getResponseEntity().getStatus() == 0) {// 请求成功
			Gson gson = new Gson();
			CommonBackBean bean;
			if (event.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_EDITORDER
					&& !event.getResponseEntity().getContentAsString().equals("{}")) {
				bean = gson.fromJson(event.getResponseEntity().getContentAsString(), CommonBackBean.class);
				if (bean.getCode().equals("0")) {
					AppInfo.toast.show("订单已取消", 500);
					finish();
				} else {
					AppInfo.toast.show("" + bean.getMessage(), 500);
				}
			}
			// On success, the stored AddrBean's area, address, pcnum and receiver name replace the
			// order's fields. The address block is then redrawn with the same prefix trimming used
			// in init.
			if (event.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_UPDATE_MAIL
					&& !event.getResponseEntity().getContentAsString().equals("{}")) {
				bean = gson.fromJson(event.getResponseEntity().getContentAsString(), CommonBackBean.class);
				if (bean.getCode().equals("0")) {
					ordersBean.setArea(addrBean.getArea());
					ordersBean.setAddress(addrBean.getAddress());
					ordersBean.setPcnum(addrBean.getPcnum());
					ordersBean.setReceivedname(addrBean.getReceivedname());
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < cityList.size(); i++) {
						int position1 = ordersBean.getArea().indexOf(" ");
						if (position1 >= 0 && cityList.contains(ordersBean.getArea().substring(0, position1))) {
							buffer.append(ordersBean.getArea().substring(4).toString());
							break;
						}
					}
					if (buffer.toString().equals("")) {
						buffer.append(ordersBean.getArea());
					}
					v.TextView08.setVisibility(View.GONE);
					v.TextView07.setText(buffer.toString() + " " + ordersBean.getAddress());
					v.TextView05.setText(ordersBean.getPcnum());
					v.TextView04.setText(ordersBean.getReceivedname());
				} else {
					AppInfo.toast.show("" + bean.getMessage(), 500);
				}
			}
		} else {// 请求失败
			// Any non-zero status on the forwarded response shows a generic network-failure toast.
			AppInfo.toast.show("网络请求失败", 500);
		}
	}

	/**
	 * rl_top opens the address list with the same extras as ImageView01, and rl_back closes the
	 * screen. btn_code and btn_submit are bound here as well, but they fall through to default and
	 * do nothing.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_top:
			Intent intent = new Intent();
			intent.putExtra("change", "content");
			intent.setClass(this, MyAddrActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the layout's views for injection into v. Fields marked with InjectBinder send their
	 * clicks to click(View).
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		Button btn_code, btn_submit;

		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back, rl_top;

		ImageView ImageView01, imageView2, imageView1;

		TextView TextView04, TextView05, TextView07, TextView08, TextView10, TextView12, TextView13, TextView17,
				TextView18, TextView20, TextView32, TextView33, tv_title, tv_loginstate, tv_money;
		ScrollView sv_content;

		LinearLayout ll_pay, bottom_jie;
	}

	@SuppressWarnings("unused")
	public void onEvent(int position) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Balances the register call made in init, so this activity receives no more bus events
		// after it is destroyed.
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Request code for the invoice editor that imageView2 opens.
	 */
	private int INVOICE_EDIT = 99;

	/**
	 * Only a RESULT_OK reply from the invoice editor is applied. The returned title, desc and type
	 * replace the order's invoice fields, and both invoice labels are redrawn.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INVOICE_EDIT && resultCode == RESULT_OK) {
			String title = data.getStringExtra("title");
			String desc = data.getStringExtra("desc");
			String type = data.getStringExtra("type");
			ordersBean.setTickettype(type);
			ordersBean.setTicketdesc(desc);
			ordersBean.setTickettitle(title);
			switch (ordersBean.getTickettype()) {
			case "1":
				v.TextView32.setText("个人");
				break;
			case "2":
				v.TextView32.setText(ordersBean.getTickettitle());
				break;
			default:
				break;
			}
			v.TextView33.setText("" + ordersBean.getTicketdesc());
		}
	}

}
