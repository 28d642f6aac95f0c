/*
 * Wraps the adapter_forum_type layout in a RelativeLayout so a forum-type row can be built in
 * code, with its text label reachable through getters. The constructor inflates the layout once
 * and caches the label; the setters only replace that cached reference.
 */
package com.garteno.sdgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.shenghuo.R;

public class ForumTypeItemView extends RelativeLayout{
	private LinearLayout rl;
	private TextView tv_pro_type;
	
	public ForumTypeItemView(Context context) {
		super(context);
		initView(context);
	};
	
	@SuppressLint("InflateParams")
	private void initView(Context c) {
		
		// Inflated without a parent, so the root's XML layout_* attributes are dropped; the params
		// set below make it full width and content height.
		rl = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.adapter_forum_type, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(lp);
		addView(rl);
		
		tv_pro_type = (TextView) rl.findViewById(R.id.tv_pro_type);
	}

	public TextView getTv_pro_type() {
		return tv_pro_type;
	}

	public void setTv_pro_type(TextView tv_pro_type) {
		this.tv_pro_type = tv_pro_type;
	}

	public LinearLayout getRl() {
		return rl;
	}

	public void setRl(LinearLayout rl) {
		this.rl = rl;
	}
}
