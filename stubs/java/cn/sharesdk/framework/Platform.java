// Stand-in for the share and third-party sign-in SDK's platform (ShareSDK Platform). No outside
// service is contacted. showUser signs in at once with the user given by the system properties
// "sharesdk.user.id" (default "<platform name>_10001"), "sharesdk.user.name" (default "tester") and
// "sharesdk.user.icon" (avatar URL, default none), and share(...) always succeeds; both report to
// the PlatformActionListener on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void removeAccount() {
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	public void showUser(String account) {
		db.userId = System.getProperty("sharesdk.user.id", getName() + "_10001");
		db.userName = System.getProperty("sharesdk.user.name", "tester");
		db.userIcon = System.getProperty("sharesdk.user.icon");
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.userId);
		res.put("nickname", db.userName);
		res.put("icon", db.userIcon);
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	/** What is shared; each platform has its own subclass. */
	public static class ShareParams {
		protected final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}
	}
}
