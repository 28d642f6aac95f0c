// Stand-in for the map SDK's initialiser (Baidu SDKInitializer); the stand-in map needs nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
