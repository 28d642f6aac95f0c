/*
 * Runs the sign-up screen for a phone or email account, and also signs in through a QQ or
 * SinaWeibo authorization. For phone accounts, SMSSDK sends the code and later checks it. Its
 * callback reaches handler, which calls requestRegister. For email accounts, the app's server
 * sends the code, and checkForm compares it with the stored copy before requestRegister runs. Both
 * server replies become RegisterEntity events with code -1, 0 or 1, handled in onEventMainThread.
 * The authorization path runs authorize, then onComplete or a cached login, then login, the
 * UIHandler message 2, handleMessage and authLogin. All three requests share infoRequestFlag. init
 * registers the bus and SMS handler, and onDestroy unregisters them.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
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
import com.garteno.sdgb.entity.event.RegisterEntity;
import com.garteno.sdgb.utils.NetImgUtil;
import com.garteno.sdgb.utils.ZZTimeCount;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户注册
 */
@InjectLayer(R.layout.ac_register)
public class RegisterActivity extends BaseActivity implements Handler.Callback,PlatformActionListener {

    /**
     * Widgets filled by the injection framework. Fields marked with InjectBinder send their clicks
     * to click.
     */
    @InjectAll
    Views v;

    /**
     * Registered in init and unregistered in onDestroy. The request callbacks post RegisterEntity
     * objects through it to onEventMainThread.
     */
    EventBus eventBus = EventBus.getDefault();

    /**
     * Refreshed by the account focus listener and by setUIdata. It is written to preferences after
     * a successful registration.
     */
    private String account = "";
    private String password = "";
    /**
     * Set only by setUIdata, so it stays null until the send-code or register button is tapped. It
     * chooses between the SMS path and the server path.
     */
    private String account_type;// 账户登陆方式，1为手机登陆，2为邮箱登陆
    /**
     * Filled only from a successful email-code reply. For email accounts, checkForm compares the
     * typed code with it.
     */
    private String local_validate_num = "";// 本地存储的验证码
    private ProgressDialog proDialog;
    private SharedPreferences myShared;
    /**
     * Shared by the email-code, register and authorization requests. Each request sets it to true
     * before starting. The first callback with a matching key sets it to false, so later repeats
     * of that reply are ignored, and getIsContinue then reports false. Because the flag is shared,
     * a new request re-arms it while an earlier one may still be pending.
     */
    private boolean infoRequestFlag;// 此变量用于解决接口重复回调问题
    /**
     * A new countdown is built on every send-code tap, with a 60000 ms total, a 1000 ms step and
     * the send button.
     */
    private ZZTimeCount timer1;
	/**
	 * The value of qq or SINA_WEIBO is copied into authType when an authorization button is
	 * tapped. authLogin later sends it as the "type" parameter. authType stays -1 until then.
	 */
	private int qq = 0;
	private int SINA_WEIBO = 1;
	private int authType = -1;

