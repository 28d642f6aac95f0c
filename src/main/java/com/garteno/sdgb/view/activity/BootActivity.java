/*
 * Guide screen showing a pager of three full-page images, each with a start button that opens
 * HomeActivity and finishes this activity. The page indicator is hidden. The pages come from the
 * anonymous adapter field, not from mAdapter.
 */
package com.garteno.sdgb.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.garteno.sdgb.utils.indicator.FixedIndicatorView;
import com.garteno.sdgb.utils.indicator.Indicator;
import com.garteno.sdgb.utils.indicator.IndicatorViewPager;
import com.garteno.sdgb.view.adapter.BootFragmentAdapter;
import com.garteno.shenghuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
@InjectLayer(R.layout.ac_boot)
public class BootActivity extends BaseActivity {
	
	/**
	 * Kept so the click listener inside the adapter can start HomeActivity and finish this
	 * activity.
	 */
	private Activity bootActivity;
	private IndicatorViewPager indicatorViewPager;
	BootFragmentAdapter mAdapter;
	private LayoutInflater inflate;
	@InjectAll
	Views v;

	@InjectInit
	private void init() {
		bootActivity = BootActivity.this;
		
		List<Integer> imgs = new ArrayList<Integer>();
		imgs.add(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed);
		imgs.add(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed_night);
		imgs.add(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal);

		mAdapter = new BootFragmentAdapter(getSupportFragmentManager(), imgs);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
	    Indicator indicator = (Indicator)findViewById(R.id.indicator);
		
	    ((FixedIndicatorView)indicator).setVisibility(View.GONE);
	    indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
	    
        // Must be set before setAdapter, because getViewForTab inflates tabs with it.
        inflate = LayoutInflater.from(getApplicationContext());
	    
	    //设置adapter
	    indicatorViewPager.setAdapter(adapter);

	}

	@SuppressWarnings("unused")
	class Views {

	}

    /**
     * Created with the activity, before init() runs. It reads inflate and bootActivity when it
     * builds views, and init() sets both before handing the adapter to the pager.
     */
    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        
        private int[] images = { com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed,
        						   com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed_night,
        						   com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal};

		@Override
		public int getCount() {
			// Three pages, one per drawable in images.
			return images.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Reuses a tab view when one is given; otherwise it inflates tab_guide, which the
			// hidden indicator never shows.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_guide, container, false);
			}
			return convertView;
		}

		@Override
		public View getViewForPage(int position, View convertView, ViewGroup container) {
			// Inflates ac_boot_child only when no view is offered for reuse. The image and the
			// button are set on every call, so a reused view shows the right page.
			if (convertView == null) {
				convertView = new View(getApplicationContext());
				convertView = getLayoutInflater().inflate(R.layout.ac_boot_child, null);
			}
			
			ImageView mainImage = (ImageView) convertView.findViewById(R.id.iv_main);
			mainImage.setBackgroundResource(images[position]);
			LinearLayout buttonStart = (LinearLayout) convertView.findViewById(R.id.ll_start);
			
			// Every page shows the start button, not just the last one.
			buttonStart.setVisibility(View.VISIBLE);
			buttonStart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the home screen and finishes the guide, so Back does not return to it.
					Intent intent = new Intent();
					intent.setClass(bootActivity, HomeActivity.class);
					startActivity(intent);
					bootActivity.finish();
				}
			});
			
			return convertView;
		}

	};
    
	
	 
}
