/*
 * Supplies a ViewPager with one BootFragment per image resource id and flags the page at the
 * list's last index. The id list sits in a static field, so each new adapter replaces it for every
 * instance. The page count is kept per instance and can be changed later through setCount.
 */
package com.garteno.sdgb.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garteno.sdgb.view.fragment.BootFragment;

import java.util.List;

public class BootFragmentAdapter extends FragmentPagerAdapter {
	public static List<Integer> imgs = null;
	private int mCount = 0;

	public BootFragmentAdapter(FragmentManager fm, List<Integer> imgs) {
		super(fm);
		BootFragmentAdapter.imgs = imgs;
		mCount=imgs.size();
	}

	@Override
	public Fragment getItem(int position) {
		boolean isLast = false;
		if (position == imgs.size() - 1) {
			isLast = true;
		}
		return BootFragment.newInstance(imgs.get(position), isLast);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "" + String.valueOf(imgs.get(position));
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored; an accepted count also makes the pager refresh its
		// pages.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
