/*
 * Turns a list of address beans into rows showing area, address, receiver name, the pcnum value
 * and phone, with edit, delete and set-default buttons that report clicks through the default
 * EventBus instead of acting on them here. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag, and stamps each button with the row position so the click handler can read it
 * later. Each click posts a CommonMsgBean whose status says which button was pressed and whose
 * message is the position as text, so a subscriber has to index into the same list that was passed
 * in.
 */
package com.garteno.sdgb.view.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.center.AddrBean;
import com.garteno.sdgb.entity.event.CommonMsgBean;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;

import java.util.ArrayList;

public class AddrListAdapter extends BaseAdapter {

	EventBus eventBus = EventBus.getDefault();
	/**
	 * The constructor replaces this empty list with the caller's list reference, so rows reflect
	 * whatever that list holds when getView runs.
	 */
	private ArrayList<AddrBean> newsList = new ArrayList<AddrBean>();
	/**
	 * Shared across getView calls; each call resets it and points it at the holder of the row
	 * being bound.
	 */
	private ViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context mContext;

	public AddrListAdapter(Context mContext, ArrayList<AddrBean> newslist) {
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
		// Returns the position itself, not the AddrBean; the bean has to be read from the list by
		// index.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children looked up once; otherwise the holder stored in the tag returns them without new
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_addr
					,null);
			holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
			holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.bt_setdefault = (TextView) convertView.findViewById(R.id.tv_setdefault);
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_area.setText(newsList.get(position).getArea());
		holder.tv_addr.setText(newsList.get(position).getAddress());
		holder.tv_name.setText(newsList.get(position).getReceivedname());
		holder.tv_num.setText(newsList.get(position).getPcnum());
		holder.tv_phone.setText(newsList.get(position).getPhone());
		// The default address needs no "set default" button
		if (AppInfo.LOGIN_INFO.get("mailid")!=null&&AppInfo.LOGIN_INFO.get("mailid").equals(newsList.get(position).getId())) {
			holder.bt_setdefault.setVisibility(View.GONE);
		} else {
			// Tag and listener are set again on every bind because a recycled row may last have
			// shown another position.
			holder.bt_setdefault.setVisibility(View.VISIBLE);
			holder.bt_setdefault.setTag(position);
			holder.bt_setdefault.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonMsgBean event = new CommonMsgBean();
					event.setStatus(4);
					// The tag is read when clicked, so a tap on the row at position 3 posts status
					// 4 with the message "3".
					event.setMsg(v.getTag()+"");
					eventBus.post(event);
				}
			});
		}
		// Edit and delete appear on every row and post status 6 and 5 respectively, each with the
		// same position-as-text message.
		holder.iv_edit.setTag(position);
		holder.iv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonMsgBean event = new CommonMsgBean();
				event.setStatus(6);
				event.setMsg(v.getTag()+"");
				eventBus.post(event);
			}
		});
		holder.iv_delete.setTag(position);
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonMsgBean event = new CommonMsgBean();
				event.setStatus(5);
				event.setMsg(v.getTag()+"");
				eventBus.post(event);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_area;
		public TextView tv_addr;
		public TextView tv_name;
		public TextView tv_num;
		public TextView tv_phone;
		public TextView bt_setdefault;
		public ImageView iv_edit;
		public ImageView iv_delete;
	}
}
