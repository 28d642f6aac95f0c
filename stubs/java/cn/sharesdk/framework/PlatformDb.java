// Stand-in for the share and third-party sign-in SDK's store of the signed-in user (ShareSDK
// PlatformDb): filled by Platform.showUser.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
