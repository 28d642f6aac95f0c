/*
 * Shows a paged, pull-to-refresh list of special offers from the server and opens
 * OfferInfoActivity for a tapped offer. init builds the list and its adapter, wires pull-down
 * (clear the list and restart at page 1) and pull-up (fetch the next page), then calls requestData
 * for the first page. requestData posts page_num, advances it and marks the request pending in
 * infoRequestFlag. The callback parses the JSON reply into OffersBean and either appends the
 * offers through setOffersData or reports failure through myToast, which steps page_num back.
 * mOffers is shared by reference with the adapter, so every change to it needs
 * notifyDataSetChanged.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.garteno.sdgb.entity.OffersBean;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pulltorefresh.ILoadingLayout;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/***
 * 优惠活动界面
 * */
@InjectLayer(R.layout.ac_special_offers)
public class SpecialOffersActivity extends BaseActivity {

	@InjectAll
	Views v;

	private ProgressDialog proDialog; // 提示Dialog

	private PullToRefreshListView lv_special_offers;
	
	private ListView myListView;
	private MyAdapter adapter; // 优惠活动列表适配器
	

	/**
	 * requestData sends this value and then adds 1; myToast subtracts 1 after an empty or failed
	 * reply, so the next pull-up asks for the same page again. Example: page 2 comes back empty,
	 * so page_num goes 2 → 3 → 2.
	 */
	private int page_num = 1;	// 请求服务器返回指定页数的记录
	/**
	 * Set true just before each request. The callback handles a KEY_OFFERS response only while the
	 * flag is set, and it clears the flag first, so each request's response is handled at most
	 * once. getIsContinue reports this flag.
	 */
	private boolean infoRequestFlag ; // 请求控制每次只请求一次，完成后在callBack方法中设置为false
	/**
	 * The same list object is handed to MyAdapter as items, so it is filled and cleared here and
	 * the adapter only shows the change after notifyDataSetChanged.
	 */
	private ArrayList<OffersBean.Offer> mOffers;

