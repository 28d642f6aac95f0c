/*
 * Shows the start screen and, after a 3 second delay, picks the next screen. If the "LOGINUSER"
 * preferences that LoginActivity writes hold an account with autoLogin set, it silently repeats
 * the password login and then opens HomeActivity, whether or not the login succeeds. Otherwise it
 * opens BootActivity on the first run and HomeActivity after that. Empty server responses restart
 * the whole delayed auto-login path up to three times before it falls back to the plain start
 * route.
 */
package com.garteno.sdgb.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.garteno.sdgb.utils.ZZStatus;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@InjectLayer(R.layout.ac_logo)
public class LogoActivity extends BaseActivity {

	@InjectAll
	Views v;

	@InjectInit
	private void init() {
		
		myShared = this.getSharedPreferences("LOGINUSER", MODE_PRIVATE);
		login();
	}
	private void login(){
		// Auto login needs both a non-empty saved account and autoLogin true, which
		// LoginActivity.saveUserInfo sets on success.
		final String USERACCOUNT =	myShared.getString("USERACCOUNT","");
		boolean autoLogin = myShared.getBoolean("autoLogin",false);
		if(!StringUtils.isEmpty(USERACCOUNT) && autoLogin){
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// After sleeping on the worker thread, the request is posted to the content
					// view so that loginRequest starts on the UI thread.
					View view = LogoActivity.this
							.findViewById(android.R.id.content);
					view.post(new Runnable() {
						public void run() {
							final String PASSWORD =	myShared.getString("PASSWORD","");
							final String type =	myShared.getString("type","");
							loginRequest(USERACCOUNT,PASSWORD,type);
						}
					});
				}
			}.start();
		}else{
			IninLogin();
		}
	}
	/**
	 * Fallback route used when auto login is off or keeps failing. ZZStatus.isFirst decides
	 * between BootActivity, shown once, and HomeActivity. The first-run flag is cleared before
	 * BootActivity starts, so later launches go straight to HomeActivity.
	 */
	private void IninLogin(){
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(3000);
					LogoActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (ZZStatus
									.isFirst(getApplicationContext())) {
								ZZStatus.modifyIsFirst(false,
										getApplicationContext());
								startActivity(new Intent(LogoActivity.this,
										BootActivity.class));
								finish();
							} else {
								startActivity(new Intent(LogoActivity.this,
										HomeActivity.class));
								finish();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private void loginRequest(String account,String password,String account_type){
		// Same request as LoginActivity.loginRequest but without clientid, reusing the saved
		// account type from preferences.
		LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("type", account_type);
		InternetConfig config_info=new InternetConfig();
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
						infoRequestFlag = false;
						if (status.getContentAsString()!=null){
							Gson gson = new Gson();
							Map<String, String> map = null;
							try {
								map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String,String>>(){}.getType());
							} catch (JsonSyntaxException e) {
								// 非 JSON 的回答按登录失败处理
							}
							String code = map == null ? null : map.get("code");
							// Success and failure both open HomeActivity. Only success fills
							// LOGIN_INFO, so after a rejected login the home screen sees no user
							// data from this call.
							if(StringUtils.isEquals("0", code)){
								//保存登录信息
								if(AppInfo.LOGIN_INFO == null){
									AppInfo.LOGIN_INFO = new HashMap<String, String>();
								}
								AppInfo.LOGIN_INFO.put("id",map.get("id"));
								AppInfo.LOGIN_INFO.put("username",map.get("username"));
								AppInfo.LOGIN_INFO.put("avatar_url",map.get("avatar_url"));
								AppInfo.LOGIN_INFO.put("type",account_type);
								AppInfo.LOGIN_INFO.put("mailid",map.get("mailid"));
								//保存session,对应服务器的session_id
								if((AppInfo.LOGIN_INFO.get("sid") == null) || (!StringUtils.isEquals(map.get("sessionid"), AppInfo.LOGIN_INFO.get("sid")))){
									AppInfo.LOGIN_INFO.put("sid",map.get("sessionid"));
								}
								LogoActivity.this.finish();
								startActivity(new Intent(LogoActivity.this,HomeActivity.class));
							}else{
								LogoActivity.this.finish();
								startActivity(new Intent(LogoActivity.this,HomeActivity.class));
							}
						}else{
							// Each empty reply increments reTryMal and calls login() again, which
							// repeats the 3 second wait. From 0, three empty replies are resent
							// and the fourth, with reTryMal at 3, goes to IninLogin.
							if(reTryMal > 2){
								IninLogin();
							}else{
								reTryMal ++;
								login();
							}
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
	 * Shows a dialog whose only button dismisses it and ends the process with System.exit(0).
	 */
	private void showNoNetDialog(String message){
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage(message)
					.setNegativeButton(
									"确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											 dialog.dismiss();
											 System.exit(0);
										}
									}).show();
	}
	private SharedPreferences myShared;
	private boolean infoRequestFlag = false;
	private int reTryMal = 0;
	class Views {

	}
}
