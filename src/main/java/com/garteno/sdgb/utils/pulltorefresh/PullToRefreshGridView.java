package com.garteno.sdgb.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh GridView (no header row: item positions are unshifted).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isListAtStart(mRefreshableView);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isListAtEnd(mRefreshableView);
	}
}
