package com.garteno.sdgb.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh ScrollView. The one child given in XML goes into the inner ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView != null && child != mRefreshableView && !(child instanceof LoadingLayout)) {
			mRefreshableView.addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		return child == null || mRefreshableView.getScrollY() >= child.getHeight()
				- (mRefreshableView.getHeight() - mRefreshableView.getPaddingTop() - mRefreshableView.getPaddingBottom());
	}
}
