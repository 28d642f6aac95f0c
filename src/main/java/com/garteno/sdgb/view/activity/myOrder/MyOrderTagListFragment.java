/*
 * Shows the signed-in user's unpaid orders in a pull-to-refresh list and lets the user tick orders
 * and pay for several at once, search by shop name and delete orders. Each server request goes
 * through FastHttpHander with its own key. Its callback wraps the response in a
 * RequestEntityFragmentEntity and posts it to the EventBus, and one handler picks the case by that
 * key: refresh the list, apply a search result or drop a deleted order. ordersList and checkMap
 * are handed to the adapter, and checkMap's integer keys are ordersList indices, so the two must
 * stay aligned whenever rows are removed. The fragment registers on the bus in onResume, where it
 * also resets the selection and reloads, and unregisters in onPause.
 */
package com.garteno.sdgb.view.activity.myOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.entity.center.OrdersListBean;
import com.garteno.sdgb.entity.event.CommonMsgBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.event.SearchMsgBean;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.adapter.mycenter.OrdersPayListAdapter;
import com.garteno.sdgb.view.dialog.SelectPaymentMethodDialog;
import com.garteno.sdgb.view.fragment.BaseFragment;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * 个人中心--待付款订单列表
 */
public class MyOrderTagListFragment extends BaseFragment {

