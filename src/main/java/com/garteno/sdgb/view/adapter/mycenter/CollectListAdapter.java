/*
 * Builds swipeable rows for collected items: generateView inflates a row and wires its delete
 * panel, and fillValues binds a bean's name, price, rating, description, score, sales count and
 * image into that row. The delete panel carries the row position in its tag, set in fillValues,
 * and its click closes the swipe and posts a CommonMsgBean with status 3 and that position as text
 * on the default EventBus. Images load asynchronously through the shared loader in AppInfo and are
 * applied as the image view's background once they arrive.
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

public class CollectListAdapter extends BaseSwipeAdapter {

	EventBus eventBus = EventBus.getDefault();
	/**
	 * The constructor swaps in the caller's list; positions posted by the delete click index into
	 * that list.
	 */
	private ArrayList<CollectBean> newsList = new ArrayList<CollectBean>();
	private LayoutInflater mInflater;
	private Context mContext;

	public CollectListAdapter(Context mContext, ArrayList<CollectBean> newslist) {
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
		// Every position uses the same id, which generateView uses to find the SwipeLayout in the
		// inflated row.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_collect, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		// Only onOpen is overridden, and its body is empty, so opening a row triggers nothing
		// extra.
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
				// The tag is read at click time, not when the listener is made, so the posted
				// position is the one fillValues last bound to this row.
				event.setMsg(v.getTag()+"");
				eventBus.post(event);
			}
		});

		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		TextView tv_shoptitle = (TextView) convertView.findViewById(R.id.tv_shoptitle);
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		RatingBar RatingBar01 = (RatingBar) convertView.findViewById(R.id.RatingBar01);
		TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		TextView tv_soccer = (TextView) convertView.findViewById(R.id.tv_soccer);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		
		tv_shoptitle.setText(newsList.get(position).getName());
		// Names longer than eleven characters are cut to seven plus "...": a twelve-character name
		// shows its first seven characters and the dots, while an eleven-character name shows in
		// full.
		if (newsList.get(position).getName()!=null&&newsList.get(position).getName().length()>11) {
			tv_shoptitle.setText(newsList.get(position).getName().substring(0, 7)+"...");
		}else {
			tv_shoptitle.setText(newsList.get(position).getName());
		}
		tv_price.setText("￥"+newsList.get(position).getNowprice());
		// A non-null score must parse as a float or parseFloat throws NumberFormatException; a
		// null score shows zero stars.
		if (newsList.get(position).getShopscore()!=null) {
			RatingBar01.setRating(Float.parseFloat(newsList.get(position).getShopscore()));
		}else {
			RatingBar01.setRating(0);
		}
		tv_desc.setText(newsList.get(position).getShortdesc());
		// The same score string is also shown as text in tv_soccer.
		tv_soccer.setText(newsList.get(position).getShopscore());
		tv_num.setText(newsList.get(position).getSales_quantity());

		// The image path is appended to a fixed server base. A null img becomes the text "null" in
		// the URL. The view's tag names the picture it waits for, so a reused row drops a late one.
		iv_image.setBackground(null);
		iv_image.setTag(AppInfo.URL.server_url + newsList.get(position).getImg());
		AppInfo.imageLoader.loadImage(AppInfo.URL.server_url + newsList.get(position).getImg(),
				AppInfo.displayOption4_3, new SimpleImageLoadingListener() {

					// setBackground needs API 16, which is why the NewApi lint check is suppressed
					// here.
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
		// Refreshed on every bind so the listener made once in generateView posts this row's
		// current position.
		ll_delete.setTag(position);
	}

}
