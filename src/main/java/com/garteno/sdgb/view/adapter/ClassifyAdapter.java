/*
 * Shows a fixed set of category names as centered, full-width text rows in a list, one row per
 * entry in names. The parallel types array holds one number per name, and this adapter never reads
 * it. getItem and getItemId return placeholders, null and 0, not data.
 */
package com.garteno.sdgb.view.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ClassifyAdapter extends BaseAdapter {

	public static final String TAG = "ClassifyAdapter";

	/**
	 * Matched to names by index, e.g. index 0 pairs 30 with the first name; both arrays have 18
	 * entries.
	 */
	public static int[] types = { 30, 25, 26, 15, 24, 18, 29, 20, 12, 27, 11,
			13, 17, 28, 22, 23, 14, 21 };

	public static String[] names = { "营养早餐", "饮料冲调", "休闲食品", "进口食品", "蛋糕", "熟食",
			"中外名酒", "代买香烟", "粮油调味", "生活日用", "女性护理", "面部护理", "身体护理",
			"口腔护理", "清洁/卫浴", "数码配件", "成人用品", "其他" };

	@Override
	public int getCount() {
		// The row count comes from names alone, so types must be at least as long for an index
		// taken from a row to be valid in it.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A TextView is built and styled only when no recycled row is given; a reused row keeps
		// that styling and only gets new text.
		if (convertView == null) {
			TextView textView = new TextView(parent.getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xff000000);
			textView.setTextSize(15f);
			textView.setBackgroundColor(0xffffffff);
			// Full width and 60dp tall, e.g. 120 px at density 2.0.
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math
					.round(60 * parent.getResources().getDisplayMetrics().density)));
			convertView = textView;
		}
		TextView textView = (TextView) convertView;
		textView.setText(names[position]);
		return convertView;
	}
}
