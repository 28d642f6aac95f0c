/*
 * Click handler that first makes two calls on the object returned by c.a(), the second with 5000,
 * then makes one of three calls on the stored owner, chosen by guidance state and locate mode.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

class RouteGuideClickListener implements View.OnClickListener {
	final i owner;
	final Context	context;

	RouteGuideClickListener(i owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		com.baidu.navisdk.ui.routeguide.a.c.a().k();
		com.baidu.navisdk.ui.routeguide.a.c.a().a(5000);
		// A null state also takes the locate-mode branch, because equals called on the literal
		// returns false for null.
		if (!"SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
			if (BNavConfig.pRGLocateMode == 2) {
				owner.b(context);
			} else {
				owner.c(context);
			}
		} else {
			owner.j();
		}
	}
}
