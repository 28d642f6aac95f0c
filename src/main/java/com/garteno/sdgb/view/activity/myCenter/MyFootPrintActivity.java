/*
 * Shows a footprint list of entries identified by the string FooterModel returns. init reads that
 * string and initData sends it as shopidList, and the server sends back the matching entries. The
 * reply is posted as a RequestEntityFragmentEntity on the default EventBus. The main-thread
 * handler parses it and appends the rows to the list that FootPrintListAdapter shares. Events
 * arrive only between onResume and onPause, when this activity is subscribed.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.garteno.sdgb.entity.center.CollectBean;
import com.garteno.sdgb.entity.center.FootListBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.model.FooterModel;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.adapter.mycenter.FootPrintListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的足迹
 */
@InjectLayer(R.layout.ac_footerprint)
public class MyFootPrintActivity extends BaseActivity {
    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();
    private PullToRefreshListView lv_news;
    /**
     * Holds CollectBean rows, the same entry type the favourites screen uses, filled from
     * FootListBean.getShopList.
     */
    private ArrayList<CollectBean> ordersList;
    private FootPrintListAdapter adapter;


    @InjectInit
    private void init() {
        v.tv_title.setText("我的足迹");
        v.tv_loginstate.setVisibility(View.GONE);
        lv_news = (PullToRefreshListView) findViewById(R.id.gv_1);

        ordersList = new ArrayList<CollectBean>();
        adapter = new FootPrintListAdapter(this, ordersList);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position - 1 maps the clicked position to the ordersList index, so position 1
                // opens the first entry.
                intent.putExtra("id", ordersList.get(position - 1).getId());
                intent.setClass(MyFootPrintActivity.this, GoodInfoActivity.class);
                startActivity(intent);
            }
        });
        // The footer string is fetched twice from the FooterModel singleton, once to print to
        // standard output and once for the request.
        System.out.println(FooterModel.getInstance().getFooter(this));
        initData(FooterModel.getInstance().getFooter(this));

    }

    /**
     * Only rl_back acts, closing the screen; the other bound buttons fall through the switch.
     */
    @SuppressWarnings("unused")
    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(int caseInt) {
    }

    @Override
    public void onResume() {
        // The subscription is paired with the unregister in onPause, so replies are handled only
        // while the screen is in the foreground.
        eventBus.register(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    //请求方法---------------------------------------------------------------------------------------------------------------------


    /**
     * 足迹列表请求（990021）
     */
    @SuppressWarnings("unchecked")
    private void initData(String str) {
        if (AppInfo.LOGIN_INFO == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // A footer of exactly "[]" skips the request entirely, so the list stays empty and no
        // toast is shown and no refresh is ended.
        if (!str.equals("[]")) {
            // Cleared before requesting so a reply replaces earlier rows instead of adding to
            // them.
            ordersList.clear();
            String url_info = AppInfo.URL.server_url + "mobile/getFootListByUserId.do";

            InternetConfig config_info = new InternetConfig();
            config_info.setKey(AppInfo.KEY.KEY_MyCENTER_FOOT_SEARCH);
            config_info.setTimeout(1000 * 20);
            config_info.setTime(20);
            if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("sid") == null) {
            } else {
                HashMap<String, Object> head = new HashMap();
                head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                config_info.setHead(head);
            }

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
            // The footer string is sent unchanged as shopidList.
            params.put("shopidList", str);

            FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
                int count = 0;

                @Override
                public void callBack(ResponseEntity r) {
                    // Status 1 only shows the failure toast; any other status is posted on to the
                    // handler, which acts only on status 0.
                    if (r.getStatus() == 1) {
                        AppInfo.toast.show("请求失败", 500);
                    } else {
                        switch (r.getKey()) {
                            case AppInfo.KEY.KEY_MyCENTER_FOOT_SEARCH:
                                RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                                requestEntityFragmentEntity.setResponseEntity(r);
                                eventBus.post(requestEntityFragmentEntity);
                                break;

                            default:
                                break;

                        }
                    }

                }

                @Override
                public boolean getIsContinue() {
                    // Returns true on the first call and false on every later call, because count
                    // belongs to this one callback instance.
                    if (count > 0) {
                        return false;
                    } else {
                        count++;
                        return true;
                    }
                }

            });
        }
    }


    //响应方法--------------------------------------------------------------------------------------------------------------------------------


    /**
     * 请求结果 总处理方法
     *
     * @param requestEntity 返回数据
     */
    @SuppressWarnings({"unused", "unchecked"})
    public void onEventMainThread(RequestEntityFragmentEntity requestEntity) {
        // This class never opens a loading dialog; the call just closes any that is open.
        DialogUtil.dismissLoading();
        if (requestEntity.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();

            // A body of exactly "{}" is skipped, leaving the list unchanged.
            if (requestEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_FOOT_SEARCH && !requestEntity.getResponseEntity().getContentAsString().equals("{}")) {
                @SuppressWarnings("rawtypes")
                FootListBean ordersListBean = gson.fromJson(requestEntity.getResponseEntity().getContentAsString(), FootListBean.class);

                // An empty shop list keeps the cleared list and shows the "no data" toast.
                if (ordersListBean.getShopList().size() > 0) {
                    ordersList.addAll(ordersListBean.getShopList());
                    adapter.notifyDataSetChanged();
                } else {
                    AppInfo.toast.show("暂无数据", 500);
                }
                lv_news.onRefreshComplete();
            }

        } else {
            // A non-zero status only ends the refresh indicator.
            lv_news.onRefreshComplete();
        }


    }

    /**
     * View 注解类
     */
    class Views {

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        Button btn_code;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        Button btn_submit;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        RelativeLayout rl_back;

        TextView tv_title;

        TextView tv_loginstate;


    }

}
