// Stand-in for the share and third-party sign-in SDK's UI-thread helper (ShareSDK UIHandler): hands
// a message to a Handler.Callback on the main thread.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	public static void sendMessage(Message msg, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}

	public static void sendEmptyMessage(int what, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}
}
