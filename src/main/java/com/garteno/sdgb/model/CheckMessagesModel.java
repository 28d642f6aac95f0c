/*
 * Sends one ajax request for the logged-in user and passes the reply on to event subscribers. A
 * lazily created singleton exposes checkMessages. It builds an InternetConfig keyed
 * KEY_MyCENTER_EMAIL, attaches the session cookie when a sid is stored, and queues the call
 * through FastHttpHander. The callback closes the shared DialogUtil spinner and shows a toast when
 * the status is 1. Otherwise it wraps the ResponseEntity in a RequestEntityFragmentEntity and
 * posts it on the default EventBus.
 */
package com.garteno.sdgb.model;

import android.content.Context;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.verndor.AppInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CheckMessagesModel {
	// 实例化对象
	private static CheckMessagesModel checkMessagesModel = null;

	// 工厂模式获取CheckMessagesModel实例化对象
	public synchronized static CheckMessagesModel getInstance() {
		// The method is synchronized on the class, so two threads cannot both see null and build
		// two instances.
		if (checkMessagesModel == null)
			checkMessagesModel = new CheckMessagesModel();
		return checkMessagesModel;
	}

	public void checkMessages(Context context,String userId) {
			
			String url_info = AppInfo.URL.server_url + "mobile/editEmail.do";
			// 请求配置
			InternetConfig config_info = new InternetConfig();
			config_info.setKey(AppInfo.KEY.KEY_MyCENTER_EMAIL);
			config_info.setTimeout(10000);
			config_info.setTime(60);
			if(AppInfo.LOGIN_INFO!=null&&AppInfo.LOGIN_INFO.get("sid")!=null){
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID="+AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			// The user id sent is read from LOGIN_INFO, not taken from the userId argument.
			params.put("userid", AppInfo.LOGIN_INFO.get("id"));
			// 加入请求队列中，等请求返回结果以及错误信息；
			AjaxTimeCallBack callBack = new AjaxTimeCallBack() {
				int count = 0;

				@Override
				public void callBack(ResponseEntity info) {
					DialogUtil.dismissLoading();
					if (info.getStatus() == 1) {
						// 提示请求失败
						AppInfo.toast.show("请求失败", 500);
					} else {
						switch (info.getKey()) {
							case AppInfo.KEY.KEY_MyCENTER_EMAIL:
								RequestEntityFragmentEntity loginInfo = new RequestEntityFragmentEntity();
								loginInfo.setResponseEntity(info);
								EventBus.getDefault().post(loginInfo);
								break;


							default:
								break;
						}
					}
				}

				// 判断请求是否结束访问
				@Override
				public boolean getIsContinue() {
					// count starts at 0, so the first query returns true and raises count to 1;
					// every later query returns false.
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
