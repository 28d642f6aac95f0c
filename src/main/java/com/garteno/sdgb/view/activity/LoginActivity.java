/*
 * Runs the login screen, with two routes into a signed-in state. The account route sends the typed
 * account and password to the server's login endpoint, caches the profile in AppInfo.LOGIN_INFO,
 * and writes the credentials to the "LOGINUSER" preferences. The social route asks ShareSDK for
 * the QQ Zone or Sina Weibo user, and the listener callbacks post numbered messages that
 * handleMessage handles on the UI thread. handleMessage then calls authLogin against the server.
 * Both routes share infoRequestFlag, so only the first response of the request in flight is
 * handled, and both end in toHomePage on success.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import cn.sharesdk.tencent.qzone.QZone;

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
import com.garteno.sdgb.utils.NetImgUtil;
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

@InjectLayer(R.layout.ac_login)
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener{

	@InjectAll
	Views v;
	@InjectInit
	private void init() {
		ShareSDK.initSDK(this);
		proDialog = new ProgressDialog(this);
		myShared = this.getSharedPreferences("LOGINUSER", MODE_PRIVATE);
		setLoginUser();
		v.tv_title.setText("登录");
		v.rl_back.setVisibility(View.VISIBLE);
		v.rl_right.setVisibility(View.VISIBLE);
		v.btn_right.setText("注册");
		// 移除第三方授权
		Platform pf1 = ShareSDK.getPlatform(this, QZone.NAME);
		if (pf1.isValid()) {
			pf1.removeAccount();
		}
		Platform pf2 = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// 使用SSO授权，通过客户端授权
		pf2.SSOSetting(true);
		if (pf2.isValid()) {
			pf2.removeAccount();
			pf2.removeAccount(true);
		}
	}
	
	/**
	 * Single click handler for every view bound with method = "click" in Views. The login branch
	 * must call setUIdata first, because the checks below read the account and password fields it
	 * fills. The account is checked before the password, so only one toast appears at a time.
	 */
	public void click(View view){
		switch (view.getId()) {
		case R.id.btn_login:
			setUIdata();
			if (StringUtils.isEmpty(account)) {
				AppInfo.toast.show("请输入您的账号", 500);
			} else if (StringUtils.isEmpty(password)) {
				AppInfo.toast.show("请输入您的密码", 500);
			} else {
				showProDialog();
				loginRequest(account,password,account_type);
			}
			break;
		case R.id.check_area:
			rememberCheckChange();
			break;
		case R.id.tv_remember_account:
			rememberCheckChange();
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this,FindPasswordActivity.class));
			break;
		case R.id.iv_qq_login:
			// authType is read later in handleMessage to tell authLogin which platform answered:
			// qq is 0 and SINA_WEIBO is 1.
			authType = qq;
			authorize(new QZone(this));
			break;
		case R.id.iv_sina_login:
			authType = SINA_WEIBO;
			authorize(new SinaWeibo(this));
			break;
		case R.id.rl_back:
			Handler_Ui.hideSoftKeyboard(v.et_account);
			finish();
			break;
		case R.id.rl_right:
			startActivity(new Intent(this,RegisterActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * 授权操作
	 * @param plat
	 */
	public void authorize(Platform plat) {
		// Clears any stored authorization, then calls showUser(null), which asks the platform for
		// the current user. The result arrives later in onComplete, onCancel or onError, because
		// this activity is registered as the listener. The progress dialog is shown here and stays
		// up until one of those paths, or the authLogin response, dismisses it.
		plat.SSOSetting(true);
		showProDialog();
		
		if (plat.isValid()) {
			plat.removeAccount();
			plat.removeAccount(true);
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	
	/**
	 * The remember-account state is held only as the visibility of iv_checked, so each call flips
	 * it between GONE and VISIBLE.
	 */
	private void rememberCheckChange(){
		if(v.iv_checked.getVisibility() == View.GONE){
			v.iv_checked.setVisibility(View.VISIBLE);
		}else{
			v.iv_checked.setVisibility(View.GONE);
		}
	}
	
	private boolean isRememberChecked(){
		return v.iv_checked.getVisibility() == View.VISIBLE;
	}
	
	private void loginRequest(String account,String password,String account_type){
		// The keys account, password, type and clientid form the request body. clientid is the
		// push client id of this device.
		LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("type", account_type);
		params.put("clientid", PushManager.getInstance().getClientid(this));
		InternetConfig config_info=new InternetConfig();
		// The key set here is what status.getKey() returns in the callback, so it must match the
		// KEY_LOGIN case below. Setting the flag before the call makes getIsContinue report true
		// until the first response arrives.
		config_info.setKey(AppInfo.KEY_LOGIN);
		config_info.setTimeout(10*1000);
		config_info.setTime(1);
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/login.do", params, config_info, new AjaxTimeCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()){
				case AppInfo.KEY_LOGIN:
					if (infoRequestFlag){
						// Clearing the flag first means any later response for this request is
						// ignored, and getIsContinue then returns false.
						infoRequestFlag = false;
						if (status.getContentAsString()!=null){
							Gson gson = new Gson();
							Map<String, String> map = null;
							try {
								map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String,String>>(){}.getType());
							} catch (JsonSyntaxException e) {
								// 非 JSON 的回答同连接超时
							}
							// A body that is not JSON leaves map null. That gives a null code, so
							// the failure branch shows "连接超时" (connection timeout) rather than a
							// server message.
							String code = map == null ? null : map.get("code");
							if(StringUtils.isEquals("0", code)){
								//写入缓存数据
								saveUserInfo(LoginActivity.this.account,LoginActivity.this.password,map);
								//保存登录信息
								if(AppInfo.LOGIN_INFO == null){
									AppInfo.LOGIN_INFO = new HashMap<String, String>();
								}
								AppInfo.LOGIN_INFO.put("id",map.get("id"));
								AppInfo.LOGIN_INFO.put("username",map.get("username"));
								AppInfo.LOGIN_INFO.put("avatar_url",map.get("avatar_url"));
								AppInfo.LOGIN_INFO.put("type",LoginActivity.this.account_type);
								AppInfo.LOGIN_INFO.put("mailid",map.get("mailid"));
								//保存session,对应服务器的session_id
								if((AppInfo.LOGIN_INFO.get("sid") == null) || (!StringUtils.isEquals(map.get("sessionid"), AppInfo.LOGIN_INFO.get("sid")))){
									AppInfo.LOGIN_INFO.put("sid",map.get("sessionid"));
								}
								LoginActivity.this.myToast(map.get("message"));
								toHomePage();
							}else{
								LoginActivity.this.myToast(map == null ? "连接超时" : map.get("message"));
							}
						}else{
							// An empty response triggers another attempt, counted by reTryMal,
							// which this instance never resets. Starting at 0, the first three
							// empty replies raise it to 1, 2 and 3 and resend. The fourth empty
							// reply finds 3 > 2 and shows the timeout toast, so at most four
							// requests are made in all.
							if(reTryMal > 2){
								LoginActivity.this.myToast("连接超时");
							}else{
								reTryMal ++;
								System.out.println(reTryMal);
								loginRequest(LoginActivity.this.account, LoginActivity.this.password, LoginActivity.this.account_type);
							}
						}
						if((proDialog != null) && (proDialog.isShowing())) {
							proDialog.dismiss();
						}
					}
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
	 * Writes into the same "LOGINUSER" store that setLoginUser and LogoActivity read. REMEMBER is
	 * "1" or "0" from the checkmark, and autoLogin true lets LogoActivity sign in automatically on
	 * the next start. commit() writes synchronously before returning.
	 */
	private void saveUserInfo(String account,String password,Map<String, String> map){
		SharedPreferences.Editor editor = myShared.edit();
		editor.putString("USERACCOUNT", account);
		editor.putString("PASSWORD", password);
		editor.putString("REMEMBER", isRememberChecked() ? "1":"0");
		editor.putString("id", map.get("id"));
		editor.putString("username", map.get("username"));
		editor.putString("avatar_url", map.get("avatar_url"));
		editor.putString("type", account_type);
		editor.putString("mailid", map.get("mailid"));
		editor.putBoolean("autoLogin", true);
		editor.commit();
	}
	/**
	 * Sets the IS_FIRST_ACTIVITY marker before starting HomeActivity. finish() removes this
	 * screen, so Back does not return to the login form.
	 */
	private void toHomePage(){
		if(AppInfo.LOGIN_INFO == null){
			AppInfo.LOGIN_INFO = new HashMap<String, String>();
		}
		Handler_Ui.hideSoftKeyboard(v.et_password);
		AppInfo.LOGIN_INFO.put("IS_FIRST_ACTIVITY", "NOT");
		startActivity(new Intent(this,HomeActivity.class));
		finish();
	}
	
	private void setLoginUser(){
		// Only a stored REMEMBER of "1" restores anything. The checkmark is toggled even when no
		// account is saved, while the fields are filled only for a non-empty account. Focus then
		// moves to the password field.
		String remember = myShared.getString("REMEMBER", "0");
		if(StringUtils.isEquals("1", remember)){
			rememberCheckChange();
			String oldAccount = myShared.getString("USERACCOUNT", "");
			String oldPassword = myShared.getString("PASSWORD", "");
			if(!StringUtils.isEmpty(oldAccount)){
				v.et_account.setText(oldAccount);
				v.et_password.setText(oldPassword);
				v.et_password.setFocusable(true);
				v.et_password.setFocusableInTouchMode(true);
				v.et_password.requestFocus();
				v.et_password.requestFocusFromTouch();
			}
		}
	}
	
	private void setUIdata(){
		account = v.et_account.getText().toString();
		//判断输入的账号是邮箱或手机
		if(account.indexOf("@") < 0){
			account_type = "1";
		}else{
			account_type = "2";
		}
		password = v.et_password.getText().toString();
	}

	/**
	 * Network callbacks may run off the UI thread, so the toast is posted through runOnUiThread.
	 */
	private void myToast(final String message){
		runOnUiThread(new Runnable() {
			public void run() {
				AppInfo.toast.show(message, 500);
			}
		});
	}
	
	private void showProDialog(){
		proDialog.setMessage("请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}
	
	private SharedPreferences myShared;
	private ProgressDialog proDialog;
	private String account = "";
	private String password = "";
	private String account_type;
	private boolean infoRequestFlag;
	//第三方登录开始////////////////////
	private int qq = 0;
	private int SINA_WEIBO = 1;
	private int authType = -1;
	/**
	 * Counts resends after empty login responses for the whole life of this activity.
	 */
	private int reTryMal = 0;
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: { // 用户信息已存在
				AppInfo.toast.show("用户信息已存在，正在跳转登录操作…", 500);
			} break;
			case 2: { // 授权成功,进入主页面
				AppInfo.toast.show("登录成功，进入主页", 500);
				
				showProDialog();
				Bundle bundleData = msg.getData();
				authLogin((String)bundleData.get("userId"), (String)bundleData.get("nickName"), authType);
				
			} break;
			case 3: {
				AppInfo.toast.show("授权操作已取消", 500);
			} break;
			case 4: {
				AppInfo.toast.show("授权操作遇到错误，请阅读Logcat输出", 500);
			} break;
		}
		return false;
	}
	/**
	 * 用第三方授权信息向服务器登录，成功后保存用户信息并进入主页
	 * @param userId
	 * @param userName
	 * @param type 0:qq, 1:新浪微博
	 */
	private void authLogin(String userId, String userName, int type) {
		// Expects AppInfo.LOGIN_INFO to exist already, which login() guarantees before it posts
		// the message that leads here. Unlike loginRequest, an empty response is not retried.
		showProDialog();
		
		LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
		params.put("authCode", userId);
		params.put("username", userName);
		params.put("type", String.valueOf(type));
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_AUTH_LOGIN);
		config_info.setTimeout(10*1000);
		config_info.setTime(1);
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/authLogin.do", params, config_info, new AjaxTimeCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()){
				case AppInfo.KEY_AUTH_LOGIN:
					if (infoRequestFlag){
						infoRequestFlag = false;

						if (status.getContentAsString() != null) {
							Gson gson = new Gson();
							Map<String, String> map = null;
							try {
								map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String,String>>(){}.getType());
							} catch (JsonSyntaxException e) {
								// 非 JSON 的回答同连接超时
							}
							
							String code = map == null ? null : map.get("code");

							if (StringUtils.isEquals("0", code)) {
								// Only non-empty server values overwrite what login() stored from
								// the platform profile. A blank username, for example, keeps the
								// platform nickname.
								if (!StringUtils.isEmpty(map.get("username"))) {
									AppInfo.LOGIN_INFO.put("username", map.get("username"));
								}
								if (!StringUtils.isEmpty(map.get("avatar_url"))) {
									AppInfo.LOGIN_INFO.put("avatar_url", map.get("avatar_url"));
								}
								if (!StringUtils.isEmpty(map.get("id"))) {
									AppInfo.LOGIN_INFO.put("id", map.get("id"));
								}
								if (!StringUtils.isEmpty(map.get("mailid"))) {
									AppInfo.LOGIN_INFO.put("mailid", map.get("mailid"));
								}
								//保存session,对应服务器的session_id
								if((AppInfo.LOGIN_INFO.get("sid") == null) || (!StringUtils.isEquals(map.get("sessionid"), AppInfo.LOGIN_INFO.get("sid")))){
									AppInfo.LOGIN_INFO.put("sid",map.get("sessionid"));
								}
								LoginActivity.this.myToast(map.get("message"));
								
								toHomePage();
							} else{
								LoginActivity.this.myToast(map == null ? "连接超时" : map.get("message"));
							}
						} else{
							LoginActivity.this.myToast("连接超时");
						}
						if((proDialog != null) && (proDialog.isShowing())) {
							proDialog.dismiss();
						}
					}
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
	 * 第三方授权完成后保存用户信息，并通知主线程调用authLogin接口
	 * @param plat 要登录的平台
	 * @param userId 用户id
	 * @param userInfo 第三方返回的信息
	 * @param imgUrl 用户头像
	 * @param nickName 昵称
	 */
	public void login(String plat, final String userId,
			HashMap<String, Object> userInfo, String imgUrl, String nickName) {
		
		// Fills LOGIN_INFO from the platform profile with type "3", then hands off to the UI
		// thread through a what = 2 message. There the server call happens in handleMessage and
		// authLogin.
		if(AppInfo.LOGIN_INFO == null){
			AppInfo.LOGIN_INFO = new HashMap<String, String>();
		}
		
		AppInfo.LOGIN_INFO.put("id",userId);
		System.out.println("userid : " + userId);
		AppInfo.LOGIN_INFO.put("username",nickName);
		AppInfo.LOGIN_INFO.put("type","3");// 3 表示第三方登录
		// The icon is saved under one fixed file name whichever platform is used, and avatar_url
		// is pointed at that local file instead of the remote URL.
		if (imgUrl != null) {
			NetImgUtil.saveInternetImage2SD(imgUrl, "auth_qq_usericon.jpg");
			AppInfo.LOGIN_INFO.put("avatar_url", "file:///"+Environment.getExternalStorageDirectory() +"/sdgb/auth_qq_usericon.jpg");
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
	/** 用户信息取消操作 */
	public void onCancel(Platform platform, int action) {
		// Only a cancelled user-info request shows a toast. The dialog is closed for any action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(3, this);
		}
		if((proDialog != null) && (proDialog.isShowing())) {
			proDialog.dismiss();
		}
	}
	/** 用户信息完成操作 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only user-info results proceed. The progress dialog from authorize stays open until the
		// authLogin response dismisses it.
		if (action == Platform.ACTION_USER_INFOR) {
			// 获取用户信息成功
			login(platform.getName(), platform.getDb().getUserId(), res, platform.getDb().getUserIcon(), platform.getDb().getUserName());
		} 
		
	}
	/** 用户信息错误操作 */
	public void onError(Platform platform, int action, Throwable t) {
		// Only user-info failures post message 4. The dialog is closed and the stack trace printed
		// for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			// 用户信息错误
			UIHandler.sendEmptyMessage(4, this);
		}
		
		if((proDialog != null) && (proDialog.isShowing())) {
				proDialog.dismiss();
		}
		// 输出授权失败的具体错误信息
		t.printStackTrace();
	}
	//第三方登录结束////////////////////
	
	class Views{
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		TextView tv_title;
		Button btn_right;
		@InjectBinder(listeners = OnClick.class, method = "click")
		ImageView iv_qq_login;
		@InjectBinder(listeners = OnClick.class, method = "click")
		ImageView iv_sina_login;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_right,check_area;
		@InjectBinder(listeners = OnClick.class, method = "click")
		TextView tv_remember_account,tv_forget_password;
		EditText et_account,et_password;
		@InjectBinder(listeners = OnClick.class, method = "click")
		Button btn_login;
		ImageView iv_checked;
	}
}
