/*
 * Shares content to WeChat Moments or Sina Weibo through ShareSDK and reports each result as a
 * ShareMsgBean posted on the default EventBus. The status codes tell platform and outcome apart: 1
 * and 2 are Moments error and success, and 3 and 4 are Weibo error and success. Success carries
 * the message "1", and errors carry the throwable's message. Cancellation posts nothing, so
 * subscribers hear nothing when the user backs out.
 */
package com.garteno.sdgb.utils;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.event.ShareMsgBean;

import java.util.HashMap;

public class ZZMobUtil {
	/**
	 * Every listener created here posts through this shared bus.
	 */
	public static EventBus eventBus = EventBus.getDefault();

	public static void ShareByFriend(final Context context, final String title, final String text, final String imageUrl, final String url) {
		Platform platFriend = ShareSDK.getPlatform(context,WechatMoments.NAME);
		WechatMoments.ShareParams spFriend = new WechatMoments.ShareParams();
		spFriend.setTitle(title);
		spFriend.setText(text);
		spFriend.setImageUrl(imageUrl);
		spFriend.setUrl(url);
		spFriend.shareType = 4;
		platFriend.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.e("weibo",String.valueOf(action)); Log.e("shibai",""+t.getMessage());
				ShareMsgBean shareMsgBean = new ShareMsgBean();
				shareMsgBean.setStatus(1);
				// "" + t.getMessage() turns a null message into the string "null" instead of
				// passing null.
				shareMsgBean.setMsg(""+t.getMessage());
				eventBus.post(shareMsgBean);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				ShareMsgBean shareMsgBean = new ShareMsgBean();
				shareMsgBean.setStatus(2);
				shareMsgBean.setMsg("1");
				eventBus.post(shareMsgBean);
			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});

		// The listener is set before share so the result callbacks reach it.
		platFriend.share(spFriend);
	}

	public static void ShareBySinaWeibo(final Context context, final String title, final String imageUrl, final String url) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		// The Weibo text is the title followed directly by the URL, with no separator.
		sp.setText(title + url);
		sp.setImageUrl(imageUrl);

		sp.setSite(title);
		sp.setSiteUrl(url);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.e("weibo", String.valueOf(action));
				Log.e("shibai", "" + t.getMessage());
				ShareMsgBean shareMsgBean = new ShareMsgBean();
				shareMsgBean.setStatus(3);
				shareMsgBean.setMsg("" + t.getMessage());
				eventBus.post(shareMsgBean);
			}

			@Override
			public void onComplete(Platform platform, int action,
								   HashMap<String, Object> res) {
				Log.e("weibo", "seuccess");
				ShareMsgBean shareMsgBean = new ShareMsgBean();
				shareMsgBean.setStatus(4);
				shareMsgBean.setMsg("1");
				eventBus.post(shareMsgBean);
			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});

		weibo.share(sp);
	}
}
