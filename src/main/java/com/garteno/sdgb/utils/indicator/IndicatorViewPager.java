package com.garteno.sdgb.utils.indicator;

import java.util.LinkedList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins an {@link Indicator} and a ViewPager: one adapter gives both the tabs and the pages, a
 * tapped tab turns the pager, and a turned page selects its tab.
 */
public class IndicatorViewPager {

	private final Indicator mIndicator;
	private final ViewPager mViewPager;
	private OnIndicatorPageChangeListener mOnIndicatorPageChangeListener;
	private int mCurrentItem;

	public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
		mIndicator = indicator;
		mViewPager = viewPager;
		indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int select, int preSelect) {
				setCurrentItem(select, true);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		mViewPager.setAdapter(adapter.getPagerAdapter());
		mIndicator.setAdapter(adapter);
		mCurrentItem = mViewPager.getCurrentItem();
		mIndicator.setCurrentItem(mCurrentItem);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		mOnIndicatorPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	public void setCurrentItem(int item, boolean anim) {
		mViewPager.setCurrentItem(item, anim);
		select(mViewPager.getCurrentItem());
	}

	private void select(int position) {
		mIndicator.setCurrentItem(position);
		if (position != mCurrentItem) {
			int pre = mCurrentItem;
			mCurrentItem = position;
			if (mOnIndicatorPageChangeListener != null) {
				mOnIndicatorPageChangeListener.onIndicatorPageChange(pre, position);
			}
		}
	}

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	/** Gives the tabs; its subclasses below give the pages as views or as fragments. */
	public static abstract class IndicatorPagerAdapter {

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		abstract PagerAdapter getPagerAdapter();
	}

	/** Pages are views; a page view taken off the pager is handed back as convertView. */
	public static abstract class IndicatorViewPagerAdapter extends IndicatorPagerAdapter {

		private final LinkedList<View> mRecycled = new LinkedList<View>();

		private final PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return IndicatorViewPagerAdapter.this.getCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = getViewForPage(position, mRecycled.poll(), container);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
				mRecycled.add((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};

		public abstract View getViewForPage(int position, View convertView, ViewGroup container);

		@Override
		PagerAdapter getPagerAdapter() {
			return mPagerAdapter;
		}
	}

	/** Pages are fragments, kept by a FragmentPagerAdapter. */
	public static abstract class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {

		private final PagerAdapter mPagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract Fragment getFragmentForPage(int position);

		@Override
		PagerAdapter getPagerAdapter() {
			return mPagerAdapter;
		}
	}
}
