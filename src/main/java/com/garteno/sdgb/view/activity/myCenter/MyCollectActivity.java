/*
 * Shows the signed-in user's favourites list and lets entries be deleted. init connects a
 * pull-to-refresh list to an adapter that shares the ordersList instance, then initData requests
 * the list. A CommonMsgBean event carrying a row index starts requestDelete. Both network
 * callbacks pass usable replies on by wrapping the ResponseEntity in a RequestEntityFragmentEntity
 * and posting it on the default EventBus. The main-thread handler then tells list replies from
 * delete replies by request key. Because the subscription lasts only from onResume to onPause,
 * both handlers receive events only while the activity is in the foreground.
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
import com.garteno.sdgb.entity.center.CollectListBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.CommonMsgBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.adapter.mycenter.CollectListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的收藏
 */
@InjectLayer(R.layout.ac_collect)
public class MyCollectActivity extends BaseActivity {
    @InjectAll
    Views v;
    /**
     * Default bus instance, used both to post replies and to subscribe this activity, so the reply
     * handler must check the request key before acting.
     */
    EventBus eventBus = EventBus.getDefault();
    private PullToRefreshListView lv_news;
    /**
     * Backing list shared with the adapter: the screen changes by mutating this list and then
     * calling notifyDataSetChanged, and row indexes in delete events are positions in it.
     */
    private ArrayList<CollectBean> ordersList;
    private CollectListAdapter adapter;

    @SuppressWarnings({"rawtypes", "unchecked"})
    @InjectInit
    private void init() {
        v.tv_title.setText("我的收藏");
        v.tv_loginstate.setVisibility(View.GONE);
        lv_news = (PullToRefreshListView) findViewById(R.id.gv_1);
        ordersList = new ArrayList<CollectBean>();
        adapter = new CollectListAdapter(this, ordersList);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The click position runs one ahead of the ordersList index, so tapping position 1
                // opens ordersList.get(0); that item's id goes to GoodInfoActivity as the "id"
                // extra.
                intent.putExtra("id", ordersList.get(position - 1).getId());
                intent.setClass(MyCollectActivity.this, GoodInfoActivity.class);
                startActivity(intent);
            }
        });

        // No refresh listener is set on this list, so this call is the only place the favourites
        // are requested.
        initData();

    }

    /**
     * Only rl_back does anything here, closing the screen; btn_code and btn_submit are routed to
     * this method by their bindings but fall through the switch.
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
        // Subscribing in onResume and unsubscribing in onPause gives one subscription per
        // foreground period; onDestroy unsubscribes again as well.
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

    @SuppressWarnings("unused")
    public void onEventMainThread(CommonMsgBean commonMsgBean) {
        // Status 3 carries a row index as a decimal string in msg; for example, msg "2" deletes
        // the entry at ordersList.get(2) by its praise_referenceid, and a non-numeric msg makes
        // parseInt throw.
        if (commonMsgBean.getStatus() == 3) {
            int pos = Integer.parseInt(commonMsgBean.getMsg());
            requestDelete(ordersList.get(pos).getPraise_referenceid());
        }
    }

    //请求方法---------------------------------------------------------------------------------------------------------------------


    /**
     * 收藏列表请求（990019）
     */
    private void initData() {
        // Without login info there is no user id to send, so the user is sent to LoginActivity and
        // this screen closes without making a request.
        if (AppInfo.LOGIN_INFO == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Cleared before the request so the reply replaces earlier rows instead of adding to them;
        // the adapter is notified only when the reply arrives.
        ordersList.clear();
        String url_info = AppInfo.URL.server_url + "mobile/getPraiseList.do";

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_PRAISELIST_GET);
        config_info.setTimeout(1000 * 20);
        config_info.setTime(20);
        // The session id is sent as a JSESSIONID cookie only when login info holds an "sid";
        // otherwise no header is set.
        if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("sid") == null) {
        } else {
            HashMap<String, Object> head = new HashMap();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("type", "1");

        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public void callBack(ResponseEntity r) {
                // Status 1 only shows the failure toast; every other status is posted to the
                // handler, which acts only on status 0.
                if (r.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (r.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_PRAISELIST_GET:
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
     * 收藏删除请求（990020）
     */
    private void requestDelete(String id) {
        // Dismissing first means deletes started back to back still leave a single loading dialog;
        // it is closed again in the callback and in the reply handler.
        DialogUtil.dismissLoading();
        DialogUtil.showLoading(this);
        String url_info = AppInfo.URL.server_url + "mobile/deletePraise.do";

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_PRAISELIST_DEL);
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
        // After a successful delete, the handler reads this referenceid back from the response
        // params to decide which rows to remove.
        params.put("referenceid", id);
        params.put("type", "1");

        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public void callBack(ResponseEntity r) {
                // Closed before the status check so the dialog also disappears on failure.
                DialogUtil.dismissLoading();
                if (r.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (r.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_PRAISELIST_DEL:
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
        // Runs for list replies too, even though only requestDelete opens a dialog.
        DialogUtil.dismissLoading();
        if (requestEntity.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();

            // A body of exactly "{}" is skipped, so nothing is parsed and the list is left
            // unchanged.
            if (requestEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_PRAISELIST_GET && !requestEntity.getResponseEntity().getContentAsString().equals("{}")) {
                @SuppressWarnings("rawtypes")
                CollectListBean ordersListBean = gson.fromJson(requestEntity.getResponseEntity().getContentAsString(), CollectListBean.class);

                // An empty praise list leaves ordersList as initData cleared it and shows the "no
                // data" toast.
                if (ordersListBean.getPraiseList().size() > 0) {
                    ordersList.addAll(ordersListBean.getPraiseList());
                    adapter.notifyDataSetChanged();
                } else {
                    AppInfo.toast.show("暂无数据", 500);
                }
                lv_news.onRefreshComplete();
            }

            if (requestEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_PRAISELIST_DEL && !requestEntity.getResponseEntity().getContentAsString().equals("{}")) {

                @SuppressWarnings("rawtypes")
                CommonBackBean commonBackBean = gson.fromJson(requestEntity.getResponseEntity().getContentAsString(), CommonBackBean.class);
                // Code "0" means the server accepted the delete; any other code shows the server's
                // message instead.
                if (commonBackBean.getCode().equals("0")) {
                    AppInfo.toast.show("修改成功", 500);


                    // Removes every entry whose praise_referenceid matches, not only the tapped
                    // row; i-- re-checks the same index because the next element shifts into it.
                    // For [A, B, B, C] when deleting B: at i=1 the first B is removed, i goes back
                    // to 0 and then to 1, where the second B now sits, leaving [A, C].
                    for (int i = 0; i < ordersList.size(); i++) {
                        if (requestEntity.getResponseEntity().getParams().get("referenceid").equals(ordersList.get(i).getPraise_referenceid())) {
                            ordersList.remove(i);
                            i--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    DialogUtil.dismissLoading();

                } else {
                    AppInfo.toast.show("" + commonBackBean.getMessage(), 500);
                }
            }

        } else {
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
