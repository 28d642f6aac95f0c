package com.garteno.sdgb.utils.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.garteno.sdgb.utils.indicator.slidebar.ScrollBar;

/**
 * A HorizontalScrollView holding a {@link FixedIndicatorView}; it scrolls the selected tab into
 * the middle.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

	private final FixedIndicatorView mTabs;

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new FixedIndicatorView(context, null);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
		mTabs.setAdapter(adapter);
	}

	@Override
	public void setCurrentItem(int item) {
		mTabs.setCurrentItem(item);
		View tab = mTabs.getChildAt(mTabs.getCurrentItem());
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public int getCurrentItem() {
		return mTabs.getCurrentItem();
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		mTabs.setOnItemSelectListener(listener);
	}

	public void setScrollBar(ScrollBar scrollBar) {
		mTabs.setScrollBar(scrollBar);
	}

	public void setOnTransitionListener(OnTransitionListener listener) {
		mTabs.setOnTransitionListener(listener);
	}
}
