/*
 * Binds OrdersBean items into swipeable item_orders rows through BaseSwipeAdapter. generateView
 * inflates a row and attaches listeners that do not depend on the item, and fillValues writes the
 * item's fields and status-dependent controls into the row. Status 1 shows the check box and a pay
 * button, status 3 shows a button that opens MyOrderCommentActivity, and swipe is enabled only for
 * status 1 or 4. Clicking the delete area posts a CommonMsgBean with status 3 and the row position
 * on the default EventBus, reading the position from a tag that fillValues refreshes.
 */
package com.garteno.sdgb.view.adapter.mycenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.entity.event.CommonMsgBean;
import com.garteno.sdgb.utils.swipe.SimpleSwipeListener;
import com.garteno.sdgb.utils.swipe.SwipeLayout;
import com.garteno.sdgb.utils.swipe.adapters.BaseSwipeAdapter;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.myOrder.MyOrderCommentActivity;
import com.garteno.shenghuo.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class OrdersListAdapter extends BaseSwipeAdapter {

	private ArrayList<OrdersBean> newsList= new ArrayList<OrdersBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder = null;
	private EventBus eventBus;
	
	/**
	 * Keeps the caller's list itself, not a copy; events go to the default EventBus instance.
	 */
	public OrdersListAdapter(Context c,  ArrayList<OrdersBean> Info){
		eventBus = EventBus.getDefault();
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
		// Returns the boxed position, not the OrdersBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public void fillValues(final int position, View convertView) {
		
	
		//--------------初始化组件------------------------------------------------
		final CheckBox cb_check = (CheckBox)convertView.findViewById(R.id.cb_check);
		
		if(newsList.get(position).getStatus() == 1){
			cb_check.setVisibility(View.VISIBLE);
		}else{
			cb_check.setVisibility(View.GONE);
		}
		
		final ImageView iv_mainiv = (ImageView)convertView.findViewById(R.id.iv_mainiv);
		TextView tv_title = (TextView)convertView.findViewById(R.id.tv_shoptitle);
		TextView tv_price = (TextView)convertView.findViewById(R.id.tv_price);
		TextView tv_num = (TextView)convertView.findViewById(R.id.tv_num);
		Button btn_buy = (Button)convertView.findViewById(R.id.btn_buy);
		
		// Names over 11 characters keep their first 11 plus "...", so a 15-character name shows as
		// 14 characters.
		if(newsList.get(position).getShopname()!=null&&newsList.get(position).getShopname().length()>11){
			tv_title.setText(newsList.get(position).getShopname().substring(0, 11)+"...");
		}else{
			tv_title.setText(newsList.get(position).getShopname());
		}
		if(newsList.get(position).getPrice()!=null){
			tv_price.setText("￥"+newsList.get(position).getPrice());
		}else{
			tv_price.setText("￥ 0.0");
		}
		// The count falls back to "1" when it is null or holds the literal text "null".
		if(newsList.get(position).getNum()!=null&&!newsList.get(position).getNum().equals("null")){
			tv_num.setText(""+newsList.get(position).getNum());
		}else{
			tv_num.setText("1");
		}
		
		// Listeners for status 1 and 3 are replaced on every bind, so the captured position
		// belongs to the row now shown.
		if(newsList.get(position).getStatus() == 1||newsList.get(position).getStatus() == 3){
			btn_buy.setVisibility(View.VISIBLE);
			if(newsList.get(position).getStatus() == 1){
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
						// The whole OrdersBean goes into a Bundle as a Serializable under the key
						// "order".
						Intent intent = new Intent(mContext,MyOrderCommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", newsList.get(position));
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
			}
			
		}else{
			btn_buy.setVisibility(View.GONE);
		}
		
		// The URL goes into the tag before loading, and the callback sets the bitmap only while
		// the tag still equals it, so a late load skips a row rebound to another order.
		iv_mainiv.setBackground(null);
		iv_mainiv.setTag(AppInfo.URL.server_url + newsList.get(position).getImg());
		AppInfo.imageLoader.loadImage(AppInfo.URL.server_url + newsList.get(position).getImg(), AppInfo.displayOption1_1,
			    new SimpleImageLoadingListener()
			    {
			        @SuppressLint("NewApi")
			        @Override
			        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			        {
			            if (!imageUri.equals(iv_mainiv.getTag())) return;
			            Drawable drawable = new BitmapDrawable(loadedImage);
			            iv_mainiv.setBackground(drawable);
			        }
			    });
		
		LinearLayout ll_delete = (LinearLayout)convertView.findViewById(R.id.ll_delete);
		// The delete listener set in generateView reads this tag, so it is refreshed on each bind.
		// Swipe is also re-enabled for status 1 or 4 to follow the order now shown, not the one
		// the view was made for.
		ll_delete.setTag(position);
		((SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position))).setSwipeEnabled(newsList.get(position).getStatus() == 1||newsList.get(position).getStatus() == 4);
		
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_orders, null);
		final SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
		
		// The size check keeps get from failing on an empty list, where swipe stays off.
		if(newsList.size()>0){
			if(newsList.get(position).getStatus() == 1||newsList.get(position).getStatus() == 4){
				swipeLayout.setSwipeEnabled(true);
			}else{
				swipeLayout.setSwipeEnabled(false);
			}
		}else{
			swipeLayout.setSwipeEnabled(false);
		}
		
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}


		});
		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
				Toast.makeText(mContext, "DoubleClick", Toast.LENGTH_SHORT).show();
			}
		});
		//设置点击触发器
		final LinearLayout ll_delete = (LinearLayout)v.findViewById(R.id.ll_delete);
		ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the swipe layout, then posts status 3 with the tag's position as text,
				// for example "4" for the fifth row.
				swipeLayout.toggle(false);
				CommonMsgBean commonMsgBean = new CommonMsgBean();
				commonMsgBean.setStatus(3);
				commonMsgBean.setMsg(v.getTag()+"");
				eventBus.post(commonMsgBean);
			}
		});
		return v;
	}

	public final class ViewHolder {

		public Button btn_buy;
		public TextView tv_price;
		public TextView tv_num;
		public TextView tv_title;
		public ImageView iv_mainiv;
		public CheckBox cb_check;


	}

	/**
	 * Every position maps to the same R.id.swipe view.
	 */
	public int getSwipeLayoutResourceId(int position){
		return R.id.swipe;
	}
}
