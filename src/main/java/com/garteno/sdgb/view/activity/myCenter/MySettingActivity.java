/*
 * Settings screen whose rows are bound by injection to one click handler. That handler opens other
 * screens, clears stored data, dials a number, opens a chat link, shares, or checks for a newer
 * version. The version check sends an asynchronous request and posts the result to the event bus.
 * The bus then delivers it to onEventMainThread, which compares the version number in the returned
 * file name with the installed versionCode and may start a download. Share outcomes also arrive as
 * bus events and request points for the logged-in user. Bus registration follows the resume and
 * pause lifecycle.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.download.FileLoaderManager;
import com.android.pc.ioc.download.NotfiEntity;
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
import com.garteno.sdgb.application.App;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.event.ShareMsgBean;
import com.garteno.sdgb.entity.event.VersionBean;
import com.garteno.sdgb.model.IntegralModel;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.ZZClearUtil;
import com.garteno.sdgb.utils.ZZMobUtil;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The content view comes from this injected layout instead of a setContentView call.
 */
@InjectLayer(R.layout.ac_setting)
public class MySettingActivity extends BaseActivity {

    /**
     * Filled by the injection framework. Each field marked with InjectBinder sends its clicks to
     * click(View).
     */
    @InjectAll
    Views v;

    /**
     * 事件总线
     */
    EventBus eventBus = EventBus.getDefault();

    /**
     * Runs after injection, so v is already populated here.
     */
    @InjectInit
    private void init() {
        eventBus.register(this);
        v.tv_title.setText("设置");
        v.tv_loginstate.setVisibility(View.GONE);
    }

    public void onEvent(int type) {

    }

