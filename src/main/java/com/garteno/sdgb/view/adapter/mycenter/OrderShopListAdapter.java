/*
 * Shows a list of ShopBean items as item_order_shop rows with name, current price, count and an
 * image fetched from the server URL. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, and it loads each image asynchronously. The URL goes into the ImageView's tag first,
 * and the callback applies the bitmap only if the tag still matches, so a late result never lands
 * on a row rebound to another item.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.sdgb.entity.center.ShopBean;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class OrderShopListAdapter extends BaseAdapter {

	private ArrayList<ShopBean> newsList= new ArrayList<ShopBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder = null;
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show up in getCount and
	 * getView.
	 */
	public OrderShopListAdapter(Context c,  ArrayList<ShopBean> Info){
		this.mContext = c;       
        this.mInflater = LayoutInflater.from(mContext);
        newsList = Info;
	}
	@Override
	public int getCount() {
		return newsList.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		// With no recycled row, a new one is inflated and its four child views are cached in a
		// ViewHolder set as its tag; otherwise that holder is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order_shop, null);
			
			holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.TextView13 = (TextView)convertView.findViewById(R.id.TextView13);
			holder.TextView10 = (TextView)convertView.findViewById(R.id.TextView10);
			holder.TextView12 = (TextView)convertView.findViewById(R.id.TextView12);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.TextView13.setText(newsList.get(position).getName());
		holder.TextView10.setText(newsList.get(position).getNowprice());
		holder.TextView12.setText(newsList.get(position).getNum());
		
		// the image loads asynchronously, so keep this row's view instead of the shared holder field
		final ImageView imageView = holder.imageView1;
		// Clearing first keeps a recycled row from showing the previous item's image while the new
		// one loads.
		imageView.setBackground(null);
		imageView.setTag(AppInfo.URL.server_url + newsList.get(position).getImg());
		AppInfo.imageLoader.loadImage(AppInfo.URL.server_url + newsList.get(position).getImg(), AppInfo.displayOption1_1,
			    new SimpleImageLoadingListener()
			    {
			        @SuppressLint("NewApi")
			        @Override
			        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			        {
			            if (!imageUri.equals(imageView.getTag())) return;
			            Drawable drawable = new BitmapDrawable(loadedImage);
			            imageView.setBackground(drawable);
			        }
			    });
	
		return convertView;
		
	}
	
	public final class ViewHolder {

		public ImageView imageView1;
		public TextView TextView13;
		public TextView TextView10;
		public TextView TextView12;

	}


}
