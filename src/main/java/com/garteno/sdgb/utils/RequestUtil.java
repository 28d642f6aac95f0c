/*
 * Sends like and unlike requests for a reference and reports the outcome through a
 * RequestCallBack. Each instance owns one non-cancelable ProgressDialog, shown before a request
 * and dismissed once its reply is handled. Both request methods share infoRequestFlag. It is set
 * just before the ajax call, cleared by the first response carrying the matching key, and returned
 * from getIsContinue, so only one response is processed per request. A reply counts as success
 * only when its JSON body parses to a map whose code is "0".
 */
package com.garteno.sdgb.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestUtil {

    private ProgressDialog proDialog;
    /**
     * The flag is true from just before a request is queued until its first matching response is
     * handled; one flag serves both request kinds on this instance.
     */
    private boolean infoRequestFlag;

    public RequestUtil(Context context) {
        proDialog = new ProgressDialog(context);
        proDialog.setCancelable(false);
    }

    /**
     * 点赞
     *
     * @param referenceid
     * @param type
     * @param position
     */
    public void addPraiseRequest(final String referenceid, final String type, final String position, final RequestCallBack callback) {
        //等待
        showProDialog();

        /**请求过程参数**/
        // params
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The user id is read straight from LOGIN_INFO, so a login must already be stored.
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("referenceid", referenceid);
        params.put("type", type);

        /**请求接口参数**/
        InternetConfig config_info = new InternetConfig();
        // This key routes the response to the matching case in the callback's switch.
        config_info.setKey(AppInfo.KEY_PRAISE_ADD);
        config_info.setTimeout(10000);
        config_info.setTime(1);

        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        // The flag is raised before the ajax call, so the callback and getIsContinue see it as
        // soon as the request runs.
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/addPraise.do", params, config_info, new AjaxTimeCallBack() {

            @Override
            public void callBack(ResponseEntity info) {
                switch (info.getKey()) {
                    case AppInfo.KEY_PRAISE_ADD:
                        // Only the first response is handled; clearing the flag here makes later
                        // responses for this key fall through and makes getIsContinue return
                        // false.
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            if (null != info.getContentAsString()) {
                                System.out.println(info.getContentAsString());
                                Gson gs = new Gson();
                                Map<String, String> infoMap = null;
                                try {
                                    // Gson parses the body into a string map; a
                                    // JsonSyntaxException leaves infoMap null, which is reported
                                    // like a timeout.
                                    infoMap = gs.fromJson(info.getContentAsString(),
                                            new TypeToken<Map<String, String>>() {
                                            }.getType());
                                } catch (JsonSyntaxException e) {
                                    // 非 JSON 的回答同连接超时
                                }
                                // There are three outcomes. A null map gives the timeout toast and
                                // OnFailed. A code other than "0", or no callback, shows the
                                // server message. Code "0" calls OnSuccess with the raw body and
                                // position. For example, {"code":"0"} succeeds, while
                                // {"code":"2","message":"m"} shows m and calls OnFailed.
                                if (infoMap == null) {
                                    AppInfo.toast.show("连接超时", 500);
                                    if (callback != null) callback.OnFailed();
                                } else if (!StringUtils.isEquals("0", infoMap.get("code")) || callback == null) {
                                    AppInfo.toast.show(infoMap.get("message"), 500);
                                    if (callback != null) callback.OnFailed();
                                } else {
                                    callback.OnSuccess(info.getContentAsString(), position);
                                }
                            } else {
                                AppInfo.toast.show("连接超时", 500);
                                if (callback != null) callback.OnFailed();
                            }
                            // The dialog is closed only inside the handled branch, after the
                            // callback has run.
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean getIsContinue() {
                // The request keeps going until a response has been handled.
                return infoRequestFlag;
            }
        });

    }

    /**
     * 取消点赞
     *
     * @param referenceid
     * @param type
     * @param position
     */
    public void deletePraiseRequest(final String referenceid, final String type, final String position, final RequestCallBack callback) {
        //等待
        showProDialog();

        /**请求过程参数**/
        // params
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The same LOGIN_INFO precondition applies as in addPraiseRequest.
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("referenceid", referenceid);
        params.put("type", type);

        /**请求接口参数**/
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_PRAISE_DEL);
        config_info.setTimeout(10000);
        config_info.setTime(1);

        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/deletePraise.do", params, config_info, new AjaxTimeCallBack() {

            @Override
            public void callBack(ResponseEntity info) {
                switch (info.getKey()) {
                    case AppInfo.KEY_PRAISE_DEL:
                        // This is the same single-response guard as in addPraiseRequest.
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            if (null != info.getContentAsString()) {
                                System.out.println(info.getContentAsString());
                                Gson gs = new Gson();
                                Map<String, String> infoMap = null;
                                try {
                                    infoMap = gs.fromJson(info.getContentAsString(),
                                            new TypeToken<Map<String, String>>() {
                                            }.getType());
                                } catch (JsonSyntaxException e) {
                                    // 非 JSON 的回答同连接超时
                                }
                                // Unlike addPraiseRequest, every branch here calls the callback
                                // directly, so a non-null callback is required; code "0" succeeds
                                // regardless of the message.
                                if (infoMap == null) {
                                    AppInfo.toast.show("连接超时",500);
                                    callback.OnFailed();
                                } else if (StringUtils.isEquals("0", infoMap.get("code"))) {
                                    callback.OnSuccess(info.getContentAsString(), position);
                                } else {
                                    AppInfo.toast.show(infoMap.get("message"),500);
                                    callback.OnFailed();
                                }
                            } else {
                                AppInfo.toast.show("连接超时",500);
                                callback.OnFailed();
                            }
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }
        });

    }

    /**
     * OnSuccess receives the raw response body and then the position string passed to the request;
     * OnFailed is called with no arguments here.
     */
    public interface RequestCallBack {
        public void OnSuccess(String... str);

        public void OnFailed(String... str);
    }

    /**
     * The message and non-cancelable state are reset before each show, since the same dialog is
     * reused across requests.
     */
    private void showProDialog() {
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();
    }
}
