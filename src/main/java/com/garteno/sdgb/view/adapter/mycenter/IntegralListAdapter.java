/*
 * Shows a points history, composing a sentence for each entry from its type and amounts and
 * marking it as a gain or a loss with a sign, an amount and a color. getView reuses rows through a
 * ViewHolder in the view's tag, then tests the entry's type against the four codes in turn.
 * strToDateShort reformats the registration timestamp that goes into the type 4 sentence.
 */
package com.garteno.sdgb.view.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.sdgb.entity.center.IntegralBean;
import com.garteno.shenghuo.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IntegralListAdapter extends BaseAdapter {

	private ArrayList<IntegralBean> newsList = new ArrayList<IntegralBean>();
	/**
	 * Shared across getView calls and reassigned to the holder of the row being bound.
	 */
	private ViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context mContext;

	public IntegralListAdapter(Context mContext, ArrayList<IntegralBean> newslist) {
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
		// Returns the position, not the IntegralBean.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_intergral,
					null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_integral = (TextView) convertView.findViewById(R.id.tv_integral);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch appends to this text; a type code matches at most one branch, and if none
		// matches, because the code is another value or a required field is null, the content
		// stays empty and the sign and amount views keep whatever they were last set to.
		String content="";
		
		
		// Type: 1 share, 2 purchase, 3 exchange, 4 registration
		if (newsList.get(position).getType().toString().equals("1")&&newsList.get(position).getGetcredits()!=null) {
			// Types 1 and 2 add points and use integral_red; toString is called on getType()
			// before any null check, so a null type throws at the first test.
			content+="分享软件获得"+newsList.get(position).getGetcredits().toString()+"积分";
			holder.tv_state.setText("+");
			holder.tv_integral.setText(newsList.get(position).getGetcredits()+"积分");
			holder.tv_integral.setTextColor(mContext.getResources().getColor(R.color.integral_red));
		}
		// A purchase needs both price and getcredits; missing either one skips this branch
		// entirely.
		if (newsList.get(position).getType().toString().equals("2")&&newsList.get(position).getPrice()!=null&&newsList.get(position).getGetcredits()!=null) {
			content+="购买价值"+newsList.get(position).getPrice().toString()+"元商品，获得"+newsList.get(position).getGetcredits().toString()+"积分";
			holder.tv_state.setText("+");
			holder.tv_integral.setText(newsList.get(position).getGetcredits()+"积分");
			holder.tv_integral.setTextColor(mContext.getResources().getColor(R.color.integral_red));
		}
		// An exchange shows "-" in integral_green and needs credits, getcredits and shopname; in
		// its sentence credits is the item's value and getcredits the amount taken off.
		if (newsList.get(position).getType().toString().equals("3")&&newsList.get(position).getGetcredits()!=null&&newsList.get(position).getShopname()!=null&&newsList.get(position).getCredits()!=null) {
			content+="兑换价值"+newsList.get(position).getCredits().toString()+"积分商品，减少"+newsList.get(position).getGetcredits().toString()+"积分";
			content+="，兑换商品为："+newsList.get(position).getShopname().toString();
			holder.tv_state.setText("-");
			holder.tv_integral.setText(newsList.get(position).getGetcredits()+"积分");
			holder.tv_integral.setTextColor(mContext.getResources().getColor(R.color.integral_green));
		}
		// Registration also needs createtime, which strToDateShort reformats before it goes into
		// the sentence; the sign is "+" but the color is green, as for an exchange.
		if (newsList.get(position).getType().toString().equals("4")&&newsList.get(position).getGetcredits()!=null&&newsList.get(position).getCreatetime()!=null) {
			String time=strToDateShort(newsList.get(position).getCreatetime());
			content+="您于"+time+"注册软件,获得"+newsList.get(position).getGetcredits().toString()+"积分";
			holder.tv_state.setText("+");
			holder.tv_integral.setText(newsList.get(position).getGetcredits()+"积分");
			holder.tv_integral.setTextColor(mContext.getResources().getColor(R.color.integral_green));
		}
		
		holder.tv_content.setText(content);
		return convertView;
	}
	/**
	 * Parses with the pattern yyyy-MM-dd HH:mm:ss from position 0, then formats the result with a
	 * year-month-day pattern that uses 年, 月 and 日 as separators. The ParsePosition form of parse
	 * returns null instead of throwing, so a string not in that pattern passes null on to format,
	 * and text after the seconds is ignored.
	 */
	public static String strToDateShort(String strDate) {  
		  SimpleDateFormat formatter = new SimpleDateFormat(  
		            "yyyy-MM-dd HH:mm:ss");  
		        ParsePosition pos = new ParsePosition(0);  
		        Date strtodate = formatter.parse(strDate, pos);  
		        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy年MM月dd日");  
		        String dateString = formatter2.format(strtodate);  
		        return dateString;  
		} 

	public final class ViewHolder {
		public TextView tv_content;
		public TextView tv_integral;
		public TextView tv_state;
	}
}
