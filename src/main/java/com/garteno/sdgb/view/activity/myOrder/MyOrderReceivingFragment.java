/*
 * Shows one tab of the user's orders in a pull-to-refresh list. Each time it resumes, it fetches
 * the orders sent with status "2", and a search event reruns that query filtered by shop name.
 * Both requests post their ResponseEntity, wrapped in a RequestEntityFragmentEntity, on the
 * default EventBus. One handler picks out this fragment's keys, GETORDER1 and GETORDER12, and
 * replaces the contents of ordersList, which backs the adapter. Results reach the fragment only
 * while it is registered, from onResume to onPause.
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
import com.garteno.sdgb.entity.event.SearchMsgBean2;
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

public class MyOrderReceivingFragment extends BaseFragment {
    private PullToRefreshListView lv_news;
    private OrdersListAdapter adapter;
    private ArrayList<OrdersBean> ordersList;
    /**
     * The default bus is shared, so while registered the fragment also sees
     * RequestEntityFragmentEntity events posted for other keys. The key checks below skip them.
     */
    EventBus eventBus = EventBus.getDefault();
    private int tabIndex;
    public static final String INTENT_INT_INDEX = "intent_int_index";
    /**
     * Set true when a request starts, and false after a status-0 response for one of this
     * fragment's keys is handled.
     */
    private Boolean infoRequestListFlag;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.ac_myorders_list);

        // Requires an arguments bundle at creation, or getArguments() is null and this throws.
        tabIndex = getArguments().getInt(
                INTENT_INT_INDEX);
        lv_news = (PullToRefreshListView) findViewById(R.id.gv_1);
        ordersList = new ArrayList<OrdersBean>();
        adapter = new OrdersListAdapter(getActivity(), ordersList);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),MyOrderContentActivity.class);
                Bundle bundle=new Bundle();
                // The click position is one ahead of the ordersList index: position 1 maps to
                // ordersList.get(0).
                bundle.putSerializable("order",ordersList.get(position-1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * Loads the unfiltered status-"2" list without showing a loading dialog. It is called from
     * onResume, after the list has been cleared.
     */
    private void initData() {
        String url_info = AppInfo.URL.server_url + "mobile/getOrders.do";
        final InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_GETORDER1);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        infoRequestListFlag = true;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Reads the user id from LOGIN_INFO without the null check used for the cookie above, so a
        // logged-in user is expected.
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("status", "2");
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            // getIsContinue answers true on its first call and false afterwards. The count is per
            // request, since each call builds a new callback.
            int count = 0;

            @Override
            public boolean getIsContinue() {
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY.KEY_MyCENTER_GETORDER1:
                        RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                        requestEntityFragmentEntity.setResponseEntity(status);
                        eventBus.post(requestEntityFragmentEntity);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Same query with a shop-name filter, under key GETORDER12 so that an empty result can be
     * reported with a toast. Any open loading dialog is replaced by a new one, which the result
     * handler dismisses.
     */
    private void initDataWithKey(String key) {
        DialogUtil.dismissLoading();
        DialogUtil.showLoading(getActivity());
        String url_info = AppInfo.URL.server_url + "mobile/getOrders.do";
        final InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_GETORDER12);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        infoRequestListFlag = true;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("status", "2");
        params.put("shopname", key);
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public boolean getIsContinue() {
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY.KEY_MyCENTER_GETORDER12:
                        RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                        requestEntityFragmentEntity.setResponseEntity(status);
                        eventBus.post(requestEntityFragmentEntity);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * The event's message text is used as the shop-name search term.
     */
    public void onEventMainThread(SearchMsgBean2 commonMsgBean) {
        initDataWithKey(commonMsgBean.getMsg());
    }

    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        // The dialog is dismissed for every response, including ones for other keys and failures.
        // A nonzero status leaves the list and the flag untouched.
        DialogUtil.dismissLoading();
        Gson gson;
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
            gson = new Gson();
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_GETORDER1) {
                // A body of exactly "{}" means no result, so Gson parsing is skipped.
                if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    OrdersListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), OrdersListBean.class);
                    // An empty order list leaves whatever rows are shown. After a resume that is
                    // the cleared list.
                    if (ordersListBean.getOrderList().size() > 0) {
                        ordersList.clear();
                        ordersList.addAll(ordersListBean.getOrderList());
                        adapter.notifyDataSetChanged();
                    }
                }
                infoRequestListFlag = false;
            }
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_GETORDER12) {
                if (!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    OrdersListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), OrdersListBean.class);
                    // A non-empty search result replaces the rows. An empty one shows a toast and
                    // keeps the previous rows.
                    if (ordersListBean.getOrderList().size() > 0) {
                        ordersList.clear();
                        ordersList.addAll(ordersListBean.getOrderList());
                        adapter.notifyDataSetChanged();
                    } else {
                        AppInfo.toast.show("未查询到数据", 500);
                    }
                }
                infoRequestListFlag = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The fragment registers before initData so that the posted response has a subscriber. The
        // list is cleared first so old rows do not stay visible during the reload.
        eventBus.register(this);
        ordersList.clear();
        adapter.notifyDataSetChanged();
        initData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // After unregistering, responses that arrive while paused do not reach this fragment, and
        // the next onResume reloads the list.
        eventBus.unregister(this);
        super.onPause();
    }
}
