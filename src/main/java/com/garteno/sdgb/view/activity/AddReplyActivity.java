/*
 * Screen for replying to a thread. It checks that the typed text is not empty, then posts the
 * thread id from the "bbsid" intent extra, the user id and the text to the reply endpoint, with a
 * JSESSIONID cookie when a session id exists. The anonymous callback handles the answer: code "0"
 * shows success and closes the screen, and any other code shows the server message and leaves the
 * text in place for another try.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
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
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 跟帖
 * id  帖子id  
 * userid  跟帖userid
 * content  跟帖内容
 *
 */
@InjectLayer(R.layout.ac_add_ask)
public class AddReplyActivity extends BaseActivity{
	
	@InjectAll
	Views v;
	
	/**
	 * True from sending until the callback handles the first answer; getIsContinue also returns
	 * it.
	 */
	private boolean infoRequestFlag;
	private ProgressDialog proDialog;

	
	@InjectInit
	private void init() {
		proDialog = new ProgressDialog(this);
		
		v.tv_title.setText("我要跟帖");
		v.rl_back.setVisibility(View.VISIBLE);
		v.rl_right.setVisibility(View.VISIBLE);
		v.btn_right.setText("发布");
		
		v.et_title.setHint("请输入跟帖内容（限制在100字内）");
	}
	
	/**
	 * 单击监听
	 * @param view
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
			
		case R.id.rl_right://发布
			String content = v.et_title.getText().toString().trim();
			
			if(StringUtils.isEmpty(content)){
				AppInfo.toast.show("请输入跟帖内容", 500);
				return;
			}
			
			addReplyRequest(content);
			break;
		default:
			break;
		}
	}
	/**
	 * 提交跟帖
	 * @param content
	 */
	private void addReplyRequest(String content) {
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// getStringExtra gives null when the opener did not put "bbsid".
		params.put("id",getIntent().getStringExtra("bbsid"));
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("content",content);

		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_REPLY_ADD);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		
		// The cookie is added only when a login with an sid exists.
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("sid") != null) {
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie",
					"JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		
		// Set just before the call so the callback and getIsContinue both see a pending request.
		infoRequestFlag = true;
		
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/reply_add.do", 
			 params,
			 config_info,
			 new AjaxTimeCallBack() {

				@Override
				public void callBack(ResponseEntity status) {
					// Handles only this request's key, and only once per request because of the
					// flag.
					switch (status.getKey()) {
					case AppInfo.KEY_REPLY_ADD://提交跟帖
						if (infoRequestFlag) {
							
							infoRequestFlag = false;
							// A null body is reported as a timeout. Otherwise the body is parsed
							// as a flat map of strings and its code decides the outcome.
							if (status.getContentAsString() != null) {
								Gson gson = new Gson();
								Map<String, String> map = gson.fromJson(status.getContentAsString(),new TypeToken<Map<String, String>>() {}.getType());
								String code = map.get("code");
								
								if(StringUtils.isEquals("0", code)){//提交成功
									AppInfo.toast.show("提交成功", 500);
									
									finish();
									
									
								}else{
									AppInfo.toast.show(map.get("message"),500);
								}
								
								
							} else {
								AppInfo.toast.show("连接超时", 500);
							}
							// Closes the progress box after either outcome if it is showing.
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
	
	class Views {
		EditText et_title;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_right;
		TextView tv_title;
		Button btn_right;
		
	}

	
}
