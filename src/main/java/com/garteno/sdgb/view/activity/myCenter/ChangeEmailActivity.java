/*
 * Lets a logged-in user change the account email in two steps. The code button asks the server to
 * send a code for the typed address and stores the code from the reply. The submit button checks
 * the address format and compares the typed code with that stored code before posting the change.
 * Both requests carry the session id as a JSESSIONID cookie when one is known, and the change
 * reply is wrapped in a RequestEntityFragmentEntity, posted on the bus and handled by
 * onEventMainThread, which closes the screen on success.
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
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.ZZTimeCount;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// 修改邮箱页
@InjectLayer(value = R.layout.ac_changemail)
public class ChangeEmailActivity extends BaseActivity {


    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Holds the validate_code from the last successful send-code reply, which requestMail compares
     * against the typed code; submitting before any code arrives gives the code-error toast.
     */
    private String local_validate_num = "";// 服务器返回的验证码
    /**
     * Countdown bound to the code button, created anew on each code tap to run 60 s in 1 s steps.
     */
    private ZZTimeCount timer1;

    @InjectInit
    private void init() {
        // Pre-fills the current address from AppInfo.personInfoBean, which must be loaded before
        // this screen opens.
        v.et_mail.setText(AppInfo.personInfoBean.getEmail());
        v.tv_loginstate.setVisibility(View.GONE);//右侧按钮不显示
        v.tv_title.setText("修改邮箱");
    }

    protected void requestMail() {
        // Checks run in order, address format first and then the codes, so an invalid address
        // reports a format error even when the code is right.
        if (!StringUtils.isEmail(v.et_mail.getText() + "")) {
            AppInfo.toast.show("邮箱格式不正确", 500);
        } else if (local_validate_num != "" && StringUtils.isEquals(local_validate_num, v.et_code.getText().toString())) {
            String url_info = AppInfo.URL.server_url + "mobile/editEmail.do";
            InternetConfig config_info = new InternetConfig();
            config_info.setKey(AppInfo.KEY.KEY_MyCENTER_EMAIL);
            config_info.setTimeout(20 * 1000);
            config_info.setTime(20);

            if (AppInfo.LOGIN_INFO != null) {
                if (AppInfo.LOGIN_INFO.get("sid") != null) {
                    HashMap<String, Object> head = new HashMap<String, Object>();
                    // The session id is sent as the JSESSIONID cookie; without an sid the request
                    // goes out with no such header.
                    head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                    config_info.setHead(head);
                }
            }

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            // Precondition: LOGIN_INFO is set, since the id and type are read from it here.
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
            params.put("email", v.et_mail.getText() + "");
            params.put("validate_code", v.et_code.getText().toString());
            params.put("type", AppInfo.LOGIN_INFO.get("type"));
            // The loading dialog opened here is dismissed in the callback and again in
            // onEventMainThread.
            DialogUtil.showLoading(this);
            FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
                int count = 0;

                public void callBack(ResponseEntity status) {
                    DialogUtil.dismissLoading();
                    // Status 1 gets its own request-failed toast, and any other status is
                    // forwarded through the bus; a status of 2, for example, reaches
                    // onEventMainThread and shows the network-failure toast there.
                    if (status.getStatus() != 1) {

                        switch (status.getKey()) {
                            case AppInfo.KEY.KEY_MyCENTER_EMAIL:// 修改邮箱
                                RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                                requestEntityFragmentEntity.setResponseEntity(status);
                                eventBus.post(requestEntityFragmentEntity);
                                break;
                            default:
                                break;
                        }
                    } else {
                        AppInfo.toast.show("请求失败", 500);
                    }
                }



                // Returns true on the first call and false on every later one, counting calls in
                // this request's own count field.
                public boolean getIsContinue() {
                    if (count > 0) {
                        return false;
                    } else {
                        count++;
                    }
                    return true;
                }
            });

        } else {
            AppInfo.toast.show("验证码有误", 500);
        }

    }

    // 返回结果数据
    public void onEventMainThread(RequestEntityFragmentEntity message) {
        DialogUtil.dismissLoading();
        if (message.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();
            CommonBackBean commonBackBean = null;
            switch (message.getResponseEntity().getKey()) {
                case AppInfo.KEY.KEY_MyCENTER_EMAIL:// 修改邮箱
                    // Only a body that is not exactly "{}" is acted on; a body that fails to parse
                    // leaves commonBackBean null and shows the network-failure toast.
                    if (!message.getResponseEntity().getContentAsString().equals("{}")) {
                        try {
                            commonBackBean = gson.fromJson(message.getResponseEntity().getContentAsString(), CommonBackBean.class);
                        } catch (JsonSyntaxException e) {
                            // 非 JSON 的回答同网络请求失败
                        }
                        if (commonBackBean == null) {
                            AppInfo.toast.show("网络请求失败", 500);
                        } else if (commonBackBean.getCode().equals("0")) {
                            AppInfo.toast.show("修改成功", 500);
                            Handler_Ui.hideSoftKeyboard(v.et_code);
                            finish();

                        } else {
                            AppInfo.toast.show("" + commonBackBean.getMessage(), 500);
                        }

                    }
                    break;
                default:
                    break;
            }
        } else {
            AppInfo.toast.show("网络请求失败", 500);
        }

    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_submit: //提交 按钮
                requestMail();
                break;
            case R.id.btn_code://验证码
                sendEmailValidateNum();
                // The countdown starts on every tap, right after the request is sent, without
                // waiting for the reply.
                timer1 = new ZZTimeCount(60000L, 1000L, this, v.btn_code);
                timer1.start();
                break;
            case R.id.rl_back: // 返回
                finish();
                break;
            default:
                break;
        }
    }



    /**
     * 获取邮箱验证码
     */
    private void sendEmailValidateNum() {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The code is requested for the address currently typed, with type "2", and the address is
        // not format-checked at this step.
        params.put("account", v.et_mail.getText() + "");
        params.put("type", "2");
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_VALICODE);
        config_info.setTimeout(10 * 1000);
        config_info.setTime(1);

        if (AppInfo.LOGIN_INFO != null) {
            if (AppInfo.LOGIN_INFO.get("sid") != null) {
                HashMap<String, Object> head = new HashMap<String, Object>();
                head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                config_info.setHead(head);
            }
        }
        String url_info = AppInfo.URL.server_url + "mobile/getPhoneValiCode.do";
        DialogUtil.showLoading(this);
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            int count = 0;

            public void callBack(ResponseEntity status) {
                DialogUtil.dismissLoading();
                if (status.getStatus() != 1) {
                    switch (status.getKey()) {
                        case AppInfo.KEY_VALICODE:// 发送验证码
                            if (status.getContentAsString() != null) {
                                Gson gson = new Gson();
                                Map<String, String> map = null;
                                try {
                                    map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String, String>>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    // 非 JSON 的回答同连接超时
                                }
                                // A null map from a failed parse and a missing code both fall to
                                // the else branch. A reply of {"code":"0","validate_code":"1234"}
                                // stores "1234" and shows the sent toast, while a non-zero code
                                // shows the reply's message.
                                String code = map == null ? null : map.get("code");
                                if (StringUtils.isEquals("0", code)) {
                                    local_validate_num = map.get("validate_code");
                                    AppInfo.toast.show("验证码已发送", 500);
                                } else {
                                    AppInfo.toast.show("" + (map == null ? "连接超时" : map.get("message")), 500);

                                }
                            } else {
                                AppInfo.toast.show("连接超时", 500);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // 请求失败
                    AppInfo.toast.show("请求失败", 500);
                }
            }

            public boolean getIsContinue() {
                if (count > 0) {
                    return false;
                } else {
                    count++;
                }
                return true;
            }
        });

    }





    public void onEvent(int caseInt) {

    }

    /**
     * Subscribing in onResume and unsubscribing in onPause means a change reply posted while this
     * screen is paused is not handled here.
     */
    public void onResume() {
        eventBus.register(this);
        super.onResume();
    }

    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;//返回
        TextView tv_title;//标题
        EditText et_mail;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_submit;//提交
        TextView tv_loginstate;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_code;
        EditText et_code;
    }
}
