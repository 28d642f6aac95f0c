/*
 * Lets a logged-in user replace their phone number after proving ownership with an SMS code. The
 * code button checks the typed number, asks SMSSDK to text a code to it under country code 86, and
 * stores the number in phString. The submit button sends the typed code for that stored number.
 * SMSSDK results are passed on through handler, and a completed verification starts the editPhone
 * request. The server's reply travels over the event bus to onEventMainThread, which closes the
 * screen when the server code is "0".
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(R.layout.ac_changephone)
public class ChangePhoneActivity extends BaseActivity {
    @InjectAll
    Views v;
    /**
     * Replaced by a new ZZTimeCount each time the code button is pressed.
     */
    private ZZTimeCount timer1;
    EventBus eventBus = EventBus.getDefault();
    /**
     * The number the code was requested for. Only requestCode sets it, and checkCode and
     * requestPhoneChange read it, so editing et_phone afterwards does not change which number is
     * verified and submitted.
     */
    public String phString;

    private String local_validate_num = "";
    /**
     * Receives the SMSSDK results that the EventHandler in init passes on, with the event type in
     * arg1, the result in arg2 and the payload in obj. The toasts and the follow-up request
     * therefore run here rather than on the SDK's callback thread.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event =msg.arg1;
            int result =msg.arg2;
            Object data =msg.obj;
            Log.e("event","event="+event);
            if(result ==SMSSDK.RESULT_COMPLETE){//操作成功
                // Only a completed code verification starts the server-side change, so the number
                // is updated only after SMSSDK accepts the code.
                if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){//校验验证码，返回校验的手机和国家代码
                    requestPhoneChange();
                }else if(event ==SMSSDK.EVENT_GET_VERIFICATION_CODE){//获取验证码成功
                    Toast.makeText(getApplicationContext(),"验证码已经发送",Toast.LENGTH_SHORT).show();
                }else if(event ==1){//返回支持发送验证码的国家列表
                    Toast.makeText(getApplicationContext(),"获取国家列表成功",Toast.LENGTH_SHORT ).show();
                }
            }else{
                // Every other result counts as a failure. Only RESULT_ERROR shows a toast, but in
                // every failing case obj is cast to Throwable and printed.
                if(result ==SMSSDK.RESULT_ERROR){
                    Toast.makeText(getApplicationContext(),"验证码错误", Toast.LENGTH_SHORT).show();
                }
                ((Throwable)data).printStackTrace();
            }
        }
    };

    class Views
    {
        @InjectBinder(listeners = OnClick.class,method = "click")
        RelativeLayout rl_back;
        @InjectBinder(listeners = OnClick.class,method = "click")
        Button btn_submit;
        @InjectBinder(listeners = OnClick.class,method = "click")
        Button btn_code;
        EditText et_phone,et_code;
        TextView tv_loginstate,tv_title;
        @InjectBinder(listeners = OnClick.class,method = "click")
        RelativeLayout rl_changephone,rl_mail;
    }

    @InjectInit
    private void init(){
        v.tv_loginstate.setVisibility(View.GONE);
        v.tv_title.setText("修改手机");

        // Copies each SDK callback into a Message so that handler, not the SDK's thread, acts on
        // it. It is registered here and removed in onDestroy.
        EventHandler eh=new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg =new Message();
                msg.arg1=event;
                msg.arg2=result;
                msg.obj=data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_submit://提交
                checkCode();
                break;
            case R.id.btn_code:
                requestCode();
                // 60000 ms in total with a 1000 ms interval gives 60 ticks. The timer starts on
                // every click, whether or not requestCode accepted the number.
                timer1 = new ZZTimeCount(60000L, 1000L, this, v.btn_code);//总时长一分钟，间隔一秒
                timer1.start();
                break;
            case R.id.rl_back:
                finish();
        }
    }
    private void checkCode(){
        // Uses the same country code 86 as requestCode. The number comes from phString, so a code
        // must have been requested first.
        SMSSDK.submitVerificationCode("86", phString,v.et_code.getText().toString());
    }


    private void requestPhoneChange(){
        // The stored number is checked again because this runs from the SMS callback, not from the
        // text field.
        if (StringUtils.isM_PhoneNum("" + phString)) {//验证手机号码

            DialogUtil.showLoading(this);
            String url_info = AppInfo.URL.server_url + "mobile/editPhone.do";
            InternetConfig config_info = new InternetConfig();//请求对象
            config_info.setKey(AppInfo.KEY.KEY_MyCENTER_PHONE);
            config_info.setTimeout(20 * 1000);
            config_info.setTime(20);

            // When a session id is known, it is sent as a JSESSIONID cookie so the server ties the
            // call to the logged-in session.
            if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
                HashMap<String, Object> head = new HashMap<String, Object>();
                head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                config_info.setHead(head);
            }

            // A LinkedHashMap keeps the parameters in the order they are put.
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
            params.put("phone", ""+phString);
            params.put("type", AppInfo.LOGIN_INFO.get("type"));

            FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
                int count = 0;

                @Override
                public void callBack(ResponseEntity status) {
                    DialogUtil.dismissLoading();
                    // Status 1 ends here with a toast. Any other status is forwarded, but
                    // onEventMainThread acts only on status 0.
                    if (status.getStatus() == 1) {//网络异常
                        AppInfo.toast.show("请求失败", 500);
                    } else {
                        // The key set on config_info tells this reply apart from other requests
                        // that also use RequestEntityFragmentEntity.
                        switch (status.getKey()) {
                            case AppInfo.KEY.KEY_MyCENTER_PHONE:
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
                    // The first call answers true and every later call false. count belongs to
                    // this callback instance, so each request starts again from zero.
                    if (count > 0) {
                        return false;
                    } else {
                        count++;
                        return true;
                    }
                }
            });


        } else {
            AppInfo.toast.show("手机号码格式不正确", 500);
        }
    }
    /**
     * 修改手机号返回值
     * @param requestEntityFragmentEntity
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity)
    {
        DialogUtil.dismissLoading();
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0)
        {
            Gson gson = new Gson();
            //修改手机号
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_PHONE&&!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                CommonBackBean commonBackBean = null;
                // Malformed JSON leaves commonBackBean null, which leads to the same toast as a
                // failed request.
                try {
                    commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(),CommonBackBean.class);
                } catch (JsonSyntaxException e) {
                    // 非 JSON 的回答同请求失败
                }
                if (commonBackBean == null) {
                    AppInfo.toast.show("请求失败", 500);
                } else if(commonBackBean.getCode().equals("0"))//等于零修改成功
                {
                    AppInfo.toast.show("修改成功", 500);
                    Handler_Ui.hideSoftKeyboard(v.et_code);
                    finish();
                }
                else{
                    // Any other code shows the server's message. Prefixing "" turns a null message
                    // into the text "null" instead of throwing.
                    AppInfo.toast.show(""+commonBackBean.getMessage() , 500);

                }
            }
        }

    }
    private void requestCode(){
        if (StringUtils.isM_PhoneNum("" + v.et_phone.getText())) {//验证手机号码

            SMSSDK.getVerificationCode("86", v.et_phone.getText().toString());
            // Stored only after the number passes the check and the SDK call is made, so an
            // invalid entry leaves the earlier phString in place.
            phString =""+v.et_phone.getText().toString();
        } else {
            AppInfo.toast.show("手机号码格式不正确", 500);
        }
    }

    @Override
    public void onResume() {
        // The activity registers in onResume and unregisters in onPause, so replies posted while
        // the screen is paused are not delivered to it.
        eventBus.register(this);
        super.onResume();
    }


    /**
     * 处理Activity销毁时，回收内存优化.
     */
    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        // Removes all SMSSDK event handlers, not just the one registered in init.
        SMSSDK.unregisterAllEventHandler();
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