	/**
	 * Argument key under which the tab index is read in onCreateView.
	 */
	public static final String INTENT_INT_INDEX = "intent_int_index";
	EventBus eventBus = EventBus.getDefault();
	private int tabIndex;
	private OrdersPayListAdapter adapter;
	private ArrayList<OrdersBean> ordersList;
	private PullToRefreshListView lv_news;
	/**
	 * Set to true before each request and to false once its response is handled; the request
	 * callbacks return it from getIsContinue.
	 */
	private Boolean infoRequestListFlag;
	/**
	 * Maps an ordersList index to whether that row is ticked; an index with no entry counts as
	 * unticked.
	 */
	private HashMap<Integer, Boolean> checkMap;
	/**
	 * Sum of the prices of ticked orders; it is recomputed on status-2 events and reduced when a
	 * ticked order is deleted.
	 */
	private double sumMoney;
	private CheckBox cb_check_all;
	private TextView tv_money;
	private LinearLayout ll_pay;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.ac_myorders_pay_list);
		// The fragment must be created with an arguments Bundle, or getArguments() returns null
		// here.
		tabIndex = getArguments().getInt(INTENT_INT_INDEX);
		lv_news = (PullToRefreshListView) findViewById(R.id.gv_1);
		ordersList = new ArrayList<OrdersBean>();
		checkMap = new HashMap<Integer, Boolean>();
		adapter = new OrdersPayListAdapter(getActivity(), ordersList, checkMap);
		lv_news.setAdapter(adapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), MyOrderContentActivity.class);
				Bundle data = new Bundle();
				// The list's click position is one higher than the ordersList index, so position 1
				// opens ordersList.get(0).
				data.putSerializable("order", ordersList.get(position - 1));
				intent.putExtras(data);
				startActivity(intent);
			}
		});
		tv_money = (TextView) findViewById(R.id.tv_money);
		cb_check_all = (CheckBox) findViewById(R.id.cb_check_all);
		cb_check_all.setVisibility(View.VISIBLE);
		cb_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rebuilds the map with an entry for every current index, then posts a status-2
				// event so the total is recomputed in onEventMainThread.
				checkMap.clear();
				for (int i = 0; i < ordersList.size(); i++) {
					checkMap.put(i, isChecked);
				}
				adapter.notifyDataSetChanged();
				CommonMsgBean event = new CommonMsgBean();
				event.setStatus(2);
				eventBus.post(event);
			}
		});
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String goodName = "";
				String orderids = "";
				int count = 0;
				// Collects the shop names and ids of every ticked order that has an entry in the
				// map.
				for (Integer key : checkMap.keySet()) {
					if (ordersList.get(key) != null) {
						if (checkMap.get(key)) {
							goodName += ordersList.get(key).getShopname() + ";";
							orderids += "," + ordersList.get(key).getId();
							count ++;
						}
					}
				}
				// More than 10 ticked orders only shows a toast; no payment dialog opens.
				if (count > 10) {
					AppInfo.toast.show("最多同时支付10笔订单", 500);
				}else {
					if (orderids.length() > 0) {
						// Drops the leading comma, e.g. ids 5 and 9 give ",5,9" and then "5,9".
						orderids = orderids.substring(1);
					}
					// The joined shop names are cut to at most 120 characters.
					if (goodName.length() > 120) {
						goodName = goodName.substring(0, 120);
					}
					if (orderids == null || orderids.equals("")) {
						AppInfo.toast.show("请选择待付款商品", 500);
					}else {
						// Rounds the total half-up to two places, but doubleValue drops trailing
						// zeros, so a total of 12.5 is passed as "12.5".
						String money = String.valueOf(new BigDecimal(sumMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
						new SelectPaymentMethodDialog(getActivity(), goodName, orderids, money);
					}
				}
				
			}
		});
	}

	/**
	 * Loads all orders with status "1" for the logged-in user, using the GETORDER key. A
	 * JSESSIONID cookie is added only when LOGIN_INFO holds a "sid".
	 */
	private void initData() {
		DialogUtil.dismissLoading();
		DialogUtil.showLoading(getActivity());
		String url_info = AppInfo.URL.server_url + "mobile/getOrders.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_GETORDER);
		config_info.setTimeout(20000);
		config_info.setTime(20);
		if (AppInfo.LOGIN_INFO != null) {
			if (AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
		}
		infoRequestListFlag = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("status", "1");
		FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {

			@Override
			public void callBack(ResponseEntity status) {
				// Only a response carrying this request's own key is forwarded to the bus, where
				// onEventMainThread(RequestEntityFragmentEntity) handles it.
				switch (status.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_GETORDER:
						RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
						requestEntityFragmentEntity.setResponseEntity(status);
						eventBus.post(requestEntityFragmentEntity);
						break;
					default:
						break;
				}
			}

			@Override
			public boolean getIsContinue() {
				return infoRequestListFlag;
			}
		});

	}

	/**
	 * Same request as initData, plus a shopname filter. The distinct GETORDER11 key makes the
	 * handler reset the selection and report an empty result.
	 */
	private void initDataWithKey(String key) {
		DialogUtil.dismissLoading();
		DialogUtil.showLoading(getActivity());
		String url_info = AppInfo.URL.server_url + "mobile/getOrders.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_GETORDER11);
		config_info.setTimeout(20000);
		config_info.setTime(20);
		if (AppInfo.LOGIN_INFO != null) {
			if (AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
		}
		infoRequestListFlag = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("status", "1");
		params.put("shopname", key);
		FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {

			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_GETORDER11:
						RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
						requestEntityFragmentEntity.setResponseEntity(status);
						eventBus.post(requestEntityFragmentEntity);
						break;
					default:
						break;
				}
			}

			@Override
			public boolean getIsContinue() {
				return infoRequestListFlag;
			}
		});

	}

	/**
	 * Status 2 recomputes the ticked total. Status 3 deletes the order at the position carried in
	 * the message.
	 */
	public void onEventMainThread(CommonMsgBean commonMsgBean) {
		if (commonMsgBean.getStatus() == 2) {
			sumMoney = 0;
			for (Integer key : checkMap.keySet()) {
				if (ordersList.get(key) != null) {
					if (checkMap.get(key)) {
						// A null price counts as 0, so ticked prices 10.0 and null show "￥10.00".
						sumMoney += ordersList.get(key).getPrice() != null ? ordersList.get(key).getPrice() : 0;
					}
				}
			}
			DecimalFormat df = new DecimalFormat("#0.00");
			tv_money.setText("￥"+df.format(sumMoney));
		}
		if (commonMsgBean.getStatus() == 3) {
			// The message must be a decimal index into ordersList.
			int pos = Integer.parseInt(commonMsgBean.getMsg());
			requestDelete(ordersList.get(pos).getId());
		}
	}
	
	/**
	 * A search event reloads the list filtered by the message text as shop name.
	 */
	public void onEventMainThread(SearchMsgBean commonMsgBean) {
		initDataWithKey(commonMsgBean.getMsg());
	}

	/**
	 * 将订单标记为已删除
	 */
	private void requestDelete(String id) {
		// Asks the server to set the order's "isdelete" field to "1". The handler later finds the
		// row again through the "orderid" parameter carried by the response.
		DialogUtil.dismissLoading();
		DialogUtil.showLoading(getActivity());
		String url_info = AppInfo.URL.server_url + "mobile/editOrderState.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_EDITORDER);
		config_info.setTimeout(20000);
		config_info.setTime(20);
		if (AppInfo.LOGIN_INFO != null) {
			if (AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
		}
		infoRequestListFlag = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("orderid", id);
		params.put("keyname", "isdelete");
		params.put("value", "1");
		FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {

			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_EDITORDER:
						RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
						requestEntityFragmentEntity.setResponseEntity(status);
						eventBus.post(requestEntityFragmentEntity);
						break;
					default:
						break;
				}
			}

			@Override
			public boolean getIsContinue() {
				return infoRequestListFlag;
			}
		});
	}

	public void onEventMainThread(final RequestEntityFragmentEntity requestEntityFragmentEntity) {
		DialogUtil.dismissLoading();
		// Status 0 is treated as a completed request; any other status shows a failure toast and
		// clears the flag.
		if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
			Gson gson = new Gson();
			if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_GETORDER) {
				// A "{}" body is skipped without parsing.
				if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
					OrdersListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), OrdersListBean.class);
					// An empty order list leaves the current rows as they are.
					if (ordersListBean.getOrderList().size() > 0) {
						ordersList.clear();
						ordersList.addAll(ordersListBean.getOrderList());
						adapter.notifyDataSetChanged();
					}
				}
				infoRequestListFlag = false;
			}
			if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_GETORDER11) {
				if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
					OrdersListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), OrdersListBean.class);
					if (ordersListBean.getOrderList().size() > 0) {
						ordersList.clear();
						ordersList.addAll(ordersListBean.getOrderList());
						// The old selection indices refer to the previous list, so the ticks, the
						// check-all box and the total are all reset.
						checkMap.clear();
						cb_check_all.setChecked(false);
						sumMoney = 0;
						tv_money.setText("￥0.00");
						adapter.notifyDataSetChanged();
					} else {
						AppInfo.toast.show("未查询到数据", 500);
					}
				}
				infoRequestListFlag = false;
			}
			if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_EDITORDER) {
				if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
					CommonBackBean commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), CommonBackBean.class);
					// Code "0" means the delete succeeded; otherwise the server's message is
					// shown.
					if (commonBackBean.getCode().equals("0")) {
						AppInfo.toast.show("删除成功", 500);
						for (int i = 0; i < ordersList.size(); i++) {
							if (requestEntityFragmentEntity.getResponseEntity().getParams().get("orderid").equals(ordersList.get(i).getId())) {
								// Example: rows [A,B,C] with ticks {0:t,1:f,2:t}. Deleting B at
								// i=1 subtracts nothing and shifts the ticks to {0:t,1:t}, so C
								// keeps its tick at its new index.
								OrdersBean del = ordersList.remove(i);
								// The price is subtracted only if the removed row was ticked.
								if (checkMap.get(i) != null && checkMap.get(i)) {
									sumMoney -= del.getPrice() != null ? del.getPrice() : 0;
									DecimalFormat df = new DecimalFormat("#0.00");
									tv_money.setText("￥"+df.format(sumMoney));
								}
									// 按升序遍历键的副本，将删除位置之后的勾选状态前移
									Set<Integer> set = new TreeSet<Integer>(checkMap.keySet());
									// Iterating a copy avoids changing checkMap while walking its
									// own key set. Ascending order means slot key-1 has already
									// been moved or removed before key is written into it.
									for (Iterator<Integer> iterator = set.iterator(); iterator.hasNext();) {
										Integer key = iterator.next();
										if (key == i) {
											checkMap.remove(i);
										}
										if (key > i) {
											checkMap.put(key - 1, checkMap.get(key));
											checkMap.remove(key);
										}
									}
								// Steps back so the row that moved into index i is checked as
								// well.
								i--;
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						AppInfo.toast.show(""+commonBackBean.getMessage(), 500);
					}
				}
				infoRequestListFlag = false;
			}
		} else {
			AppInfo.toast.show("网络请求失败", 500);
			infoRequestListFlag = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Registering here and unregistering in onPause means bus events reach this fragment only
		// while it is resumed.
		eventBus.register(this);
		if (ordersList != null) {
			ordersList.clear();
			adapter.notifyDataSetChanged();
		}
		if (checkMap != null) {
			checkMap.clear();
		}
		if (cb_check_all != null) {
			// Unchecking fires the check-all listener only if the box was checked, which posts a
			// status-2 event and recomputes the total.
			cb_check_all.setChecked(false);
		}
		initData();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Unregisters again on destroy, alongside the unregister in onPause.
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		eventBus.unregister(this);
		super.onPause();
	}
}