    /**
     * The parameter v shadows the Views field, so inside this method v is the clicked view and not
     * the holder.
     */
    public void click(View v) {

        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_about:
            		startActivity(new Intent(MySettingActivity.this,AboutActivity.class));
                break;
            case R.id.ll_clearcache:
                clear();
                break;
            case R.id.ll_checkversion:
            	checkUpdate();
                break;
            case R.id.ll_opinion:
            	// Feedback needs a logged-in user with an id. Otherwise the login screen opens.
            	if(null != AppInfo.LOGIN_INFO && null != AppInfo.LOGIN_INFO.get("id")){
            		startActivity(new Intent(this,FeedBackActivity.class));
            	}else{
            		startActivity(new Intent(this, LoginActivity.class));
            	}
                break;
            case R.id.ll_help:
                startActivity(new Intent(this,MyHelpActivity.class));
                break;
            case R.id.ll_phone:
            	call();
                break;
            case R.id.ll_qq:
            	String url = "mqqwpa://im/chat?chat_type=wpa&uin=1234567890";
            	// If no installed app handles the chat scheme, startActivity throws
            	// ActivityNotFoundException and a toast is shown.
            	try {
            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            	} catch (ActivityNotFoundException e) {
            		AppInfo.toast.show("请先安装QQ", 500);
            	}
                break;
            case R.id.iv_penyou:
            	sharePenyou();
                break;
            case R.id.iv_sina:
            	shareSina();
                break;
            default:
                break;
        }
    }

	/**
	 * ACTION_CALL dials at once, with no dialer confirmation, and needs the platform's call
	 * permission.
	 */
	private void call() {
		Intent in2 = new Intent();
		in2.setAction(Intent.ACTION_CALL);
		in2.setData(Uri.parse("tel:02400000000"));
		startActivity(in2);

	}
    
    private void shareSina(){
    	AppInfo.toast.show("新浪微博分享", 500);
    	ZZMobUtil.ShareBySinaWeibo(App.app, "爱TA,就来乖宝宠物app!美食试吃,社区活动,互动百科,积分兑换,来玩就有好礼拿!", "", "http://share.example/app");
    	
    }
    private void sharePenyou(){
    	AppInfo.toast.show("朋友圈分享", 500);
    	ZZMobUtil.ShareByFriend(App.app, "爱TA,就来乖宝宠物app!美食试吃,社区活动,互动百科,积分兑换,来玩就有好礼拿!", "", "", "http://share.example/app");
    }
    
    /**
     * Status 2 asks for points with type "2" and status 4 with type "1". Any other status, or a
     * missing login id, does nothing.
     */
    public void onEventMainThread(ShareMsgBean bean){
    	int status = bean.getStatus();
    	switch (status) {
		case 2:
			if(AppInfo.LOGIN_INFO != null&&AppInfo.LOGIN_INFO.get("id") != null)IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"),"2");
			break;
		case 4:
			if(AppInfo.LOGIN_INFO != null&&AppInfo.LOGIN_INFO.get("id") != null)IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"),"1");
			break;
		default:
			break;
		}
    }

    /**
     * Removes application data first, then the cache, then confirms with a toast.
     */
    private void clear() {
        ZZClearUtil.cleanApplicationData(this);
        ZZClearUtil.clearCache(this);
        AppInfo.toast.show("缓存已清除", 500);
    }

    /**
     * Registering on resume and unregistering on pause means bus events reach this screen only
     * while it is in the foreground.
     */
    @Override
    public void onResume() {
        eventBus.register(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    /**
     * Holder for views the framework injects. Only the fields marked with InjectBinder are
     * clickable.
     */
    class Views {
        @InjectBinder(method = "click", listeners = OnClick.class)
        RelativeLayout rl_back;
        TextView tv_title;

        @InjectBinder(method = "click", listeners = OnClick.class)
        LinearLayout ll_about;
        @InjectBinder(method = "click", listeners = OnClick.class)
        LinearLayout ll_clearcache;
        @InjectBinder(method = "click", listeners = OnClick.class)
        LinearLayout ll_checkversion;
        @InjectBinder(method = "click", listeners = OnClick.class)
        LinearLayout ll_opinion;
        @InjectBinder(method = "click", listeners = OnClick.class)
        LinearLayout ll_help;
        @InjectBinder(method = "click", listeners = OnClick.class)
        LinearLayout ll_phone;
        @InjectBinder(method = "click", listeners = OnClick.class)
        LinearLayout ll_qq;
        @InjectBinder(method = "click", listeners = OnClick.class)
        ImageView iv_penyou;
        @InjectBinder(method = "click", listeners = OnClick.class)
        ImageView iv_sina; 

        TextView tv_loginstate;
    }
    //检查版本更新
	private void checkUpdate() {
    	
    	// The key tags the response, so both the callback and the bus handler can tell this
    	// request apart from others.
    	String url_info = AppInfo.URL.server_url + "mobile/getVersionApk.do";
    	InternetConfig config_info = new InternetConfig();
    	config_info.setKey(AppInfo.KEY.KEY_MyCENTER_UPDATE);
    	config_info.setTimeout(20000);
    	config_info.setTime(20);
    	// When a session id exists, it is sent as a JSESSIONID cookie so the server sees the
    	// logged-in session.
    	if(AppInfo.LOGIN_INFO!=null&&AppInfo.LOGIN_INFO.get("sid")!=null){
			HashMap<String, Object> head = new HashMap<>();
			head.put("Cookie", "JSESSIONID="+AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);   
		}
    	// A LinkedHashMap keeps the parameters in insertion order.
    	LinkedHashMap<String, String> params=new LinkedHashMap<String, String>();
    	params.put("version", "11");
    	FastHttpHander.ajax(url_info,params, config_info,new AjaxTimeCallBack() {
    		
    		// Counts calls to getIsContinue. The counter belongs to this one callback instance.
    		int count=0;
    		
			@Override
			public void callBack(ResponseEntity status) {
				
				// Clears any loading dialog before the result is examined.
				DialogUtil.dismissLoading();
				
				// A response status of 1 is treated as a failed request.
				if(status.getStatus()==1)
				{
					AppInfo.toast.show("请求失败",500);
				}else{
					switch (status.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_UPDATE:
						RequestEntityFragmentEntity requestEntityFragmentEntity=new RequestEntityFragmentEntity();
						requestEntityFragmentEntity.setResponseEntity(status);
						// The response is not handled here. It is wrapped and posted so
						// onEventMainThread processes it, but only while the activity is
						// registered.
						eventBus.post(requestEntityFragmentEntity);
						break;
					
					}
				}
				
			}

			// Returns true on the first call, which sets count to 1, and false on every later
			// call.
			@Override
			public boolean getIsContinue() {
				if(count>0)return false;
				count++;
				return true;
			}
		});
    }
	
	/**
	 * Handles wrapped responses. Status 0 means success, and any other status only shows a failure
	 * toast.
	 */
	public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity){
		if(requestEntityFragmentEntity.getResponseEntity().getStatus()==0){
			Gson gson = new Gson();
			
			if(requestEntityFragmentEntity.getResponseEntity().getKey()==AppInfo.KEY.KEY_MyCENTER_UPDATE){
				// An empty JSON object body means the server offers no update.
				if(requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")){
					AppInfo.toast.show("已是最新版本", 500);
				}else{
					
					VersionBean versionbean =gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), VersionBean.class);
					
					String url =versionbean.getVersionUrl();
					PackageManager pm = getPackageManager();
					PackageInfo pi;
					try {
						pi = pm.getPackageInfo(getPackageName(), 0);
						// The installed versionCode is compared as text with the second
						// underscore-separated piece of the URL before its first dot. For example,
						// "apk/app_12.apk" gives "12", and with versionCode 11 the download
						// starts. A URL with no underscore before the first dot is reported as
						// already up to date.
						int code = pi.versionCode;
						// 文件名中 "_" 后的部分为版本号
						if(url.split("\\.")[0].split("_").length>1&&!url.split("\\.")[0].split("_")[1].equals(code+"")){
							AppInfo.toast.show("开始更新版本", 500);
							NotfiEntity notfi = new NotfiEntity();
							// These layout and view ids set up the progress notification shown
							// during the download.
							notfi.setLayout_id(com.wash.activity.R.layout.updatehelper_notification_progress);
							notfi.setIcon_id(com.wash.activity.R.id.updatehelper_notification_progress_icon);
							notfi.setProgress_id(com.wash.activity.R.id.updatehelper_notification_progress_pb);
							notfi.setProgress_txt_id(com.wash.activity.R.id.updatehelper_notification_progress_tv);
							notfi.setClazz(App.class);
							// The returned URL is relative, so it is appended to server_url.
							FileLoaderManager.downloadUpdate(AppInfo.URL.server_url+url, notfi);
						}else{
							AppInfo.toast.show("已是最新版本", 500);
						}
					} catch (PackageManager.NameNotFoundException e) {
						// If the app's own package info can't be read, only a stack trace is
						// printed and the user sees no message.
						e.printStackTrace();
					}
					

				}
			}
			// This check is separate from the update branch. A non-empty share response body is
			// parsed into CommonBackBean.
			if(requestEntityFragmentEntity.getResponseEntity().getKey()==AppInfo.KEY.KEY_MyCENTER_SHARE){
				if(!requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")){
					CommonBackBean commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), CommonBackBean.class);
					if(commonBackBean.getCode().equals("0")){//获取成功
					}
					
				}
			}
		}else{	
			// Any non-zero status reaching this handler is reported as a network failure.
			AppInfo.toast.show("网络请求失败", 500);
		}
		
	}

}
