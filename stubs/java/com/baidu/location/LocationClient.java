// Stand-in for the location SDK's client (Baidu LocationClient). No positioning is done: each
// start() reports one fix, on the main thread, to the registered BDLocationListeners, taken from
// the system properties "location.lat" (default 31.2304), "location.lng" (default 121.4737) and
// "location.city" (default "上海市"). stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The fix comes from the settings, whatever the options ask. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("location.lat", "31.2304")),
						Double.parseDouble(System.getProperty("location.lng", "121.4737")),
						System.getProperty("location.city", "上海市"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
