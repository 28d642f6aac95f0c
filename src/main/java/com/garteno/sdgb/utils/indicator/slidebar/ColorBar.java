package com.garteno.sdgb.utils.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A coloured bar of the given height along the selected tab, inset by padding at each side.
 */
public class ColorBar implements ScrollBar {

	private final Paint mPaint = new Paint();
	private final int mPadding;
	private final int mHeight;

	public ColorBar(Context context, int color, int padding, int height, Gravity gravity) {
		mPaint.setColor(color);
		mPadding = padding;
		mHeight = height;
	}

	@Override
	public void draw(Canvas canvas, View tab) {
		canvas.drawRect(tab.getLeft() + mPadding, tab.getBottom() - mHeight, tab.getRight() - mPadding,
				tab.getBottom(), mPaint);
	}
}
