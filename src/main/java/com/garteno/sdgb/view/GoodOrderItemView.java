/*
 * Builds one goods-order row in code. The constructor stores a requested image size, inflates
 * adapter_good_order, applies the size to the picture, and caches the row's text views plus the
 * invoice and goods sub-areas. Callers fill the row through the getters. The setters only replace
 * the cached field and never touch the inflated view tree.
 */
package com.garteno.sdgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.shenghuo.R;

public class GoodOrderItemView extends RelativeLayout{
	private RelativeLayout rl;
	private ImageView iv_offer_pic;
	private TextView tv_offer_title,tv_count,
	tv_count_price,tv_order_state,tv_taste_code,tv_create_time,
	tv_invoice,tv_invoice_info;
	private RelativeLayout rl_invoice,rl_good_area;
	/**
	 * Requested image width and height in pixels; both stay 0 unless the constructor sets them.
	 */
	int width = 0;
	int height = 0;
	
	public GoodOrderItemView(Context context,int width,int height) {
		super(context);
		// Both sizes must be stored before initView runs, because initView copies them into the
		// image's layout params; reversing the order would size the image 0 by 0.
		this.width = width;
		this.height = height;
		initView(context);
	};
	
	@SuppressLint("InflateParams")
	private void initView(Context c) {
		
		// Inflated with no parent, so the root's XML layout_* attributes are dropped; the explicit
		// MATCH_PARENT by WRAP_CONTENT params replace them before the row is added.
		rl = (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.adapter_good_order, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(lp);
		addView(rl);
		
		// If the layout lacks this id, findViewById returns null, the cast still passes, and the
		// next line throws when it reads the layout params.
		iv_offer_pic = (ImageView) rl.findViewById(R.id.iv_offer_pic);
		// The size is written straight into the existing params without requestLayout. This works
		// because the row has not been measured yet; a later size change would need a new layout
		// pass.
		iv_offer_pic.getLayoutParams().height = height;
		iv_offer_pic.getLayoutParams().width = width;
		tv_offer_title = (TextView) rl.findViewById(R.id.tv_offer_title);
		tv_count = (TextView) rl.findViewById(R.id.tv_count);
		tv_count_price = (TextView) rl.findViewById(R.id.tv_count_price);
		tv_order_state = (TextView) rl.findViewById(R.id.tv_order_state);
		tv_taste_code = (TextView) rl.findViewById(R.id.tv_taste_code);
		tv_create_time = (TextView) rl.findViewById(R.id.tv_create_time);
		tv_invoice = (TextView) rl.findViewById(R.id.tv_invoice);
		tv_invoice_info = (TextView) rl.findViewById(R.id.tv_invoice_info);
		rl_invoice = (RelativeLayout) rl.findViewById(R.id.rl_invoice);
		rl_good_area = (RelativeLayout) rl.findViewById(R.id.rl_good_area);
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

	public TextView getTv_count() {
		return tv_count;
	}

	public void setTv_count(TextView tv_count) {
		this.tv_count = tv_count;
	}

	public TextView getTv_count_price() {
		return tv_count_price;
	}

	public void setTv_count_price(TextView tv_count_price) {
		this.tv_count_price = tv_count_price;
	}

	public TextView getTv_order_state() {
		return tv_order_state;
	}

	public void setTv_order_state(TextView tv_order_state) {
		this.tv_order_state = tv_order_state;
	}

	public TextView getTv_taste_code() {
		return tv_taste_code;
	}

	public void setTv_taste_code(TextView tv_taste_code) {
		this.tv_taste_code = tv_taste_code;
	}

	public TextView getTv_create_time() {
		return tv_create_time;
	}

	public void setTv_create_time(TextView tv_create_time) {
		this.tv_create_time = tv_create_time;
	}

	public TextView getTv_invoice() {
		return tv_invoice;
	}

	public void setTv_invoice(TextView tv_invoice) {
		this.tv_invoice = tv_invoice;
	}

	public TextView getTv_invoice_info() {
		return tv_invoice_info;
	}

	public void setTv_invoice_info(TextView tv_invoice_info) {
		this.tv_invoice_info = tv_invoice_info;
	}

	public RelativeLayout getRl_invoice() {
		return rl_invoice;
	}

	public void setRl_invoice(RelativeLayout rl_invoice) {
		this.rl_invoice = rl_invoice;
	}

	public RelativeLayout getRl_good_area() {
		return rl_good_area;
	}

	public void setRl_good_area(RelativeLayout rl_good_area) {
		this.rl_good_area = rl_good_area;
	}

}
