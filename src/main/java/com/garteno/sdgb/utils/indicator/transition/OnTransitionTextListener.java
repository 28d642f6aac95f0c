package com.garteno.sdgb.utils.indicator.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garteno.sdgb.utils.indicator.Indicator;

/**
 * Colours the text of each tab: the select colour on the selected tab, the other colour on the
 * rest. A tab may be a TextView or a group holding TextViews (all of them are coloured).
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

	private int mSelectColor;
	private int mUnSelectColor;

	public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
		mSelectColor = context.getResources().getColor(selectColorId);
		mUnSelectColor = context.getResources().getColor(unSelectColorId);
		return this;
	}

	@Override
	public void onTransition(View tabView, int position, boolean selected) {
		setTextColor(tabView, selected ? mSelectColor : mUnSelectColor);
	}

	private static void setTextColor(View view, int color) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextColor(group.getChildAt(i), color);
			}
		}
	}
}
