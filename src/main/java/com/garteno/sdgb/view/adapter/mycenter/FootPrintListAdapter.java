/*
 * Shows viewed items using the same row layout and bean type as the collect list: generateView
 * inflates a row with swiping turned off and wires its delete panel, and fillValues binds name,
 * price, rating, description, score, sales count and image. The delete panel's tag holds the
 * position set in fillValues; a click closes the swipe and posts status 3 with that position as
 * text on the default EventBus, the same status the collect list posts. Images arrive
 * asynchronously from the shared loader in AppInfo and become the image view's background.
 */
package com.garteno.sdgb.view.adapter.mycenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.center.CollectBean;
import com.garteno.sdgb.entity.event.CommonMsgBean;
import com.garteno.sdgb.utils.swipe.SimpleSwipeListener;
import com.garteno.sdgb.utils.swipe.SwipeLayout;
import com.garteno.sdgb.utils.swipe.adapters.BaseSwipeAdapter;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FootPrintListAdapter extends BaseSwipeAdapter {

	EventBus eventBus = EventBus.getDefault();
	/**
	 * Replaced by the caller's list in the constructor; posted positions index into that list.
	 */
	private ArrayList<CollectBean> newsList = new ArrayList<CollectBean>();
	private LayoutInflater mInflater;
	private Context mContext;

	public FootPrintListAdapter(Context mContext,
			ArrayList<CollectBean> newslist) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.newsList = newslist;

	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the CollectBean.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// One id for every position, used by generateView to locate the SwipeLayout.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.item_collect, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		// With swiping off, a drag gesture does not reveal the delete panel, though its click
		// handler is still wired below.
		swipeLayout.setSwipeEnabled(false);
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		LinearLayout ll_delete = (LinearLayout) v.findViewById(R.id.ll_delete);
		ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeLayout.toggle(false);
				CommonMsgBean event = new CommonMsgBean();
				event.setStatus(3);
				// Reads the tag when clicked, so it reports whichever position fillValues last
				// stored on this panel.
				event.setMsg(v.getTag()+"");
				eventBus.post(event);
			}
		});

		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		TextView tv_shoptitle = (TextView) convertView
				.findViewById(R.id.tv_shoptitle);
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		RatingBar RatingBar01 = (RatingBar) convertView
				.findViewById(R.id.RatingBar01);
		TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		TextView tv_soccer = (TextView) convertView.findViewById(R.id.tv_soccer);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		
		// Names over eleven characters keep only their first seven: a twenty-character name is
		// shown as seven characters plus "...", ten in all.
		if (newsList.get(position).getName()!=null&&newsList.get(position).getName().length()>11) {
			tv_shoptitle.setText(newsList.get(position).getName().substring(0, 7)+"...");
		}else {
			tv_shoptitle.setText(newsList.get(position).getName());
		}
		tv_price.setText("￥"+newsList.get(position).getNowprice());
		// A non-null score must parse as a float or parseFloat throws NumberFormatException; null
		// means zero stars.
		if (newsList.get(position).getShopscore()!=null) {
			RatingBar01.setRating(Float.parseFloat(newsList.get(position).getShopscore()));
		}else {
			RatingBar01.setRating(0);
		}
		tv_desc.setText(newsList.get(position).getShortdesc());
		// The raw score string is also shown as text in tv_soccer.
		tv_soccer.setText(newsList.get(position).getShopscore());
		tv_num.setText(newsList.get(position).getSales_quantity());

		// A null img is concatenated into the URL as "null" rather than skipped. The view's tag names
		// the picture it waits for, so a reused row drops a late one.
		iv_image.setBackground(null);
		iv_image.setTag(AppInfo.URL.server_url + newsList.get(position).getImg());
		AppInfo.imageLoader.loadImage(AppInfo.URL.server_url + newsList.get(position).getImg(),
				AppInfo.displayOption4_3, new SimpleImageLoadingListener() {

					// Suppresses the NewApi lint check for setBackground, which requires API 16.
					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (imageUri.equals(iv_image.getTag())) {
							Drawable drawable = new BitmapDrawable(loadedImage);
							iv_image.setBackground(drawable);
						}
					}
				});
		
		LinearLayout ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
		// Set on each bind so the listener created once in generateView sends the current
		// position.
		ll_delete.setTag(position);
	}

}
