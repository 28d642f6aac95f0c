/*
 * Shows the logged-in user's questions. init builds an empty list and adapter and requests the
 * data once, the request's callback posts the response to the default EventBus wrapped in a
 * RequestEntityFragmentEntity, and onEventMainThread parses it with Gson and appends the items.
 * The event is received only while the activity is registered, between onResume and onPause.
 * Without login info it opens LoginActivity and closes.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import com.garteno.sdgb.entity.center.AnserListBean;
import com.garteno.sdgb.entity.center.AnswerBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.adapter.mycenter.AnswerListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(R.layout.ac_anwers)
public class MyAnswerActivity extends BaseActivity {
    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Appended to on each successful response and never cleared, so every load adds to what is
     * already shown.
     */
    private ArrayList<AnswerBean> picShowList;
    private  AnswerListAdapter picShowListAdapter;

    @InjectInit
    private void init() {

        v.tv_title.setText("我的问答");
        v.tv_loginstate.setVisibility(View.GONE);
        picShowList = new ArrayList<AnswerBean>();
        picShowListAdapter =new AnswerListAdapter(this,picShowList);
        v.lv_ansers.setAdapter(picShowListAdapter);
        // The list is requested only here, not in onResume, so returning to this screen does not
        // refresh it.
        requestMoreList();
    }

    public void click(View view){

        switch (view.getId()){
            case R.id.rl_back:
                finish();
                break;

        }
    }
    /**
     * Without login info it opens LoginActivity and finishes; otherwise it posts the userid,
     * adding the JSESSIONID cookie when "sid" is set.
     */
    protected void requestMoreList() {
        if (AppInfo.LOGIN_INFO == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }


        final String url_info = AppInfo.URL.server_url + "mobile/getMyQuestionsForMobile.do";
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_ANSWER_ALL);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null&& AppInfo.LOGIN_INFO.get("sid")!=null) {
            HashMap<String,Object>head= new HashMap<String,Object>();
            head.put("Cookie","JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        final LinkedHashMap<String, String> params_info = new LinkedHashMap<String,String>();
        params_info.put("userid",AppInfo.LOGIN_INFO.get("id"));
        FastHttpHander.ajax(url_info, params_info, config_info, new AjaxTimeCallBack() {
            private int count = 0;
            @Override
            public void callBack(ResponseEntity status) {
                // Status 1 only shows a toast; other statuses are posted, and the handler keeps
                // only status 0.
                if (status.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_ANSWER_ALL:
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
                // True on the first call and false after it: the first call moves count from 0 to
                // 1, and later calls see count > 0.
                if (count > 0)
                    return false;
                count++;
                return true;
            }

        });
    }
    /**
     * Acts only on the questions key with a body other than "{}"; a null parse result or an empty
     * getMyQuestions leaves the list unchanged, with no message.
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        AnserListBean indexBean;
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
            //success
            Gson gson=new Gson();
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_ANSWER_ALL&&!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                indexBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), AnserListBean.class);
                if(indexBean!=null&&indexBean.getMyQuestions().size()>0){
                    picShowList.addAll(indexBean.getMyQuestions());
                    picShowListAdapter.notifyDataSetChanged();

                }

            }
        }
    }
    public void onEvent(int caseInt) {


    }
    @Override
    public void onResume() {
        // Subscribes only while resumed; responses posted between onPause and the next onResume
        // are not delivered here.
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
    /**
     * lv_ansers hosts the adapter; of the click-bound views only rl_back has a case in click().
     */
    class Views {
        TextView tv_title,tv_loginstate;
        ListView lv_ansers;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout  rl_back;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_submit, btn_code;
    }
}
