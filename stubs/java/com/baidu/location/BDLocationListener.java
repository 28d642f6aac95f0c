// Stand-in for the location SDK's fix callback (Baidu BDLocationListener), implemented by the app.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