	@InjectInit
	private void init() {
		proDialog = new ProgressDialog(this);
		v.tv_title.setText("优惠活动");
		v.rl_back.setVisibility(View.VISIBLE);
		
		
		lv_special_offers = (PullToRefreshListView) findViewById(R.id.lv_special_offers);
		myListView = lv_special_offers.getRefreshableView();
		// The listener uses mOffers and adapter, which are only assigned further down in init, so
		// it relies on no pull arriving before init has finished.
		lv_special_offers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing and notifying first empties the list on screen, and resetting page_num
				// makes requestData ask for page 1 again.
				mOffers.clear();
				adapter.notifyDataSetChanged();
				page_num = 1;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page_num already points past the last page fetched, so it is sent unchanged.
				requestData();
			}
		});
		
		// This proxy gets the labels for the pull-down header; the proxy below gets the labels for
		// the pull-up footer.
		ILoadingLayout startLabels = lv_special_offers.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = lv_special_offers.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
		
		
		// Created only if still null, and before the adapter, which keeps a reference to this
		// list.
		if (mOffers == null) {
			mOffers = new ArrayList<OffersBean.Offer>();
		}
		//给ListView设置适配器
		adapter = new MyAdapter(this, R.layout.adapter_special_offers, mOffers);
		myListView.setAdapter(adapter);
		
		//ListView的Item的点击事件
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				/**
				 * 列表的头部布局占用了1个位置，因此实际的位置为position-1
				 */
				position -= 1;
				// Example: tapping the first offer gives position 1, which becomes index 0 of
				// mOffers.
				Intent intent = new Intent();
				intent.putExtra("id", mOffers.get(position).getId());
				System.out.println("position : " + position);
				System.out.println("id : " + mOffers.get(position).getId());
				intent.setClass(SpecialOffersActivity.this, OfferInfoActivity.class);
				startActivity(intent);
			}
			
		});
		
		// Runs last, so the adapter and the listeners are in place when the first page's reply
		// arrives.
		requestData();
	}
	
	/**
	 * Target of the InjectBinder click binding on rl_back in Views; the back button finishes the
	 * activity and any other id is ignored.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}

	/***
	 * 请求数据
	 * */
	private void requestData() {
		// 显示"请稍后"dialog
		showProDialog();

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(); // 服务器所需参数
		params.put("page_num", "" + page_num);
		System.out.println("page_num : " + page_num);
		// Incremented as soon as the page is sent, before any reply; failed or empty replies undo
		// this in myToast.
		page_num++;

		InternetConfig config_info = new InternetConfig();
		// callBack switches on status.getKey() and acts only on this key.
		config_info.setKey(AppInfo.KEY_OFFERS); // 根据Internet的Key，取得返回的数据
		config_info.setTimeout(1000 * 10);
		config_info.setTime(1);

		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/onsaleList.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_OFFERS:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								// 解析数据
								if (status.getContentAsString() != null) {
									System.out.println(status
											.getContentAsString());
									// json字符传反射为bean,json的key到bean字段的映射
									Gson gson = new Gson();
									OffersBean bean;
									try {
										bean = gson.fromJson(
												status.getContentAsString(),
												new TypeToken<OffersBean>() {
												}.getType());
									} catch (JsonSyntaxException e) {
										// Not JSON (an error page): a failed answer, as a timeout is.
										myToast("连接超时");
										proDialog.dismiss();
										// Leaves the switch and skips the dismiss below; myToast
										// still steps page_num back and ends the refresh.
										break;
									}
									// Only a reply with at least one offer is appended; a null
									// bean, a missing list or an empty list counts as the end of
									// the data, and myToast then also steps page_num back.
									if (bean != null && bean.getOffers() != null &&bean.getOffers().size() >0) {
										setOffersData(bean);
									} else {
										myToast("没有更多的优惠活动了");
									}
								} else {
									// A reply without a body is reported the same way as a
									// timeout.
									myToast("连接超时");
								}
								// Runs for every handled response, success or not (a body that is not
								// JSON closes it above), so the blocking dialog opened by showProDialog
								// gets closed.
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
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
	 * 设置优惠活动列表的数据
	 * */
	public void setOffersData(OffersBean bean) {
		// Appends rather than replaces, so pages accumulate until a pull-down clears the list.
		mOffers.addAll(bean.getOffers());
		adapter.notifyDataSetChanged();
		lv_special_offers.onRefreshComplete(); // 结束刷新
	}
	
	
	/***
	 * Toast只能显示在UI线程
	 * */
	private void myToast(final String message) {
		// Every failure and empty-result path goes through here, so the page_num rollback and the
		// end of the refresh run on the UI thread together with the toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppInfo.toast.show(message, 500);
				page_num -= 1;
				lv_special_offers.onRefreshComplete(); // 结束刷新
			}
		});
	}
	
	
	
	/***
	 * "请稍后"Dialog
	 * */
	private void showProDialog() {
		// Not cancelable, so only the callback or onDestroy closes it.
		proDialog.setMessage("请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard through the title view before the activity is torn down; a pending
		// answer is no longer handled and its dialog closes with the screen.
		Handler_Ui.hideSoftKeyboard(v.tv_title);
		infoRequestFlag = false;
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/***
	 * 优惠活动列表适配器
	 * */
	public class MyAdapter extends BaseAdapter {
		int id_row_layout;
		LayoutInflater mInflater;
		ArrayList<OffersBean.Offer> items;
		
		/**
		 * Keeps the caller's list itself, so changes the activity makes to mOffers show after
		 * notifyDataSetChanged.
		 */
		public MyAdapter(Context context,int id_row_layout,ArrayList<OffersBean.Offer> mOffers) {
			this.id_row_layout=id_row_layout;
			mInflater=LayoutInflater.from(context);
			this.items=mOffers;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			// Only a newly inflated row looks up its child views; a recycled row reuses the holder
			// stored as its tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=this.mInflater.inflate(id_row_layout, null);
				
				holder.offer_photo=(ImageView)convertView.findViewById(R.id.iv_offer_pic);
				holder.offer_title=(TextView)convertView.findViewById(R.id.tv_offer_title);
				holder.offer_price=(TextView)convertView.findViewById(R.id.tv_offer_price);
				holder.offer_old_price=(TextView)convertView.findViewById(R.id.tv_offer_old_price);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// 展示图片
			if(items.get(position).getUrl() != null && items.get(position).getUrl().size()>0){
				// Only the first entry of the URL list is shown, its "url" value appended to the
				// server address.
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url+items.get(position).getUrl().get(0).get("url"),holder.offer_photo,AppInfo.displayOption4_3);
			}
			// 特价商品名称
			holder.offer_title.setText(items.get(position).getName());
			// 特价价格
			holder.offer_price.setText("¥ "+ StringUtils.compute2DecimalPlaces(items.get(position).getNowprice()));
			// 老的价格
			holder.offer_old_price.setText("¥ "+ StringUtils.compute2DecimalPlaces(items.get(position).getOlderprice()));
			// 字体中间添加删除线
			holder.offer_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			System.out.println("getView_position : " + position);
			return convertView;
		}
		
		class ViewHolder{
			ImageView offer_photo; // 特价活动图
			TextView offer_title; // 特价商品标题
			TextView offer_price; // 特价价格
			TextView offer_old_price; // 特价前的价格
		}
	}

	/**
	 * Fields filled by InjectAll into v; clicks on rl_back are routed to click(View).
	 */
	class Views {
		

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_back;

		TextView tv_title;
	}
}
