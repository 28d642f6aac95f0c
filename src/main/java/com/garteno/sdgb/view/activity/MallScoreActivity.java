/*
 * Shows a paged, searchable list of goods that can be redeemed with points, and opens a detail
 * screen for a tapped item. Pull-down and the search button both go through refreshData, which
 * empties shop_array and resets page_num before calling requestData; pull-up calls requestData
 * directly to get the next page. requestData posts page_num, plus the search name if there is one,
 * and increments page_num right away. The callback parses the JSON into ScoreGoodsBean, appends
 * its goods to shop_array (which MyAdapter reads directly) and refreshes the list. myToast reports
 * empty or failed responses and steps page_num back, so the same page is asked for again.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.entity.ScoreGoodsBean;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pulltorefresh.ILoadingLayout;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

//积分商城
@InjectLayer(R.layout.ac_mall_score)
public class MallScoreActivity extends BaseActivity{
	@InjectAll
	Views v;
	/**
	 * Holds the last parsed response and is replaced on every handled callback.
	 */
	private ScoreGoodsBean beans;
	private ListView myListView;
	private MyAdapter adapter;
	/**
	 * MyAdapter holds this same list instance, so adding to it or clearing it changes the rows
	 * once notifyDataSetChanged runs.
	 */
	private ArrayList<ScoreGoodsBean.GoodBean> shop_array;
	private ProgressDialog proDialog;
	/**
	 * Next page to request, starting at 1; requestData increments it when it builds a request, and
	 * myToast decrements it.
	 */
	private int page_num=1;
	/**
	 * Current search text; while it is empty, no name filter is sent.
	 */
	private String pro_name="";
	/**
	 * Set when a request starts and cleared when its response is handled, so each response is
	 * processed only once; getIsContinue returns it.
	 */
	private boolean infoRequestFlag ;

	@InjectInit
	public void init() {
		proDialog = new ProgressDialog(this);
		// The inner ListView gets the adapter and the item clicks, while the wrapper handles the
		// pull gestures.
		myListView = v.lv_mall.getRefreshableView();
		v.lv_mall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				refreshData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				addData();

			}
		});
		// Sets the labels for the pull-down header (start) here, and for the pull-up footer (end)
		// below.
		ILoadingLayout startLabels = v.lv_mall
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");         
		ILoadingLayout endLabels = v.lv_mall.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
		
		// Created once here, so the adapter and every later request share one list instance.
		if (shop_array == null) {
			shop_array = new ArrayList<ScoreGoodsBean.GoodBean>();
		}
		adapter = new MyAdapter(this,
				R.layout.adapter_mall_score, shop_array);
		myListView.setAdapter(adapter);
		myListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent();
				// The clicked position is reduced by one before indexing shop_array, so position 1
				// opens the first item; its id goes to ScoreInfoActivity as the id extra.
				intent.putExtra("id", shop_array.get(position-1).getId());
				intent.setClass(MallScoreActivity.this, ScoreInfoActivity.class);
				startActivity(intent);
			}
		});
      
		
		// Loads the first page as soon as the screen is set up.
		refreshData();
	}
   //下拉刷新
	private void refreshData() {
		
		// Resets the list and page first, so the response is appended to an empty list, starting
		// from page 1.
		shop_array.clear();
		page_num=1;
		requestData();
	}
   //上拉加载更多
	private void addData() {
		
		requestData();
	}
   
	private void requestData() {
		// The dialog cannot be cancelled and is dismissed only inside the handled callback.
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page_num", page_num+"");
		if(!StringUtils.isEmpty(pro_name)){
			params.put("name", pro_name);
		}
		// Incremented before the response arrives: with page_num at 1, the request sends
		// page_num=1 and leaves the field at 2, ready for the next pull-up.
		page_num++;
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_MALL_SCORE);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getCreditList.do", params,
				config_info, new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {

						case AppInfo.KEY_MALL_SCORE:
							//getCreditList
							if (infoRequestFlag) {
								infoRequestFlag = false;
								// A null body is reported as a timeout; in both branches the
								// dialog is dismissed below.
								if (status.getContentAsString() != null) {
									System.out.println(status.getContentAsString());
									Gson gson=new Gson();
									beans = gson.fromJson(status.getContentAsString(),new TypeToken<ScoreGoodsBean>(){}.getType());
									// New goods are appended, so the pages pile up in the order
									// their responses arrive.
									if (beans.getCredit_array() != null) {
										shop_array.addAll(beans.getCredit_array());
									}
									setGoodsData();
									//判断是否有更多的商品
									if(beans.getCredit_array()==null||beans.getCredit_array().size()<=0){
										myToast("没有更多的商品了");
									}
								} else {
									myToast("连接超时");
								}
								if (proDialog != null && proDialog.isShowing())
									proDialog.dismiss();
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
    
	/**
	 * Redraws the rows from shop_array and ends the pull animation.
	 */
	private void setGoodsData() {
	   
	   adapter.notifyDataSetChanged();
	   v.lv_mall.onRefreshComplete();
	}
	
	/**
	 * Reads rows straight from the list passed to its constructor; getItemId always returns 0, so
	 * row ids carry no meaning.
	 */
	public class MyAdapter extends BaseAdapter {
		int id_row_layout;
		ArrayList<ScoreGoodsBean.GoodBean> items;
		LayoutInflater mInflater;

		public MyAdapter(Context context, int id_row_layout,
				ArrayList<ScoreGoodsBean.GoodBean> items2) {
			super();
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			items = items2;
		}

		class ViewHolder {
			ImageView iv_good_pic;
			TextView tv_good_title;
			TextView tv_taste_content;
			TextView tv_good_score;
			TextView tv_people_count;
			
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;

		}

		@Override
		public Object getItem(int arg0) {

			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is given, and caches its child views in a
			// ViewHolder stored as the view's tag; recycled rows take the holder back from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(id_row_layout, null);
				holder.iv_good_pic = (ImageView) convertView
						.findViewById(R.id.iv_good_pic);
				holder.tv_good_title = (TextView) convertView
						.findViewById(R.id.tv_good_title);
				holder.tv_taste_content = (TextView) convertView
						.findViewById(R.id.tv_taste_content);
				holder.tv_good_score = (TextView) convertView
						.findViewById(R.id.tv_good_score);
				holder.tv_people_count = (TextView) convertView
						.findViewById(R.id.tv_people_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The picture is the first entry of the url list, read under the key url and prefixed
			// with the server address; when that list is null or empty, no image load starts for
			// this row.
			if(items.get(position).getUrl() != null && items.get(position).getUrl().size() > 0){
				
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url+ items.get(position).getUrl().get(0).get("url"),holder.iv_good_pic,AppInfo.displayOption1_1);
			}
			
			holder.tv_good_title.setText(items.get(position).getName());
			holder.tv_taste_content.setText(HtmlUtil.getTextFromHtml(items.get(position).getDescription()));
			holder.tv_good_score.setText(items.get(position).getCredits());
			holder.tv_people_count.setText(items.get(position).getExchange_count());
			return convertView;
		}
	}
	class Views {

		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		@InjectBinder(listeners = OnClick.class, method = "click")
		TextView tv_search;
		PullToRefreshListView lv_mall;
		EditText et_search;
	}

	public void click(View v) {

		switch (v.getId()) {
		case R.id.rl_back:
			Handler_Ui.hideSoftKeyboard(this.v.et_search);
			finish();
			break;
		case R.id.tv_search:
			// The search text replaces pro_name, and the list restarts from page 1 with an emptied
			// list.
			pro_name = this.v.et_search.getText().toString();
			refreshData();
			break;
		}
	}
	/**
	 * Posts to the UI thread, so the network callback can call it; besides showing the toast, it
	 * decrements page_num and ends the pull animation.
	 */
	private void myToast(final String msg){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AppInfo.toast.show(msg, 500);
				page_num--;
				v.lv_mall.onRefreshComplete();
			}
		});
	}
	private void showProDialog() {

		proDialog.setMessage("请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}

	@Override
	public void onDestroy() {
		// Hides the search field's keyboard both here and when the screen is paused.
		Handler_Ui.hideSoftKeyboard(this.v.et_search);
		super.onDestroy();

	}
	@Override
	protected void onPause (){
		Handler_Ui.hideSoftKeyboard(this.v.et_search);
		super.onPause();
	}
	
}
