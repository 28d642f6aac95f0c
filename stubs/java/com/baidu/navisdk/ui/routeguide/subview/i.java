// Stand-in for an internal view class of the navigation SDK's route guide (Baidu Navi), the owner
// RouteGuideClickListener calls back; its calls do nothing here.
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;

public class i {
	public void b(Context context) {
	}

	public void c(Context context) {
	}

	public void j() {
	}
}
