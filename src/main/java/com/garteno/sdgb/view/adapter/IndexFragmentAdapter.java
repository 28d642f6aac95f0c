/*
 * Feeds a ViewPager with one IndexViewPaperFragment per image string, flagging the item at the
 * list's last index. The list is held in a static field that each new adapter replaces. The page
 * count starts at the list size and can be changed through setCount only to a value from 1 to 10,
 * which also refreshes the pager.
 */
package com.garteno.sdgb.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garteno.sdgb.view.fragment.IndexViewPaperFragment;

import java.util.List;

public class IndexFragmentAdapter extends FragmentPagerAdapter{
	public static List<String> imgs=null;
	private int mCount=0;
	
	public IndexFragmentAdapter(FragmentManager fm,List<String> imgs) {
		super(fm);
		IndexFragmentAdapter.imgs=imgs;
		mCount=imgs.size();
	}

	@Override
	public Fragment getItem(int position) {
		boolean isLast=false;
		if(position==imgs.size()-1){
			isLast=true;
		}
		return IndexViewPaperFragment.newInstance(imgs.get(position),isLast);
	}

	@Override
	public int getCount() {
		return mCount;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return ""+imgs.get(position);
	}
	
	public void setCount(int count){
		if(count>0&&count<=10){
			mCount=count;
			notifyDataSetChanged();
		}
	}
}
