/*
 * Requests credits for a share from mobile/addCredits.do and publishes the reply on the event bus.
 * A lazily created singleton holds the default EventBus. getIntegralByShare builds an
 * InternetConfig keyed KEY_MyCENTER_SHARE with a 20-second timeout, adds the session cookie when a
 * sid is stored, and queues the call through FastHttpHander. The callback shows a failure toast on
 * status 1. Otherwise it wraps the ResponseEntity in a RequestEntityFragmentEntity for
 * subscribers.
 */
package com.garteno.sdgb.model;

import android.content.Context;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.verndor.AppInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class IntegralModel {
    // 实例化对象
    private static IntegralModel integralModel = null;

    /**
     * Captured once per instance; the callback posts through this field.
     */
    private EventBus eventBus = EventBus.getDefault();

    // 工厂模式获取IntegralModel实例化对象
    public synchronized static IntegralModel getInstance() {
        if (integralModel == null)
            integralModel = new IntegralModel();
        return integralModel;
    }

    public void getIntegralByShare(Context context, String userid, String type) {
        String url_info = AppInfo.URL.server_url + "mobile/addCredits.do";
        // 请求配置
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_SHARE);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null
                && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID="
                    + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", userid);
        // The type value sent is the fixed string "1", not the type argument.
        params.put("type", "1");


        // 加入请求队列中，等请求返回结果以及错误信息；
        AjaxTimeCallBack callBack = new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public void callBack(ResponseEntity info) {
                // Status 1 is treated as failure; any other status is dispatched by the key set in
                // the config.
                if (info.getStatus() == 1) {
                    // 提示请求失败
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (info.getKey()) {

                        case AppInfo.KEY.KEY_MyCENTER_SHARE:
                            RequestEntityFragmentEntity loginInfo = new RequestEntityFragmentEntity();
                            loginInfo.setResponseEntity(info);
                            eventBus.post(loginInfo);
                            break;

                        default:
                            break;
                    }
                }
            }

            // 判断请求是否结束访问
            @Override
            public boolean getIsContinue() {
                // The first query returns true and sets count to 1; every later query returns
                // false.
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        };
        FastHttpHander.ajax(url_info, params, config_info, callBack);
    }

}
