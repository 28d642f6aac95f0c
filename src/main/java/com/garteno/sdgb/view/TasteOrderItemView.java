/*
 * Builds a smaller order row from adapter_taste_order that holds only a picture and a title. The
 * constructor stores width and height, then initView inflates the layout and writes those sizes
 * into the picture's layout params.
 */
package com.garteno.sdgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.shenghuo.R;

public class TasteOrderItemView extends RelativeLayout{
	private RelativeLayout rl;
	private ImageView iv_offer_pic;
	private TextView tv_offer_title;
	int width = 0;
	int height = 0;
	
	public TasteOrderItemView(Context context,int width,int height) {
		super(context);
		// The sizes must be stored before initView, which reads them; otherwise the picture keeps
		// the default size of 0 by 0.
		this.width = width;
		this.height = height;
		initView(context);
	};
	
	@SuppressLint("InflateParams")
	private void initView(Context c) {
		
		// A null parent drops the XML root params, so explicit full-width params are set before
		// adding the row.
		rl = (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.adapter_taste_order, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(lp);
		addView(rl);
		
		iv_offer_pic = (ImageView) rl.findViewById(R.id.iv_offer_pic);
		iv_offer_pic.getLayoutParams().height = height;
		iv_offer_pic.getLayoutParams().width = width;
		tv_offer_title = (TextView) rl.findViewById(R.id.tv_offer_title);
	}

	public ImageView getIv_offer_pic() {
		return iv_offer_pic;
	}

	public void setIv_offer_pic(ImageView iv_offer_pic) {
		this.iv_offer_pic = iv_offer_pic;
	}

	public TextView getTv_offer_title() {
		return tv_offer_title;
	}

	public void setTv_offer_title(TextView tv_offer_title) {
		this.tv_offer_title = tv_offer_title;
	}

	public RelativeLayout getRl() {
		return rl;
	}

	public void setRl(RelativeLayout rl) {
		this.rl = rl;
	}
	

}
