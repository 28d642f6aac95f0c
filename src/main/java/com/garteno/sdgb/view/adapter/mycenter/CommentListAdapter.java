/*
 * Binds each CommentBean of mList, which MyBaseAdapter holds, to a row whose views are found once
 * and kept in a ViewHolder tag.
 */
package com.garteno.sdgb.view.adapter.mycenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteno.sdgb.entity.center.CommentBean;
import com.garteno.sdgb.utils.chooseimages.adapter.MyBaseAdapter;
import com.garteno.shenghuo.R;

import java.util.ArrayList;

/**
 * Comment rows of a goods: user, date, score as selected stars out of five, text. Reads the list
 * the caller keeps and changes.
 */
public class CommentListAdapter extends MyBaseAdapter<CommentBean> {

	public CommentListAdapter(Context mContext, ArrayList<CommentBean> items) {
		super(mContext, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its views and stores them in the tag; a recycled row takes them back
		// from the tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_good_evaluation, null);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.eval_date = (TextView) convertView.findViewById(R.id.eval_date);
			holder.ll_stars = (LinearLayout) convertView.findViewById(R.id.ll_stars);
			holder.eval_content = (TextView) convertView.findViewById(R.id.eval_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentBean bean = mList.get(position);
		holder.user_name.setText(bean.getUsername());
		holder.eval_date.setText(bean.getCreatetime());
		// Star i is selected when i is below the score. A score of 3 selects children 0 to 2 and
		// clears 3 and 4; a score of 0 clears all five, and a score above 5 selects all five.
		// ll_stars must hold at least five children.
		for (int i = 0; i < 5; i++) {
			holder.ll_stars.getChildAt(i).setSelected(i < bean.getScore());
		}
		holder.eval_content.setText(bean.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView user_name;
		TextView eval_date;
		LinearLayout ll_stars;
		TextView eval_content;
	}
}
