package com.garteno.sdgb.application;

import android.app.Application;

import com.android.pc.ioc.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.garteno.sdgb.entity.event.LocationBean;
import com.garteno.sdgb.utils.ZZToast;
import com.garteno.sdgb.verndor.AppInfo;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up what the screens use from everywhere (App.app, AppInfo.toast, the
 * image loader) and the shared location client whose fixes are posted as LocationBean.
 */
public class App extends Application {

	public static App app;

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		AppInfo.toast = new ZZToast(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		PushManager.getInstance().initialize(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				LocationBean bean = new LocationBean();
				bean.setLocation(location);
				EventBus.getDefault().post(bean);
			}
		});
	}
}
