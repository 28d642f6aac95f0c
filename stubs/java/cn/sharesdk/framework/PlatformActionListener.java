// Stand-in for the share and third-party sign-in SDK's result callback (ShareSDK
// PlatformActionListener), implemented by the app.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
