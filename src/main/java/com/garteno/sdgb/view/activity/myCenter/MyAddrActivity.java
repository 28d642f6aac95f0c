/*
 * Manages the logged-in user's delivery addresses: it loads the list from the server, lets a row
 * be set as default, deleted or opened for editing, and, when started with a "change" extra, hands
 * a picked address back. Each of the three requests sends userid (and mailid where needed) with a
 * session cookie. Its callback wraps the ResponseEntity in a RequestEntityFragmentEntity and posts
 * it to the default EventBus, and onEventMainThread tells the responses apart by key and updates
 * ordersList and the adapter. Row actions arrive as CommonMsgBean events that carry a list
 * position. The activity is subscribed only between onResume and onPause, and each onResume clears
 * ordersList and reloads it.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.content.Intent;
import android.os.Bundle;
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
import com.garteno.sdgb.entity.center.AddrBean;
import com.garteno.sdgb.entity.center.AddrListBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.CommonMsgBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.adapter.mycenter.AddrListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(R.layout.ac_addr)
public class MyAddrActivity extends BaseActivity {
    @InjectAll
    Views v;
    /**
     * Shared default bus: a posted response reaches every registered subscriber of
     * RequestEntityFragmentEntity, which is why the handler checks the request key before acting.
     */
    EventBus eventBus = EventBus.getDefault();

    private AddrListAdapter adapter;
    private PullToRefreshListView lv_news;
    /**
     * Rows shown by the adapter, in server order; cleared on each resume and refilled by
     * appending, and positions in CommonMsgBean events index into it directly.
     */
    private ArrayList<AddrBean> ordersList;
    /**
     * True only when the screen was opened to pick an address; it decides whether a row tap
     * returns a result.
     */
    private  Boolean backFlag=false;

    @InjectInit
    private void init() {
        // Any non-null "change" extra turns on pick mode; the extra's value is not read.
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().getString("change")!=null)
        {
            backFlag=true;
        }
        lv_news=(PullToRefreshListView) findViewById(R.id.gv_1);
        v.tv_title.setText("收货地址管理");
        v.tv_loginstate.setVisibility(View.VISIBLE);
        v.tv_loginstate.setText("新增");
        ordersList = new ArrayList<AddrBean>();
        adapter = new AddrListAdapter(this, ordersList);
        lv_news.setAdapter(adapter);

        // In normal mode taps do nothing; in pick mode the tapped AddrBean goes out on the bus to
        // any subscriber of that type, and the activity closes.
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(backFlag)
                {
                    // position is offset by the pull-to-refresh header
                    eventBus.post(ordersList.get(position-1));
                    finish();
                }
            }
        });

    }

    public void click(View view){

        switch (view.getId()){
            case R.id.rl_car:
                // Opens the editor with no "addr" extra, unlike requestEdit, which passes the
                // existing address.
                startActivity(new Intent(this, MyAddrEditActivity.class));
                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }
    /**
     * Requests the full address list. Without login info it opens LoginActivity and finishes
     * instead; LOGIN_INFO must hold "id", since it is read without a check below.
     */
    private void initData(){
        if (AppInfo.LOGIN_INFO == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        final String url_info = AppInfo.URL.server_url + "mobile/getUsersPosition.do";
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_ADDR_LIST);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        // The session id, when present, is sent as the JSESSIONID cookie; without "sid" no header
        // is set at all.
        if (AppInfo.LOGIN_INFO != null&& AppInfo.LOGIN_INFO.get("sid")!=null) {
            HashMap<String,Object>head= new HashMap<String,Object>();
            head.put("Cookie","JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        final LinkedHashMap<String, String> params_info = new LinkedHashMap<String,String>();
        params_info.put("userid", AppInfo.LOGIN_INFO.get("id"));

        // The dialog is dismissed in the failure branch below or, for any other response, at the
        // start of onEventMainThread.
        DialogUtil.showLoading(MyAddrActivity.this);
        FastHttpHander.ajax(url_info, params_info, config_info, new AjaxTimeCallBack() {
            private int count = 0;
            @Override
            public void callBack(ResponseEntity status) {
                // Status 1 is treated as failure here; any other status is passed to the bus,
                // where only status 0 is acted on.
                if (status.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                    DialogUtil.dismissLoading();
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_ADDR_LIST:
                            // Hands the response to onEventMainThread through the bus rather than
                            // touching the list or adapter inside the callback.
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            eventBus.post(requestEntityFragmentEntity);
                            break;
                        default:
                            break;


                    }
                }

            }

            @Override
            public boolean getIsContinue() {
                // Returns true on the first call and false on every later one: count starts at 0,
                // the first call raises it to 1, and later calls see count > 0.
                if (count > 0)
                    return false;
                count++;
                return true;
            }

        });
    }

    /**
     * Handles the list, set-default and delete responses, which share this event type and are told
     * apart by key. Nothing changes unless status is 0, and a "{}" body is skipped for list and
     * delete.
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        DialogUtil.dismissLoading();
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
            //success
            Gson gson=new Gson();
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_ADDR_LIST&&!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                AddrListBean ordersListBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), AddrListBean.class);
                // Items are appended, so duplicates are avoided only because onResume clears the
                // list before each load; an empty positionList leaves the rows unchanged and shows
                // a no-data toast.
                if(ordersListBean.getPositionList().size()>0)
                {
                ordersList.addAll(ordersListBean.getPositionList());
                adapter.notifyDataSetChanged();
                }else{
                    AppInfo.toast.show("暂无数据", 500);
                }
            }


            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_ADDR_SET) {
                if(!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    CommonBackBean commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), CommonBackBean.class);
                    if (commonBackBean.getCode().equals("0")) {
                        AppInfo.toast.show("修改成功", 500);
                        // The mailid is read back from the request's own parameters, so it is the
                        // id sent by requestSetDefault; LOGIN_INFO then records it as the default
                        // address.
                        AppInfo.LOGIN_INFO.put("mailid",requestEntityFragmentEntity.getResponseEntity().getParams().get("mailid"));
                    } else {
                        AppInfo.toast.show("" + commonBackBean.getMessage(), 500);

                    }
                }
                // Runs whether or not the body parsed and whether or not the code was "0".
                adapter.notifyDataSetChanged();
            }
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_ADDR_DELETE&&!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                CommonBackBean commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), CommonBackBean.class);
                if (commonBackBean.getCode().equals("0")) {
                    AppInfo.toast.show("删除成功", 500);
                    // If the deleted address was the stored default, the stored id is cleared to
                    // an empty string.
                    if (requestEntityFragmentEntity.getResponseEntity().getParams().get("mailid").equals(AppInfo.LOGIN_INFO.get("mailid"))) {
                        AppInfo.LOGIN_INFO.put("mailid","");
                    }
                    // Removes every row whose id matches. After a removal i is stepped back so the
                    // row that shifted into slot i is checked too. Example: ids [a, b, b] deleting
                    // b: at i=1 it removes, i drops to 0, the loop raises it to 1 and removes the
                    // second b, leaving [a].
                    for(int i=0;i<ordersList.size();i++)
                    {
                        if(requestEntityFragmentEntity.getResponseEntity().getParams().get("mailid").equals(ordersList.get(i).getId()))
                        {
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

        }
    }
    /**
     * Actions on a row arrive here: msg carries the row position as a decimal string (parseInt
     * throws on anything else), and status picks the action. The position indexes ordersList with
     * no header offset, unlike the item-click listener.
     */
    public void onEventMainThread(CommonMsgBean commonMsgBean) {
        int pos=Integer.parseInt(commonMsgBean.getMsg());
        // 4: set as default address
        if(commonMsgBean.getStatus()==4)
        {
            requestSetDefault(ordersList.get(pos).getId());
        }
        // 5: delete address
        if(commonMsgBean.getStatus()==5)
        {
            requestDelete(ordersList.get(pos).getId());
        }
        // 6: edit address
        if(commonMsgBean.getStatus()==6)
        {
            requestEdit(pos);
        }
    }
    private void requestEdit(int pos) {
        // The AddrBean travels as a Serializable under "addr", so the editor opens on that address
        // rather than empty.
        Intent intent = new Intent(this, MyAddrEditActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("addr",ordersList.get(pos));
        intent.putExtras(data);
        startActivity(intent);

    }
    /**
     * Deletes one address by id and, unlike the other two requests, shows no loading dialog. The
     * result is applied in onEventMainThread, which removes the row locally instead of reloading.
     */
    private void requestDelete(String id) {

        final String url_info = AppInfo.URL.server_url + "mobile/deleteUsersPosition.do";
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_ADDR_DELETE);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null&& AppInfo.LOGIN_INFO.get("sid")!=null) {
            HashMap<String,Object>head= new HashMap<String,Object>();
            head.put("Cookie","JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        final LinkedHashMap<String, String> params_info = new LinkedHashMap<String,String>();
        params_info.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params_info.put("mailid", id);
        // Same single-continue callback as in initData; only the delete key is posted.
        FastHttpHander.ajax(url_info, params_info, config_info, new AjaxTimeCallBack() {
            private int count = 0;
            @Override
            public void callBack(ResponseEntity status) {
                if (status.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_ADDR_DELETE:
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            eventBus.post(requestEntityFragmentEntity);
                            break;
                        default:
                            break;


                    }
                }

            }

            @Override
            public boolean getIsContinue() {
                if (count > 0)
                    return false;
                count++;
                return true;
            }

        });
    }
    private void requestSetDefault(String id) {

        // Marks one address as default; on success the result is only toasted and recorded in
        // LOGIN_INFO, and the list is not reloaded.
        final String url_info = AppInfo.URL.server_url + "mobile/setUsersPosition.do";
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_ADDR_SET);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null&& AppInfo.LOGIN_INFO.get("sid")!=null) {
            HashMap<String,Object>head= new HashMap<String,Object>();
            head.put("Cookie","JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        final LinkedHashMap<String, String> params_info = new LinkedHashMap<String,String>();
        params_info.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params_info.put("mailid", id);

        DialogUtil.showLoading(MyAddrActivity.this);
        FastHttpHander.ajax(url_info, params_info, config_info, new AjaxTimeCallBack() {
            private int count = 0;
            @Override
            public void callBack(ResponseEntity status) {
                if (status.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                    DialogUtil.dismissLoading();
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_ADDR_SET:
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            eventBus.post( requestEntityFragmentEntity);
                            break;
                        default:
                            break;


                    }
                }

            }
            @Override
            public boolean getIsContinue() {
                if (count > 0)
                    return false;
                count++;
                return true;
            }

        });
    }

    @Override
    public void onResume() {
        // Registering before initData puts the subscriber in place for the response, and clearing
        // first makes the reload replace the rows instead of extending them; because this runs on
        // every resume, returning from the editor shows fresh data.
        eventBus.register(this);
        ordersList.clear();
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
        // While paused the activity is off the bus, so a response posted then is not delivered
        // here; the next onResume reloads anyway.
        eventBus.unregister(this);
        super.onPause();
    }
    class Views {

        TextView tv_title,tv_loginstate;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout  rl_back,  rl_car;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_submit, btn_code;
    }
}
