// Stand-in for the share and third-party sign-in SDK's entry point (ShareSDK): hands out one
// Platform stand-in per platform name. Nothing is contacted outside the app.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static Context appContext;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Platform getPlatform(Context context, String name) {
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QZone.NAME.equals(name)) {
				platform = new QZone(appContext);
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ(appContext);
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(appContext);
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments(appContext);
			} else {
				// Only these four names give a platform in this stub; any other name gives null,
				// while the real SDK has many more platforms.
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
