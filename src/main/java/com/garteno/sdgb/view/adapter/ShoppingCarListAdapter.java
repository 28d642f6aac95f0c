/*
 * Shows order rows in a swipeable list, where each order's status decides which controls appear.
 * Status 1 gets a checkbox and a pay button, status 3 a comment button, and only statuses 1 and 4
 * can be swiped. generateView inflates a row and sets up its SwipeLayout, and fillValues binds an
 * order to the row and sets every per-row value again. The main image is loaded through the shared
 * image loader and matched to its view by a URL tag.
 */
package com.garteno.sdgb.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.utils.swipe.SimpleSwipeListener;
import com.garteno.sdgb.utils.swipe.SwipeLayout;
import com.garteno.sdgb.utils.swipe.adapters.BaseSwipeAdapter;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.myOrder.MyOrderCommentActivity;
import com.garteno.sdgb.view.activity.myOrder.MyOrderContentActivity;
import com.garteno.shenghuo.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ShoppingCarListAdapter extends BaseSwipeAdapter {

	private LayoutInflater mInflater;
	private ArrayList<OrdersBean> newsList = new ArrayList<OrdersBean>();
	private ViewHolder holder = null;
	private Context mContext;

	public ShoppingCarListAdapter(Context context, ArrayList<OrdersBean> newsList) {
		mContext = context;
		mInflater = (LayoutInflater.from(mContext));
		this.newsList = newsList;
	}
	
	public final class ViewHolder {
		public CheckBox cb_check;// cb状态
		public ImageView iv_mainiv;// 主图
		public Button btn_buy;// 去支付
		public TextView tv_title;
		public TextView tv_price;
		public TextView tv_num;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself rather than the order.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public void fillValues(int position, View convertView) {
		CheckBox cb_check=(CheckBox)convertView.findViewById(R.id.cb_check);
		// Swiping is allowed only for status 1 or 4, set on each fill as rows are reused.
		((SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position))).setSwipeEnabled(newsList.get(position).getStatus()==1||newsList.get(position).getStatus()==4);
		// The checkbox appears only for status 1, e.g. a status 4 row can be swiped but shows no
		// checkbox.
		if(newsList.get(position).getStatus()==1){
			cb_check.setVisibility(View.VISIBLE);
		}else{
			cb_check.setVisibility(View.GONE);
		}
		final ImageView iv_mainiv=(ImageView)convertView.findViewById(R.id.iv_mainiv);
		TextView tv_title=(TextView)convertView.findViewById(R.id.tv_shoptitle);
		TextView tv_price=(TextView)convertView.findViewById(R.id.tv_price);
		TextView tv_num=(TextView)convertView.findViewById(R.id.tv_num);
		Button btn_buy=(Button)convertView.findViewById(R.id.btn_buy);
		tv_title.setText(newsList.get(position).getShopname());
		tv_price.setText(newsList.get(position).getPrice()+"");
		tv_num.setText(newsList.get(position).getNum()+"");
		// Status 1 gives a pay button that shows a toast for 500, status 3 a comment button that
		// opens MyOrderCommentActivity, and any other status hides the button. Each bind sets a
		// new listener, replacing the one from the row's earlier order.
		if(newsList.get(position).getStatus()==1||newsList.get(position).getStatus()==3){
			btn_buy.setVisibility(View.VISIBLE);
			if(newsList.get(position).getStatus()==1){
				btn_buy.setText("付款");
				btn_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppInfo.toast.show("跳转至付款页面", 500);
					}
				});
			}else{
				btn_buy.setText("去评价");
				btn_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext,MyOrderCommentActivity.class));
					}
				});
			}
			
		}else{
			btn_buy.setVisibility(View.GONE);
		}
		
		// The image arrives asynchronously and is set as the background, not the image source; a reused
		// row drops the old one and takes only the answer for the image it now shows.
		iv_mainiv.setBackground(null);
		iv_mainiv.setTag(AppInfo.URL.server_url+newsList.get(position).getImg());
		AppInfo.imageLoader.loadImage(AppInfo.URL.server_url+newsList.get(position).getImg(), AppInfo.displayOption1_1, new SimpleImageLoadingListener() {
            @SuppressLint("NewApi")
			@Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	// The bitmap is wrapped as a drawable because it is set as the background.
            	Drawable drawable=new BitmapDrawable(loadedImage);
                if (imageUri.equals(iv_mainiv.getTag())) iv_mainiv.setBackground(drawable);
            }
        });
		
		// The title and the image both open MyOrderContentActivity; the intent carries no order
		// data.
		tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,MyOrderContentActivity.class));
			}
		});
		iv_mainiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,MyOrderContentActivity.class));
			}
		});
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_shopping_car, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		// The size check keeps an empty list from being indexed, and swiping follows the same
		// 1-or-4 rule that fillValues applies again.
		if(newsList.size()>0&&(newsList.get(position).getStatus()==1||newsList.get(position).getStatus()==4)){
			swipeLayout.setSwipeEnabled(true);
		}else{
			swipeLayout.setSwipeEnabled(false);
		}
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		// A double-click on the swipe layout only shows a short toast.
		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
				Toast.makeText(mContext, "DoubleClick", Toast.LENGTH_SHORT).show();
			}
		});
		return v;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same id, so the position does not change the result.
		return R.id.swipe;
	}
	
}
