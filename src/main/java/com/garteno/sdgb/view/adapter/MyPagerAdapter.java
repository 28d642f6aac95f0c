/*
 * Builds a looping image carousel from at most the first five drawables. When there is more than
 * one, a page is added at each end that repeats the image from the opposite end, so a pager can
 * wrap around. All ImageViews are created once in the constructor and reused. instantiateItem
 * gives a page its drawable and attaches it, and destroyItem detaches the page and clears its
 * image.
 */
package com.garteno.sdgb.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garteno.shenghuo.R;

import java.util.ArrayList;

/**
 * 动画适配器
 */
public class MyPagerAdapter extends PagerAdapter {

	/**
	 * 界面列表
	 */
	private ArrayList<ImageView> listviews = new ArrayList<ImageView>();
	private LayoutInflater mInflater;
	private ArrayList<Drawable> mList;
	
	private int max_length=0;

	public MyPagerAdapter(Context context, ArrayList<Drawable> dList) {
		mInflater = LayoutInflater.from(context);
		mList=dList;
		// E.g. 7 drawables give 5 shown images plus 2 end pages, so 7 pages; 1 drawable gives a
		// single page with no extra ones, and an empty list gives none.
		max_length=(dList.size()<=5)?dList.size():5;
		// two extra pages for wrap-around scrolling
		if(max_length>1){
			max_length+=2;
		}
		for(int i=0;i<max_length;i++){
			ImageView iv=(ImageView)mInflater.inflate(R.layout.item_image, null).findViewById(R.id.item_img);
			// The modulo keeps the index inside the list while the padded pages are filled;
			// instantiateItem later reassigns each page's real drawable.
			iv.setImageDrawable(mList.get(i%mList.size()));
			listviews.add(iv);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView iv = listviews.get(position);
		((ViewPager) container).removeView(iv);
		// The image is cleared while the page is off screen; instantiateItem sets it again when
		// the page comes back.
		iv.setImageBitmap(null);
		
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// the first page shows the last image paged and the last page shows the first one
		if (position == 0) {
			listviews.get(position).setImageDrawable(mList.get(Math.min(mList.size(), 5)-1));
		}
		else if (position == listviews.size() - 1) {
			listviews.get(position).setImageDrawable(mList.get(0));
		}else{
			// Inner page p shows drawable p-1, e.g. page 1 shows the first drawable and page 5 the
			// fifth.
			listviews.get(position).setImageDrawable(mList.get(position-1));
		} 
		((ViewPager) container).addView(listviews.get(position));
		return listviews.get(position);
	}

	@Override
	public int getCount() {
		return listviews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

}
