/*
 * Adapts a string array to a list of text rows, reusing convertView and setting tv_type to the
 * item at each position.
 */
package com.garteno.sdgb.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.shenghuo.R;

/**
 * One text row per item; positions match the indexes of the array.
 */
public class SelectTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] items;

	public SelectTypeAdapter(Context context, String[] items) {
		mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array counts as no rows, so the list asks for none.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching keeps the row layout's own size
			// parameters.
			convertView = mInflater.inflate(R.layout.adapter_select_type, parent, false);
		}
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		tv_type.setText(items[position]);
		return convertView;
	}
}
