/*
 * Binds OrdersBean items into swipeable item_orders rows and adds a selection check box whose
 * state lives in a caller-supplied map from position to Boolean. Each check change writes that map
 * and posts a CommonMsgBean with status 2 on the default EventBus, and a click on the delete area
 * posts status 3 with the row position. Status 1 rows show the check box and a pay button that
 * hands a title, order id and two-decimal price to SelectPaymentMethodDialog. Status 3 rows show a
 * button that opens MyOrderCommentActivity, and only status 1 or 4 rows can swipe.
 */
package com.garteno.sdgb.view.adapter.mycenter;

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
import android.widget.CompoundButton;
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
import com.garteno.sdgb.view.dialog.SelectPaymentMethodDialog;
import com.garteno.shenghuo.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class OrdersPayListAdapter extends BaseSwipeAdapter {

	private ArrayList<OrdersBean> newsList= new ArrayList<OrdersBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder = null;
	private EventBus eventBus;
	
	private HashMap<Integer,Boolean> checkMap;  

	/**
	 * Keeps the caller's list and checkMap themselves, so the caller sees each check change in its
	 * own map.
	 */
	public OrdersPayListAdapter(Context c,  ArrayList<OrdersBean> Info,HashMap<Integer,Boolean> checkMap){
		eventBus = EventBus.getDefault();
		this.mContext = c;       
        this.mInflater = LayoutInflater.from(mContext);
        this.newsList = Info;
        this.checkMap = checkMap;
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
		
		// The tag must be set before setChecked below. On a recycled row the previous listener is
		// still attached and reads the position from this tag, so any change it records lands
		// under the current position.
		cb_check.setTag(position);

		
		// A missing entry counts as unchecked.
		if(checkMap.get(position)!=null&&checkMap.get(position)){
			cb_check.setChecked(true);
		}else{
			cb_check.setChecked(false);
		}
		
		//复选框的事件监听  
		cb_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,  
                    boolean isChecked) {  
                checkMap.put((Integer)buttonView.getTag(), isChecked);
                CommonMsgBean commonMsgBean = new CommonMsgBean();
				commonMsgBean.setStatus(2);
				eventBus.post(commonMsgBean);
            }  
        });  
		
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
		
		// Display names over 11 characters are cut to 11 plus "..."; the payment title below uses
		// a separate 120-character limit.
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
		// A null count or the literal text "null" shows as "1".
		if(newsList.get(position).getNum()!=null&&!newsList.get(position).getNum().equals("null")){
			tv_num.setText(""+newsList.get(position).getNum());
		}else{
			tv_num.setText("1");
		}
		
		if(newsList.get(position).getStatus() == 1||newsList.get(position).getStatus() == 3){
			btn_buy.setVisibility(View.VISIBLE);
			if(newsList.get(position).getStatus() == 1){
				btn_buy.setText("付款");
				
				btn_buy.setTag(position);
				
				btn_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position comes from the button's tag, which is set just above on
						// each bind.
						String tagInt = (Integer)v.getTag()+"";
						String title = newsList.get((Integer)v.getTag()).getShopname();
						if(title!=null&&title.length()>120){
							title = title.substring(0, 120);
						}
						String id = newsList.get((Integer)v.getTag()).getId();
						// A null price counts as 0.0, as on the display path.
						BigDecimal b = new BigDecimal(newsList.get(Integer.parseInt(tagInt)).getPrice() != null ? newsList.get(Integer.parseInt(tagInt)).getPrice() : 0.0);
						// setScale rounds half up to two places, then doubleValue drops trailing
						// zeros: a price of 19.999 becomes 20.00 and then the text "20.0", and a
						// null price gives "0.0".
						String price = String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		        		// The dialog is built from the cut title, the order id and the rounded
		        		// price text.
		        		SelectPaymentMethodDialog dialog = new SelectPaymentMethodDialog(mContext,title,id,price);
					}
				});
			}else{
				btn_buy.setText("去评价");
				btn_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is replaced on each bind, so the captured position matches
						// the row shown; the OrdersBean goes in as the "order" extra.
						mContext.startActivity(new Intent(mContext, MyOrderCommentActivity.class).putExtra("order", newsList.get(position)));
					}
				});
			}
			
		}else{
			btn_buy.setVisibility(View.GONE);
		}
		
		// The URL tag is set before loading, so the callback skips a bitmap whose URL no longer
		// matches a rebound row.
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
		// The delete listener from generateView reads this tag, so it is refreshed on each bind,
		// along with swipe for status 1 or 4.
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
				// Closes the swipe layout, then posts status 3 with the tag's position as text.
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
