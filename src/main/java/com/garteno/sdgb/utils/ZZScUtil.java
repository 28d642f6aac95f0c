package com.garteno.sdgb.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class ZZScUtil {

	/**
	 * dp to whole pixels for the screen density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
