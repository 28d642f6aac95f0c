/*
 * Add-to-cart screen. init reads the goods id, title, HTML description, image path and unit price
 * from the starting Intent and shows a quantity of 1. The minus and plus controls change the
 * shared count field and redraw both count labels and the total cost. Submitting posts the goods
 * id, count and user id with the session cookie. When the response code is "0", it opens the cart
 * screen and closes this one.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@InjectLayer(R.layout.ac_add_car)
public class AddCarActivity extends BaseActivity {
	@InjectAll
	Views v;
	
	private String goodId;//商品id		
	/**
	 * Quantity shared by the buttons and the request; click keeps it at 1 or more.
	 */
	private int count = 1;

	private boolean infoRequestFlag;//网络请求标志
	private ProgressDialog proDialog;
	/**
	 * Unit price, parsed once in init; every displayed total is price times count.
	 */
	private float price;
	
	@InjectInit
	private void init() {
		Intent intent = getIntent();
		goodId = intent.getStringExtra("id");
		
		proDialog = new ProgressDialog(this);
		v.tv_title.setText("加入购物车");
		v.rl_back.setVisibility(View.VISIBLE);
		
		// The image is requested only when an img path was passed; the path is appended to
		// server_url to form the full address.
		if(intent.getStringExtra("img") != null)
			AppInfo.imageLoader.displayImage(AppInfo.URL.server_url 
					+ intent.getStringExtra("img"), v.iv_good_pic,
					AppInfo.displayOption1_1);
		
		v.tv_good_title.setText(intent.getStringExtra("title"));
		v.tv_good_content.setText(HtmlUtil.getTextFromHtml(intent.getStringExtra("content")));
		
		// The price extra must be a numeric string, because Float.parseFloat throws on null or
		// non-numeric text, ending init.
		price = Float.parseFloat(intent.getStringExtra("price"));
		// Example: price 12.5 and count 3 give the float 37.5, whose string is passed to
		// StringUtils.compute2DecimalPlaces for display.
		v.tv_cost.setText(StringUtils.compute2DecimalPlaces(String.valueOf(price * count)));
		v.tv_count.setText(count + "");
		v.tv_count2.setText(count + "");
	}
	
	public void click(View view) {
		switch (view.getId()) {
		case R.id.rl_1:
			finish();
			break;
		case R.id.ll_minus:
			// Minus does nothing at 1, so the quantity never drops below one; plus has no upper
			// limit.
			if(count > 1){
				count--;
				v.tv_count.setText(count + "");
				v.tv_count2.setText(count + "");
				v.tv_cost.setText(StringUtils.compute2DecimalPlaces(String.valueOf(price * count)));
			}
			break;
		case R.id.ll_plus:
			count++;
			v.tv_count.setText(count + "");
			v.tv_count2.setText(count + "");
			v.tv_cost.setText(StringUtils.compute2DecimalPlaces(String.valueOf(price * count)));
			break;
		case R.id.btn_submit:
			requestSubmit();
			break;
		case R.id.rl_back:
			finish();
			break;

		default:break;
		}
	}

	class Views {
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_1, rl_back;
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		LinearLayout ll_plus, ll_minus;
		@InjectBinder(listeners = { OnClick.class }, method = "click")
		Button btn_submit;
		
		TextView tv_good_title, tv_good_content, 
		tv_cost, tv_count, tv_count2, tv_title;
		ImageView iv_good_pic;
	}


	/**
	 * 加入购物车
	 */
	private void requestSubmit(){
		// Without a logged-in user id, the screen opens login and finishes itself, so the chosen
		// quantity is not kept.
		if(AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null){
			startActivity(new Intent(AddCarActivity.this, LoginActivity.class));
			finish();
			return;
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("shopid", goodId);//商品ID
		params.put("num", count + "");//商品数量
		params.put("userid",AppInfo.LOGIN_INFO.get("id"));//用户ID

		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_ADD_CAR);
		config_info.setTimeout(10000);// 设置超时
		config_info.setTime(1);
		if(AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null){
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		// Raised just before the call; the first KEY_ADD_CAR callback clears it, so later
		// callbacks for that key are ignored.
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/addShopcart.do", params, config_info, new AjaxTimeCallBack() {
			
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()) {
				case AppInfo.KEY_ADD_CAR:
					if(infoRequestFlag){
						infoRequestFlag = false;
						if(status.getContentAsString() != null){
							System.out.println(status.getContentAsString());
							Gson gson = new Gson();
							Map<String,String> map;
							try {
								map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String, String>>(){}.getType());
							} catch (JsonSyntaxException e) {
								map = null;
							}
							
							// Only a code of "0" counts as success, and it replaces this screen
							// with the shopping cart. A body that gives no map shows the fallback
							// toast, and any other code shows the server's message through
							// myToast.
							if(map != null && map.get("code") != null && StringUtils.isEquals("0", map.get("code"))){
								startActivity(new Intent(AddCarActivity.this, 
										ShoppingCarActivity.class));
								finish();
							} else if(map == null) AppInfo.toast.show("连接超时", 500);
							else AppInfo.toast.myToast(map.get("message"), 500);
						} else {
							AppInfo.toast.show("连接超时", 500);
						}
						if(proDialog != null && proDialog.isShowing()) proDialog.dismiss();
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public boolean getIsContinue() {
				return infoRequestFlag;
			}
		});
	}
}
