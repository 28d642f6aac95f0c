// Stand-in for the share SDK's WeChat Moments platform (ShareSDK WechatMoments).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;

		public void setUrl(String url) {
			params.put("url", url);
		}
	}
}
