package com.garteno.sdgb.utils.indicator;

import android.view.View;

/**
 * A row of tabs, one per page of an {@link IndicatorViewPager}, with one of them selected.
 */
public interface Indicator {

	/** Selects a tab; a position outside the tabs is ignored. Does not call the item listener. */
	void setCurrentItem(int item);

	int getCurrentItem();

	/** Builds one tab per page from the adapter's getViewForTab. */
	void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter);

	/** Called when the user taps a tab. */
	void setOnItemSelectListener(OnItemSelectedListener listener);

	interface OnItemSelectedListener {
		void onItemSelected(int select, int preSelect);
	}

	/** Told, for each tab, whether it is now the selected one. */
	interface OnTransitionListener {
		void onTransition(View tabView, int position, boolean selected);
	}
}