    /**
     * Called by the injection framework once the views are bound. ShareSDK is initialised here,
     * before click creates any Platform.
     */
    @InjectInit
    private void init() {
    	ShareSDK.initSDK(this);
        proDialog = new ProgressDialog(this);
        // Receives USERACCOUNT and PASSWORD after the server confirms a registration.
        myShared = getSharedPreferences("LOGINUSER", MODE_PRIVATE);
        eventBus.register(this);
        v.tv_title.setText("注册");
        v.rl_back.setVisibility(View.VISIBLE);
        v.rl_right.setVisibility(View.VISIBLE);
        v.btn_right.setText("登录");

        // The focus-loss checks only show a warning and block nothing. checkForm repeats the same
        // checks when register is tapped.
        v.et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {// 失去焦点判断账号
                    account = v.et_account.getText().toString();
                    if (!(StringUtils.isM_PhoneNum(account) || StringUtils
                            .isEmail(account))) {
                        AppInfo.toast.show("账号格式不正确", 500);
                    }
                }
            }
        });
        v.et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    password = v.et_password.getText().toString();
                    if (!StringUtils.isPassword(password)) {
                        AppInfo.toast.show("密码为6-12位数字或字母组合", 500);
                    }
                }
            }
        });
        // Compares against the password field as last captured on focus loss or by setUIdata, not
        // the password box's current text.
        v.et_repassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {// 失去焦点判断两次密码是否一致
                    String rePassword = v.et_repassword.getText().toString();
                    if (!StringUtils.isEquals(rePassword, password)) {
                        AppInfo.toast.show("两次密码不一致", 500);
                    }
                }
            }
        });
        // SMSSDK reports results through afterEvent. The event, result and data are packed into
        // arg1, arg2 and obj and passed to handler, which does the UI work.
        EventHandler eh = new EventHandler() {
	         @Override
	         public void afterEvent(int event, int result, Object data) {
	             Message msg = new Message();
	             msg.arg1 = event;
	             msg.arg2 = result;
	             msg.obj = data;
	             handler.sendMessage(msg);
	         }
	    };
	    SMSSDK.registerEventHandler(eh);
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_user_agreement;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout check_area;// 阅读协议区域

        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_send_validate_num;// 发送验证码
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_register;

        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_right;
        @InjectBinder(listeners = OnClick.class, method = "click")
        ImageView iv_qq_login;
        @InjectBinder(listeners = OnClick.class, method = "click")
        ImageView iv_sina_login;

        EditText et_account, et_password, et_repassword, et_validate_num;
        ImageView iv_checked;// 协议已阅读勾选按钮

        TextView tv_title;
        Button btn_right;
    }
    
    /**
     * Single click target for every bound widget, chosen by view id.
     */
    public void click(View button) {
        switch (button.getId()) {
        case R.id.iv_qq_login:
        	authType = qq;
        	authorize(new QQ(this));
        	break;
        case R.id.iv_sina_login:
        	authType = SINA_WEIBO;
        	authorize(new SinaWeibo(this));
        	break;
        case R.id.btn_send_validate_num:
            // Reads the latest account, password and account type before validating, because the
            // focus listeners may not have run.
            setUIdata();
            if (StringUtils.isEmpty(account)) {
                AppInfo.toast.show("请填写您的账号", 500);
            } else if (StringUtils.isM_PhoneNum(account)
                    || StringUtils.isEmail(account)) {
                sendValidateNum();
            } else {
                AppInfo.toast.show("账号格式不正确", 500);
            }
            break;
        case R.id.btn_register:
            setUIdata();
            if (checkForm()) {
                showProDialog();
                // Phone accounts have SMSSDK check the code first, and registration starts only
                // when handler sees a successful submit. Email accounts go straight to the server,
                // which checks the code.
                if (StringUtils.isEquals("1", account_type)) {//手机号注册走获取验证码核验验证码注册两步流程
                	checkCode();
                }else{
                	requestRegister();
				}
            }
            break;
        case R.id.tv_user_agreement:
            // 用户协议
            startActivity(new Intent(this, UserAgreementActivity.class));
            break;
        case R.id.rl_back:// 返回按钮
            finish();
            break;
        // Back and right both just close this screen.
        case R.id.rl_right:// 登录按钮：回到打开本页的登录页
            finish();
            break;
        case R.id.check_area:// 阅读协议区域
            agreementCheckChange();
            break;
        default:
            break;
        }
    }
    
    /**
     * 授权应用到用户账号下
     * @param plat
     */
	public void authorize(Platform plat) {
		// The progress dialog opened here is closed by onCancel, by onError, or by the authLogin
		// reply.
		showProDialog();
		// A platform with a stored authorization and a user id skips the network step. Message 1
		// shows a toast, and login continues with the cached id, icon and name.
		if (plat.isValid()) {//已授权过且有用户id则直接登录，否则请求授权并获取用户资料
			String userId = plat.getDb().getUserId();
			String imgUrl = plat.getDb().getUserIcon();
			String nickName = plat.getDb().getUserName();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(1, this);
                login(plat.getName(), userId, null, imgUrl, nickName);
                return;
            }
		}
        // showUser(null) asks for the current user's profile. The result returns as
        // ACTION_USER_INFOR in onComplete, onError or onCancel.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(true);
        plat.showUser(null);
	} 
	
	/**
	 * 检查验证码
	 */
	private void checkCode() {
		// An empty code shows a toast and submits nothing.
		if (StringUtils.isEmpty(v.et_validate_num.getText().toString().trim())) {
			AppInfo.toast.show("请输入验证码", 500);
		}else {
			// Uses country code 86. The result comes back through the event handler as
			// EVENT_SUBMIT_VERIFICATION_CODE.
			SMSSDK.submitVerificationCode("86", account, v.et_validate_num.getText().toString());
		}
	}

    /**
     * The check mark's visibility is the agreement state, so toggling it between GONE and VISIBLE
     * is the whole toggle.
     */
    private void agreementCheckChange() {
        if (v.iv_checked.getVisibility() == View.GONE) {
            v.iv_checked.setVisibility(View.VISIBLE);
        } else {
            v.iv_checked.setVisibility(View.GONE);
        }
    }

    private boolean isAgreementChecked() {
        return v.iv_checked.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts the countdown after calling either send path, including when sendPhoneValidateNum
     * only shows the format toast.
     */
    private void sendValidateNum() {
        if (StringUtils.isEquals("1", account_type)) {// 用户手机登陆方式
            sendPhoneValidateNum();
        } else {
            sendEmailValidateNum();
        }
        //时间60秒，递增1秒
        timer1 = new ZZTimeCount(60000L, 1000L, this, v.btn_send_validate_num);
        timer1.start();
    }

    /**
     * Reads et_account directly, not the cached account field.
     */
    private void sendPhoneValidateNum() {//目前仅邮箱验证码由自己服务器发送
        if (!StringUtils.isM_PhoneNum(v.et_account.getText().toString())) {
            AppInfo.toast.show("手机号码格式不正确", 500);
        } else {
            SMSSDK.getVerificationCode("86", v.et_account.getText().toString());
        }
    }

    /**
     * Asks the app's server for an email code. A reply with code "0" stores validate_code in
     * local_validate_num and posts entity code 1. Any other reply posts code -1 with the server's
     * message, or the timeout text when there is no body or no parsable JSON.
     */
    private void sendEmailValidateNum() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("account", account);//账号
        params.put("type", account_type);//账号类型：1为手机,2为邮箱
        params.put("clientid",
                PushManager.getInstance().getClientid(this));
        final InternetConfig config_info = new InternetConfig();
        // The key returned in the reply is matched in callBack's switch to identify this request.
        // The timeout is 10000 ms.
        config_info.setKey(AppInfo.KEY_VALICODE);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getPhoneValiCode.do", params, config_info, new AjaxTimeCallBack() {
			@Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                case AppInfo.KEY_VALICODE:
                    if (infoRequestFlag) {
                        infoRequestFlag = false;
                        // Starts as an error and becomes 1 only when the server returns code "0".
                        RegisterEntity entity = new RegisterEntity();
                        entity.setCode(-1);
                        if (status.getContentAsString() != null) {
                            Gson gson = new Gson();
                            Map<String, String> map = null;
                            try {
                                map = gson.fromJson(
                                        status.getContentAsString(),
                                        new TypeToken<Map<String, String>>() {
                                        }.getType());
                            } catch (JsonSyntaxException e) {
                                // 非 JSON 的回答同连接超时
                            }
                            // A missing map, from an exception or from a null parse result, leaves
                            // code null. That case fails the "0" test and takes the timeout
                            // message.
                            String code = map == null ? null : map.get("code");
                            if (StringUtils.isEquals("0", code)) {
                                local_validate_num = map.get("validate_code");
                                entity.setCode(1);
                                eventBus.post(entity);
                            } else {
                                entity.setMessage(map == null ? "连接超时" : map.get("message"));
                                eventBus.post(entity);
                            }
                        } else {
                            entity.setMessage("连接超时");
                            eventBus.post(entity);
                        }
                    }
                    break;
                default:
                    break;
                }
            }

            // Reports the shared flag back to the HTTP helper. It is false once this or any other
            // reply has been handled.
            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }
        });
    }

    /**
     * Sends the registration. Exactly one RegisterEntity is posted on the first keyed reply: code
     * 0 when the server returns "0", otherwise -1 with the server's message or the timeout text.
     */
    private void requestRegister() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        params.put("type", account_type);
        // Sent for both account types. For email it is the only server-side check, and for phone
        // SMSSDK has already checked it.
        params.put("validate_code", v.et_validate_num.getText().toString());//验证码，邮箱注册由服务器核对
        params.put("clientid",
                PushManager.getInstance().getClientid(this));
        final InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_REGISTER);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/register.do", params, config_info, new AjaxTimeCallBack() {

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                case AppInfo.KEY_REGISTER:
                    if (infoRequestFlag) {
                        infoRequestFlag = false;
                        RegisterEntity entity = new RegisterEntity();
                        if (status.getContentAsString() != null) {
                            Gson gson = new Gson();
                            Map<String, String> map = null;
                            try {
                                map = gson.fromJson(
                                        status.getContentAsString(),
                                        new TypeToken<Map<String, String>>() {
                                        }.getType());
                            } catch (JsonSyntaxException e) {
                                // 非 JSON 的回答同连接超时
                            }
                            String code = map == null ? null : map.get("code");
                            if (StringUtils.isEquals("0", code)) {
                                entity.setCode(0);
                            } else {
                                entity.setCode(-1);
                                entity.setMessage(map == null ? "连接超时" : map.get("message"));
                            }
                        } else {
                            entity.setCode(-1);
                            entity.setMessage("连接超时");
                        }
                        eventBus.post(entity);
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
     * Checks the fields in a fixed order and shows the first failure as a toast. It returns true
     * only when every check passes. The local code comparison applies only to email accounts,
     * because phone codes are checked by SMSSDK.
     */
    private boolean checkForm() {
        if (StringUtils.isEmpty(account)) {
            AppInfo.toast.show("请填写您的账号", 500);
        } else if (StringUtils.isEmpty(password)) {
            AppInfo.toast.show("请填写您的密码", 500);
        } else if (!StringUtils.isPassword(password)) {
            AppInfo.toast.show("密码为6-12位数字或字母组合", 500);
        } else {
            String rePassword = v.et_repassword.getText().toString();
            if (!StringUtils.isEquals(rePassword, password)) {
                AppInfo.toast.show("两次密码不一致", 500);
            } else if (StringUtils.isEmpty(v.et_validate_num.getText().toString())) {
                AppInfo.toast.show("请填写您的验证码", 500);
            } else if (!StringUtils.isEquals("1", account_type) && !StringUtils.isEquals(local_validate_num,
                                    v.et_validate_num.getText().toString())) {
                AppInfo.toast.show("验证码有误", 500);
            } else if (!isAgreementChecked()) {
                AppInfo.toast.show("注册账号需要同意并勾选《用户协议》",
                        500);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the entities posted by the two request callbacks and always closes the progress
     * dialog first. Code -1 shows the message, code 0 saves the credentials and shows the success
     * dialog, and code 1 confirms the code was sent.
     */
    public void onEventMainThread(RegisterEntity event) {
        if (null != proDialog && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        switch (event.getCode()) {
            case -1:
            	AppInfo.toast.show(event.getMessage(), 500);
            	break;
            case 0:
            	// 初始化下账号登陆信息
                if (AppInfo.LOGIN_INFO == null) {
                    AppInfo.LOGIN_INFO = new HashMap<String, String>();
                }
            	SharedPreferences.Editor edit = myShared.edit();
                edit.putString("USERACCOUNT", account);
                edit.putString("PASSWORD", password);
                // commit writes synchronously before the success dialog opens.
                edit.commit();
                showDialog();
            	break;
            case 1:
            	AppInfo.toast.show("验证码已发送", 500);
            	break;
            default:
            	break;
        }
    }

    /**
     * The account type depends only on "@": any text containing it counts as email ("2"), and
     * anything else counts as phone ("1"), including an empty account.
     */
    private void setUIdata() {
        account = v.et_account.getText().toString();
        if (account.indexOf("@") < 0) {
            account_type = "1";
        } else {
            account_type = "2";
        }
        password = v.et_password.getText().toString();
    }

    /**
     * Confirming hides the keyboard, closes this screen and opens HomeActivity. startActivity
     * still works after finish because the activity context is still valid.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("恭喜您注册成功");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	Handler_Ui.hideSoftKeyboard(v.et_account);
                finish();
                startActivity(new Intent(RegisterActivity.this,
                        HomeActivity.class));
            }
        });
        builder.show();
    }

    /**
     * Shared by registration and authorization. Reusing the single ProgressDialog means repeated
     * calls only show it again.
     */
    private void showProDialog() {
        proDialog.setMessage("请稍后");
        proDialog.show();
    }

    /**
     * Runs the SMSSDK results passed on from the event handler registered in init.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
		 @Override
         public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (result == SMSSDK.RESULT_COMPLETE) {// 短信SDK操作成功
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                	// A successful code submit starts the server registration. The progress dialog
                	// stays open until its RegisterEntity arrives.
                	requestRegister();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                	AppInfo.toast.show("验证码已发送", 500);
                } else if (event == 1) {// 返回支持发送验证码的国家列表
                	AppInfo.toast.show("获取国家列表成功", 500);
                }
            } else {
                // Any result other than complete closes the dialog and prints data as a Throwable.
                // Only RESULT_ERROR also shows a toast.
                if (result == SMSSDK.RESULT_ERROR) {
                	AppInfo.toast.show("验证码错误", 500);
                }
                if (null != proDialog && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                ((Throwable) data).printStackTrace();
            }
        }
    };

    /**
     * Removes the bus registration and every SMSSDK event handler, so no callbacks reach this
     * finished screen.
     */
    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }

/**
 * Callback for the UIHandler messages sent by authorize (1), login (2), onCancel (3) and onError
 * (4). It always returns false.
 */
@Override
public boolean handleMessage(Message msg) {
	switch(msg.what) {
		//	登陆框处理
		case 1: {// 判断此用户信息是否存在
			AppInfo.toast.show("用户信息已存在，正在跳转登录操作…", 500);
		}break;
		case 2: {// 登录
			showProDialog();
			Bundle bundleData = msg.getData();
			// Reads the userId and nickName that login put in the Bundle, together with the
			// authType chosen by click.
			authLogin((String)bundleData.get("userId"), (String)bundleData.get("nickName"), authType);
		}break;
		case 3: {
			AppInfo.toast.show("授权操作已取消", 500);
		}break;
		case 4: {
			AppInfo.toast.show("授权操作遇到错误，请阅读Logcat输出", 500);
		}break;
		default:
			break;
	}
	return false;
}

/**
 * Handles a cancel only for the user-profile action by sending message 3, and closes the dialog
 * for any action.
 */
@Override
public void onCancel(Platform platform, int action) {
	if (action == Platform.ACTION_USER_INFOR) {// 获取用户资料
		UIHandler.sendEmptyMessage(3, this);
	}
	if (null != proDialog && proDialog.isShowing()) {
        proDialog.dismiss();
    }
}

/**
 * Only the user-profile action continues to login, using the ids the platform now stores.
 */
@Override
public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
	if (action == Platform.ACTION_USER_INFOR) {
		login(platform.getName(), platform.getDb().getUserId(), res, platform.getDb().getUserIcon(), platform.getDb().getUserName());
	}
}

/**
 * Sends message 4 only for the user-profile action, but closes the dialog and prints the error for
 * every action.
 */
@Override
public void onError(Platform platform, int action, Throwable t) {
	if (action == Platform.ACTION_USER_INFOR) {
		UIHandler.sendEmptyMessage(4, this);
	}
	if (null != proDialog && proDialog.isShowing()) {
        proDialog.dismiss();
    }
	t.printStackTrace();
}

/**
 * Seeds the shared login map with the platform user id, nickname and type "3". When an icon URL
 * exists, it saves the icon under external storage and records its file URL. It then sends message
 * 2 with userId and nickName so that handleMessage starts authLogin.
 */
public void login(String plat, String userId, HashMap<String, Object> userInfo,
		String imgUrl, String nickName) {
	// 初始化下账号登陆信息
    if (AppInfo.LOGIN_INFO == null) {
        AppInfo.LOGIN_INFO = new HashMap<String, String>();
    }
	AppInfo.LOGIN_INFO.put("id", userId);
	AppInfo.LOGIN_INFO.put("username", nickName);//登陆账号
    AppInfo.LOGIN_INFO.put("type", "3");//登陆账号类型
	//保存网络图片至本地
	if (imgUrl != null) {
		NetImgUtil.saveInternetImage2SD(imgUrl, "auth_qq_usericon.jpg");
		AppInfo.LOGIN_INFO.put("avatar_url", "file:///" + (Environment.getExternalStorageDirectory() + "/sdgb/auth_qq_usericon.jpg"));
	    System.out.println("headImgUrl : " + "file:///" + (Environment.getExternalStorageDirectory() + "/sdgb/auth_qq_usericon.jpg"));
	}
	Message msg = new Message();
	msg.what = 2;
	msg.obj = plat;
	Bundle bundleData = new Bundle();
	bundleData.putString("nickName", nickName);
	bundleData.putString("userId", userId);
	msg.setData(bundleData);
    UIHandler.sendMessage(msg, this);
}
  
/**
 * Sends the platform user id as authCode to the server. On code "0" it merges the returned fields
 * into the login map and goes home. Otherwise it shows the message. Either way the dialog closes
 * after the first keyed reply.
 */
private void authLogin(String userId, String userName, int authType) {
	showProDialog();
    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    params.put("authCode", userId);
    params.put("username", userName);
    params.put("type", String.valueOf(authType));
    params.put("clientid", PushManager.getInstance().getClientid(this));
    final InternetConfig config_info = new InternetConfig();
    config_info.setKey(AppInfo.KEY_AUTH_LOGIN);
    config_info.setTimeout(10000);
    config_info.setTime(1);
    infoRequestFlag = true;
    FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/authLogin.do", params, config_info, new AjaxTimeCallBack() {
        @Override
        public void callBack(ResponseEntity status) {
            switch (status.getKey()) {
                case AppInfo.KEY_AUTH_LOGIN:
                	if (infoRequestFlag) {
                		infoRequestFlag = false;
            			System.out.println("authLogin : " + status.getContentAsString());
                    	if (status.getContentAsString() != null) {
		                    Gson gson = new Gson();
		                    Map<String, String> map = null;
		                    try {
		                        map = gson.fromJson(
		                                status.getContentAsString(),
		                                new TypeToken<Map<String, String>>() {}.getType());
		                    } catch (JsonSyntaxException e) {
		                        // 非 JSON 的回答同连接超时
		                    }
                    		String code = map == null ? null : map.get("code");
                            // A server value replaces the entry written by login only when it is
                            // non-empty. Otherwise the platform-supplied value stays.
                            if (StringUtils.isEquals("0", code)) {//登录成功
                                // 存下用户信息供程序调用
                                if (!StringUtils.isEmpty(map.get("username"))) {
                                    AppInfo.LOGIN_INFO.put("username", map.get("username"));//登陆账号
                                }
                                if (!StringUtils.isEmpty(map.get("avatar_url"))) {
                                    AppInfo.LOGIN_INFO.put("avatar_url", map.get("avatar_url"));//头像地址
                                }
                                if (!StringUtils.isEmpty(map.get("id"))) {
                                    AppInfo.LOGIN_INFO.put("id", map.get("id"));//用户id
                                }
                                if (!StringUtils.isEmpty(map.get("mailid"))) {
                                    AppInfo.LOGIN_INFO.put("mailid", map.get("mailid"));//用户mailid
                                }
                                toHomePage();
                            }else {
                            	AppInfo.toast.show(map == null ? "连接超时" : map.get("message"), 500);
                            }
                    	}else {
	                    	AppInfo.toast.show("连接超时", 500);
	                    }
	                    if (null != proDialog && proDialog.isShowing()) {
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
 * 登录成功到首页
 */
private void toHomePage() {
    // 初始化下账号登陆信息
    if (AppInfo.LOGIN_INFO == null) {
        // Makes sure the login map exists, marks it with IS_FIRST_ACTIVITY = NOT, then opens
        // HomeActivity and closes this screen.
        AppInfo.LOGIN_INFO = new HashMap<String, String>();
    }
    Handler_Ui.hideSoftKeyboard(v.et_password);
    AppInfo.LOGIN_INFO.put("IS_FIRST_ACTIVITY", "NOT");// 标记为非主页
    // 跳转到首页
    startActivity(new Intent(this, HomeActivity.class));
    finish();
}

}
