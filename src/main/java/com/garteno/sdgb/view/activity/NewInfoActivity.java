/*
 * Shows a detail page built from intent extras: a carousel of the images in imgs, the createDate
 * text, and content converted from HTML to plain text. initViewPager sizes the pager to a 4:3 box
 * across the screen width, attaches the adapter and starts a daemon Timer. After a first 5-second
 * delay, the timer posts an OfferInfoEntity with code 1 every 5 seconds. onEventMainThread
 * receives that event from the event bus and moves to the next image, wrapping back to the first.
 * onDestroy unregisters from the bus and cancels the timer.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.event.OfferInfoEntity;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.indicator.Indicator;
import com.garteno.sdgb.utils.indicator.IndicatorViewPager;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@InjectLayer(R.layout.ac_new_info)
public class NewInfoActivity extends BaseActivity
{
	@InjectAll
	Views						v;
	/**
	 * Registered in init and unregistered in onDestroy; it delivers the timer's events to
	 * onEventMainThread.
	 */
	private EventBus			eventBus		= EventBus.getDefault();

	private ImageView			mainImage;



	/**
	 * Image paths relative to the server address; filled from the imgs extra and left empty when
	 * that extra is missing.
	 */
	private List<String>		imgs			= null;
	private Indicator		indicator;
	private IndicatorViewPager	indicatorViewPager;

	private Timer				timer;

	@InjectInit
	private void init() {
		eventBus.register(this);
		v.tv_title.setText("趣闻详情");
		v.rl_back.setVisibility(View.VISIBLE);
		imgs = new ArrayList<String>();
		String[] imgArray = getIntent().getStringArrayExtra("imgs");
		if (imgArray != null && imgArray.length > 0) {
			for (int i = 0; i < imgArray.length; i++) {

				imgs.add(imgArray[i]);
			}
		}
		initViewPager();
		
		v.tv_time.setText(getIntent().getStringExtra("createDate"));
		v.tv_content.setText(HtmlUtil.getTextFromHtml(getIntent().getStringExtra("content")));
		
	}

	private void initViewPager() {
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // The integer division runs first: a width of 1080 gives 1080/4 = 270, times 3 = 810
        // pixels, and a width of 1081 also gives 810.
        viewPager.getLayoutParams().height=(width/4)*3;
		indicator = (Indicator) findViewById(R.id.indicator);

		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

		indicatorViewPager.setAdapter(adapter);
		// A daemon timer whose task only posts an event; the page change itself happens in
		// onEventMainThread.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				// 需要做的事:发送消息滚动图片

				OfferInfoEntity entity = new OfferInfoEntity();
				entity.setCode(1);
				eventBus.post(entity);
			}
		};
		timer.schedule(task, 5000, 5000);
	}

	private IndicatorViewPager.IndicatorPagerAdapter	adapter			= new IndicatorViewPager.IndicatorViewPagerAdapter() {

														@Override
														public View getViewForTab(int position, View convertView, ViewGroup container) {
															if (convertView == null) {

																convertView = getLayoutInflater().inflate(R.layout.tab_guide,
																		container, false);

															}

															return convertView;
														}

														@SuppressLint("InflateParams")
														@Override
														public View getViewForPage(int position, View convertView, ViewGroup container) {
															if (convertView == null) {
																convertView = new View(getApplicationContext());

																convertView = getLayoutInflater().inflate(
																		R.layout.ac_index_viewpaper, null);

															}
															// mainImage is reassigned to the image view of
															// whichever page was built last.
															mainImage = (ImageView) convertView
																	.findViewById(R.id.iv_main);

															AppInfo.imageLoader.displayImage(AppInfo.URL.server_url+
																	imgs.get(position), mainImage, AppInfo.displayOption4_3);

															return convertView;
														}

														@Override
														public int getCount() {

															return imgs.size();
														}
													};

	public void onEventMainThread(OfferInfoEntity entity) {
		switch (entity.getCode()) {
		case 1:

			// Auto-advance runs only with two or more images, and cur wraps to 0 after the last
			// page; with 3 images the order is 0, 1, 2, 0.
			if (imgs.size() > 1) {
				if (indicator.getCurrentItem() < imgs.size()) {

					indicator.setCurrentItem(indicator.getCurrentItem() + 1);

					int cur = indicatorViewPager.getCurrentItem();
					int count = imgs == null ? 0 : imgs.size();
					if (cur < count - 1) {
						cur++;
					} else {
						cur = 0;
					}

					indicatorViewPager.setCurrentItem(cur, true);
				}
			}

			break;

		}

	}
	public void click(View v) {

		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
		}
	}
	class Views
	{
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_back;
		
		TextView			tv_title;
		
		TextView			tv_time;
		TextView			tv_content;

	}
	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		// The timer is assigned only in initViewPager, hence the null check before cancelling it.
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
