package com.garteno.sdgb.utils.indicator.slidebar;

import android.graphics.Canvas;
import android.view.View;

/**
 * A mark an indicator draws at its selected tab.
 */
public interface ScrollBar {

	enum Gravity {
		BOTTOM
	}

	void draw(Canvas canvas, View tab);
}
