/*
 * Screen for posting a question. The title bar's right button checks the typed text, sends the
 * user to login when no session exists, and otherwise posts the question with the user id and
 * session cookie. The response callback parses a JSON object of strings. It closes the screen when
 * code is "0"; otherwise it toasts the server message, or a fallback text when nothing could be
 * parsed.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@InjectLayer(R.layout.ac_add_ask)
public class AddAskActivity extends BaseActivity {
	@InjectAll
	Views v;
	
	/**
	 * Set just before the request and cleared by the first matching callback, so a response is
	 * handled only once; getIsContinue also reports this flag to the HTTP helper.
	 */
	private boolean infoRequestFlag;//网络请求标志
	private ProgressDialog proDialog;
	
	@InjectInit
	private void init() {
		proDialog = new ProgressDialog(this);
		v.tv_title.setText("我要提问");
		v.rl_back.setVisibility(View.VISIBLE);
		v.rl_right.setVisibility(View.VISIBLE);
		v.btn_right.setText("提交");
	}
	
	/**
	 * The Views annotations bind this method to the back bar and the submit bar.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			Handler_Ui.hideSoftKeyboard(v.et_title);
			finish();
			break;
		case R.id.rl_right:
			Handler_Ui.hideSoftKeyboard(v.et_title);
			// The text is trimmed, so input made only of spaces counts as empty and is rejected
			// below.
			String content =  v.et_title.getText().toString().trim();
			if(StringUtils.isEmpty(content)){
				AppInfo.toast.show("请填写问题您的问题",500);
				break;
			}
			// The login check comes after the content check, so an empty question is rejected even
			// for a logged-out user. addAskRequest reads LOGIN_INFO without a null guard and
			// relies on this check.
			if(AppInfo.LOGIN_INFO == null){
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			addAskRequest(content);
			break;

		default:break;
		}
	}

	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_right, rl_back;
		TextView tv_title;
		Button btn_right;
		EditText et_title;
	}


	/**
	 * 提问
	 * @param content 问题内容
	 */
	private void addAskRequest(String content){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));//用户id
		params.put("content", content);//问题内容
		
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_ASK_ADD);
		config_info.setTimeout(10000);// 设置超时
		config_info.setTime(1);
		if(AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null){
			HashMap<String, Object> head = new HashMap<String, Object>();
			// The stored sid is sent as the JSESSIONID cookie so the server sees the logged-in
			// session.
			head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/question_add.do", params, config_info, new AjaxTimeCallBack() {
			
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()) {
				case AppInfo.KEY_ASK_ADD:
					if(infoRequestFlag){
						infoRequestFlag = false;
						if(status.getContentAsString() != null){
							Gson gson = new Gson();
							Map<String,String> map;
							try {
								// A malformed body is caught and treated like an unreadable reply,
								// leaving map null.
								map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String, String>>(){}.getType());
							} catch (JsonSyntaxException e) {
								map = null;
							}
							// Example: the body {"code":"0"} gives code "0", so the success toast
							// shows and finish() runs. The body {"code":"1","message":"m"} toasts
							// m and keeps the screen open.
							String code = map != null ? map.get("code") : null;
							if(StringUtils.isEquals("0", code)){
								AppInfo.toast.show("提交成功",500);
								finish();
							}else {
								AppInfo.toast.show(map != null ? map.get("message") : "连接超时", 500);
							}
						} else {
							AppInfo.toast.show("连接超时", 500);
						}
						if(proDialog != null && proDialog.isShowing()) proDialog.dismiss();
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
	@Override
	protected void onDestroy() {
		Handler_Ui.hideSoftKeyboard(v.et_title);
		super.onDestroy();
	}
}
