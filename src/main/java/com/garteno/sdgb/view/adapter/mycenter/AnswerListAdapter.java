/*
 * Lists question-and-answer beans, each row showing the question with its date and, only when an
 * answer exists, an answer block with the reply date. Recycled rows are reused through a
 * ViewHolder kept in the view's tag, so every bind must reset the answer block either way.
 */
package com.garteno.sdgb.view.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.center.AnswerBean;
import com.garteno.shenghuo.R;

import java.util.ArrayList;

public class AnswerListAdapter extends BaseAdapter {

	EventBus eventBus = EventBus.getDefault();
	private ArrayList<AnswerBean> newsList = new ArrayList<AnswerBean>();
	/**
	 * Shared across getView calls and reassigned to the holder of the row currently being bound.
	 */
	private ViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context mContext;

	public AnswerListAdapter(Context mContext, ArrayList<AnswerBean> newslist) {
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
		// Returns the position, not the AnswerBean.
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
			convertView = mInflater.inflate(R.layout.item_answer,
					null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.tv_time_r = (TextView) convertView
					.findViewById(R.id.tv_time_r);
			holder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Shows only the first ten characters of createtime; a shorter string makes substring
		// throw StringIndexOutOfBoundsException, and a null one throws NullPointerException.
		holder.tv_time.setText(newsList.get(position).getCreatetime().substring(0,10));
		holder.tv_question.setText("问题: "+newsList.get(position).getContent());
		// A null answer hides the block and blanks both texts, so a recycled row that showed an
		// answer earlier does not keep it; replytime is read only in the other branch.
		if (newsList.get(position).getAnswer()==null) {
			holder.ll_content.setVisibility(View.GONE);
			holder.tv_time_r.setText("");
			holder.tv_answer.setText("");
		}else {
			holder.ll_content.setVisibility(View.VISIBLE);
			// Same ten-character cut as the creation time, so replytime must also be at least ten
			// characters long.
			holder.tv_time_r.setText(newsList.get(position).getReplytime().substring(0,10));
			holder.tv_answer.setText("答案: "+newsList.get(position).getAnswer());
		}

		
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_time;
		public TextView tv_question;
		public TextView tv_time_r;
		public TextView tv_answer;
		public LinearLayout ll_content;
	}
}
