package com.garteno.sdgb.utils.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of swipe rows: a row is made once by generateView and filled by fillValues each
 * time it is shown.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** The id of the row's SwipeLayout. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		fillValues(position, v);
		return v;
	}
}
