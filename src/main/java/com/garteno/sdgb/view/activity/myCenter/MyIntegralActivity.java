/*
 * Lists the user's credit records page by page and shows the credit total. page starts at 1: init
 * issues the first request, and each pull-up calls initData again. Each successful, non-empty
 * reply appends rows and advances page. As on the sibling screens, the ajax callback posts the
 * reply on the default EventBus and the main-thread handler parses it, so replies are handled only
 * while the activity is subscribed between onResume and onPause.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.content.Intent;
import android.view.View;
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
import com.garteno.sdgb.entity.center.IntegralBean;
import com.garteno.sdgb.entity.center.IntegralListBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.pulltorefresh.ILoadingLayout;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.adapter.mycenter.IntegralListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 积分
 */
@InjectLayer(R.layout.ac_integral)
public class MyIntegralActivity extends BaseActivity {
    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();
    private PullToRefreshListView lv_news;
    private ArrayList<IntegralBean> ordersList;
    private IntegralListAdapter adapter;
    /**
     * Next page to request, advanced only after a non-empty page has been appended: once page 1
     * loads it becomes 2, and if page 2 comes back empty it stays 2, so the next pull-up asks for
     * page 2 again.
     */
    private int page = 1;

    @SuppressWarnings({"rawtypes", "unchecked"})
    @InjectInit
    private void init() {
        v.tv_title.setText("我的积分");
        v.tv_loginstate.setVisibility(View.GONE);
        lv_news = (PullToRefreshListView) findViewById(R.id.gv_1);
        ordersList = new ArrayList<IntegralBean>();
        adapter = new IntegralListAdapter(this, ordersList);
        lv_news.setAdapter(adapter);

        //设置下拉刷新和上拉加载更多的监听
        lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                //下拉：等待一秒后结束刷新
                try {
                    // Pull-down does not reload anything; it blocks the calling thread for one
                    // second and then ends the refresh.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lv_news.onRefreshComplete();

            }

            // Pull-up requests the page held in page, and the rows are appended because initData
            // never clears ordersList.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //上拉加载更多
                initData();

            }
        });
        //设置上拉下拉提示
        ILoadingLayout startLabels = lv_news.getLoadingLayoutProxy(true, false);
        // The proxy from getLoadingLayoutProxy(true, false) sets the labels of the pull-down
        // indicator, and the proxy from (false, true) below sets those of the pull-up indicator.
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_news.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示


        initData();

    }

    @SuppressWarnings("unused")
    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    //请求方法---------------------------------------------------------------------------------------------------------------------

    /**
     * 积分列表（990018），分页：page
     */
    private void initData() {
        // Without login info there is no user id to send, so the user is sent to LoginActivity and
        // this screen closes.
        if (AppInfo.LOGIN_INFO == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Unlike the other list screens, ordersList is not cleared here, because each call adds
        // one more page.
        String url_info = AppInfo.URL.server_url + "mobile/getCreditListByUserId.do";

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_CREDIT_GET);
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
        // The page is sent as a decimal string, for example "2" after the first page has loaded.
        params.put("page", "" + page);
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public void callBack(ResponseEntity r) {
                // Dismissed on every reply, though this class opens no loading dialog.
                DialogUtil.dismissLoading();
                if (r.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                    // The refresh is ended here on failure because no event reaches the handler in
                    // that case.
                    lv_news.onRefreshComplete();
                } else {
                    switch (r.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_CREDIT_GET:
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
                // Returns true on the first call and false afterwards, counted per callback
                // instance.
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }

        });
    }

    //响应方法--------------------------------------------------------------------------------------------------------------------------------


    /**
     * 请求结果 总处理方法
     *
     * @param requestEntity 返回数据
     */
    @SuppressWarnings({"unused", "unchecked"})
    public void onEventMainThread(RequestEntityFragmentEntity requestEntity) {
        if (requestEntity.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();

            if (requestEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_CREDIT_GET && !requestEntity.getResponseEntity().getContentAsString().equals("{}")) {
                @SuppressWarnings("rawtypes")
                IntegralListBean ordersListBean = gson.fromJson(requestEntity.getResponseEntity().getContentAsString(), IntegralListBean.class);
                // The credit total is updated from every parsed reply, including one with an empty
                // page.
                v.tv_sc.setText("" + ordersListBean.getCredits());
                if (ordersListBean.getRows().size() > 0) {
                    ordersList.addAll(ordersListBean.getRows());
                    adapter.notifyDataSetChanged();
                    // Advancing only here means an empty or failed page is requested again on the
                    // next pull-up.
                    page++;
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


    @Override
    public void onResume() {
        eventBus.register(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        // Clears the rows after unsubscribing, so no later reply can add to them through this
        // handler.
        ordersList.clear();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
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
        /**
         * Shows the credit total; it is set only from a parsed reply.
         */
        TextView tv_sc;


    }

}
