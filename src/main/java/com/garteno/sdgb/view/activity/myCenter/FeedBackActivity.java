/*
 * Sends the user's feedback text to the server and closes the screen when the server accepts it.
 * The btn_login listener set in init calls requestMoreList, which sends userid and content to
 * addFeedback.do. The network callback wraps the reply in a RequestEntityFragmentEntity and posts
 * it on the event bus. onEventMainThread parses it and finishes on code "0". The activity is
 * registered on the bus only between onResume and onPause.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 意见反馈页面
 */
@InjectLayer(R.layout.ac_feed)
public class FeedBackActivity extends BaseActivity {
    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();


    class Views
    {
        @InjectBinder(listeners = OnClick.class,method = "click")
        RelativeLayout rl_back;
        @InjectBinder(listeners = OnClick.class,method = "click")
        Button btn_submit;
        EditText et_content;
        TextView tv_loginstate,tv_title;
        @InjectBinder(listeners = OnClick.class,method = "click")
        Button btn_code,btn_login;
    }

    @InjectInit
    private void init(){
        v.tv_title.setText("意见反馈");

        v.tv_loginstate.setVisibility(View.GONE);
        // Submission is wired to btn_login directly here rather than through click.
        v.btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMoreList();
            }
        });
    }

    /**
     * Only rl_back has a case in this switch, so the other views bound to click do nothing here.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();

        }
    }
    /**
     * Builds a request tagged with KEY_MyCENTER_FEED_BACK and adds the session cookie when a sid
     * is known. It sends the field text as content; prefixing "" turns the Editable into a String.
     */
    protected void requestMoreList() {

        String url_info = AppInfo.URL.server_url + "mobile/addFeedback.do";
        InternetConfig config_info = new InternetConfig();//请求对象
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_FEED_BACK);
        config_info.setTimeout(20 * 1000);
        config_info.setTime(20);

        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());

            config_info.setHead(head);
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("content", ""+v.et_content.getText());

        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public void callBack(ResponseEntity status) {
                // Status 1 is reported here. Every other status goes onto the bus, where only
                // status 0 is handled.
                if (status.getStatus() == 1) {//网络异常
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_FEED_BACK:
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            eventBus.post(requestEntityFragmentEntity);
                            break;
                    }
                }
            }

            /**
             * 可以做失败重试
             */
            @Override
            public boolean getIsContinue() {
                // The first call answers true and every later call false. count is kept per
                // request, because a new callback object is created each time.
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
     * 反馈意见返回值
     * @param requestEntityFragmentEntity
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity)
    {
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();
            //提交意见反馈
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_FEED_BACK&&!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                CommonBackBean commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(),CommonBackBean.class);
                // Code "0" means the feedback was accepted. Any other code shows the server's
                // message, with a null message shown as the text "null".
                if(commonBackBean.getCode().equals("0"))//等于零提交成功
                {
                    AppInfo.toast.show("反馈意见已提交", 500);

                    finish();
                }
                else{
                    AppInfo.toast.show(""+commonBackBean.getMessage() , 500);

                }
            }
        }
    }


    @Override
    public void onResume() {
        // The activity registers in onResume and unregisters in onPause, so a reply that arrives
        // while the screen is paused is not delivered to it.
        eventBus.register(this);
        super.onResume();
    }


    /**
     * 处理Activity销毁时，回收内存优化.
     */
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

    public void onEvent(int i)
    {

    }
}
