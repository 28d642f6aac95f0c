package com.garteno.sdgb.utils.indicator;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garteno.sdgb.utils.indicator.slidebar.ScrollBar;

/**
 * A LinearLayout of tab views. The selected tab is setSelected(true) (a selector background
 * shows it), told to the transition listener, and underlined by the scroll bar if one is set.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

	private int mCurrentItem;
	private OnItemSelectedListener mOnItemSelectedListener;
	private OnTransitionListener mOnTransitionListener;
	private ScrollBar mScrollBar;

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getViewForTab(i, i < old.size() ? old.get(i) : null, this);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pre = mCurrentItem;
					setCurrentItem(position);
					if (mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onItemSelected(position, pre);
					}
				}
			});
			addView(tab);
		}
		if (mCurrentItem >= getChildCount()) {
			mCurrentItem = 0;
		}
		updateTabs();
	}

	@Override
	public void setCurrentItem(int item) {
		if (item < 0 || item >= getChildCount()) {
			return;
		}
		mCurrentItem = item;
		updateTabs();
	}

	@Override
	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setOnTransitionListener(OnTransitionListener listener) {
		mOnTransitionListener = listener;
		updateTabs();
	}

	public void setScrollBar(ScrollBar scrollBar) {
		mScrollBar = scrollBar;
		invalidate();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.setSelected(i == mCurrentItem);
			if (mOnTransitionListener != null) {
				mOnTransitionListener.onTransition(tab, i, i == mCurrentItem);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mScrollBar != null && mCurrentItem < getChildCount()) {
			mScrollBar.draw(canvas, getChildAt(mCurrentItem));
		}
	}
}
