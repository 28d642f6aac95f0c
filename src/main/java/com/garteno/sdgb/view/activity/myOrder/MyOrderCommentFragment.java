/*
 * Lists the user's orders fetched from getOrders.do with a fixed status filter of "3", optionally
 * narrowed by a shop-name search. onResume registers with the EventBus, empties the list and
 * starts the unfiltered request, while a SearchMsgBean3 event starts the filtered one. Each HTTP
 * callback wraps its ResponseEntity in a RequestEntityFragmentEntity and posts it to the EventBus,
 * so the result comes back through onEventMainThread while the fragment is registered. That
 * handler parses the JSON with Gson and refills ordersList in place, and the adapter shares that
 * list. Tapping a row opens MyOrderContentActivity with that order.
 */
package com.garteno.sdgb.view.activity.myOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.entity.center.OrdersListBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.event.SearchMsgBean3;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.adapter.mycenter.OrdersListAdapter;
import com.garteno.sdgb.view.fragment.BaseFragment;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyOrderCommentFragment extends BaseFragment {
    /**
     * Read from the arguments under INTENT_INT_INDEX, so getArguments() must be non-null when the
     * view is created.
     */
    private int tabIndex;
    /**
     * 声明一个EventBus对象
     */
    EventBus eventBus = EventBus.getDefault();
    /**
     * listView显示、
     */
    private PullToRefreshListView lv_news;
    private OrdersListAdapter adapter;
    public static final String INTENT_INT_INDEX = "intent_int_index";
    /**
     * The same list object is handed to the adapter, so it is only cleared and refilled, never
     * replaced, and notifyDataSetChanged must follow each change.
     */
    private ArrayList<OrdersBean> ordersList;
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.ac_myorders_list);
        tabIndex = getArguments().getInt(INTENT_INT_INDEX);
        lv_news = (PullToRefreshListView) findViewById(R.id.gv_1);
        ordersList = new ArrayList<>();
        adapter = new OrdersListAdapter(getActivity(),ordersList);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped order travels as a Serializable extra under "order".
                Intent intent = new Intent(getActivity(),MyOrderContentActivity.class);
                Bundle data = new Bundle();
                // position is offset by one for the pull-to-refresh header
                data.putSerializable("order", ordersList.get(position - 1));
                intent.putExtras(data);
                startActivity(intent);
            }
        });
    }
    /**
     * 专门来接收通过key来查询的信息。
     * @param commonMsgBean
     */
    public void onEventMainThread(SearchMsgBean3 commonMsgBean) {
        // The search text becomes the shopname filter of a fresh request.
        initDataWithKey(commonMsgBean.getMsg());
    }
    private void initDataWithKey(String key) {
        // Dismissing before showing keeps a single loading dialog when searches come in quickly.
        DialogUtil.dismissLoading();
        DialogUtil.showLoading(getActivity());
        String url_info = AppInfo.URL.server_url + "mobile/getOrders.do";
        final InternetConfig config_info = new InternetConfig();
        // The key tags the response, and both the callback switch and onEventMainThread use it to
        // tell a search result from a plain load.
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_GETORDER13);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null) {
            if (AppInfo.LOGIN_INFO.get("sid") != null) {
                HashMap<String, Object> head = new HashMap<>();
                // The session id from LOGIN_INFO goes out as a JSESSIONID cookie, and the request
                // is sent without a cookie when sid is absent.
                head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                config_info.setHead(head);
            }
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        // Only orders with status "3" are asked for, and the search keeps the same filter.
        params.put("status","3");
        params.put("shopname", key);
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            // Each request gets its own counter, since a new callback object is created per call.
            int count = 0;

            @Override
            public void callBack(ResponseEntity status) {
                DialogUtil.dismissLoading();
                // Status 1 ends with a failure toast, and any other status is forwarded to the
                // EventBus for parsing.
                if (status.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_GETORDER13:
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            // Only delivered while this fragment is registered, between onResume
                            // and onPause.
                            eventBus.post(requestEntityFragmentEntity);
                            break;
                    }
                }
            }

            @Override
            public boolean getIsContinue() {
                // The first call returns true and increments count, and every later call returns
                // false.
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        });
    }
    /**
     * 通过网络接口抓去数据。
     */
    private void initData() {
        // No loading dialog is shown here, but the callback still dismisses any open one.
        String url_info = AppInfo.URL.server_url + "mobile/getOrders.do";
        final InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_GETORDER2);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null) {
            if (AppInfo.LOGIN_INFO.get("sid") != null) {
                HashMap<String, Object> head = new HashMap<>();
                head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                config_info.setHead(head);
            }
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("status","3");
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;
            @Override
            public void callBack(ResponseEntity status) {
                DialogUtil.dismissLoading();
                if (status.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_GETORDER2:
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            eventBus.post(requestEntityFragmentEntity);
                            break;
                    }
                }
            }
            @Override
            public boolean getIsContinue() {
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        });
    }

    /**
     * Acts only on status 0, and it routes by key because both requests post the same event type.
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity){
        DialogUtil.dismissLoading();
        if(requestEntityFragmentEntity.getResponseEntity().getStatus() == 0){
            Gson gson = new Gson();
            if(requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_GETORDER2){
                //当请求到数据的时候做的事
                if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    OrdersListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), OrdersListBean.class);
                    // An empty order list leaves the rows as they are, and after onResume's clear
                    // that means an empty list.
                    if (ordersListBean.getOrderList().size()>0) {
                        ordersList.clear();
                        ordersList.addAll(ordersListBean.getOrderList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if(requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_GETORDER13){
                //当请求到数据的时候做的事
                if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    OrdersListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), OrdersListBean.class);
                    if (ordersListBean.getOrderList().size()>0) {
                        ordersList.clear();
                        ordersList.addAll(ordersListBean.getOrderList());
                        adapter.notifyDataSetChanged();
                    }else {
                        // Unlike the plain load, an empty search result tells the user and keeps
                        // the previous rows.
                        AppInfo.toast.show("未查询到数据", 500);
                    }
                }
            }

        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        // Registration must come before initData so that the posted response can reach
        // onEventMainThread.
        eventBus.register(this);
        // Clearing first means a failed or empty reload shows no stale orders.
        ordersList.clear();
        adapter.notifyDataSetChanged();
        initData();
        super.onResume();
    }
    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        ordersList.clear();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Responses arriving after this point are not delivered to this fragment, and onResume
        // fetches again.
        eventBus.unregister(this);
        super.onPause();
    }
}
