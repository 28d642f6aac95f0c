/*
 * Shows a paged, pull-to-refresh list of taste-trial offers and lets a logged-in user apply for
 * one. init wires the list, its adapter and the refresh listener, then requestData fetches page 1.
 * Each reply is parsed into TastesBean and appended through setTastesData, while empty or failed
 * replies go through myToast, which steps page_num back. Tapping a row opens GoodInfoActivity for
 * that row's referenceid, while the row's apply button checks AppInfo.LOGIN_INFO and leads to
 * LoginActivity, to the no-address dialog or to TasteOrderActivity. applications is shared by
 * reference with MyAdapter, so changes to it need notifyDataSetChanged.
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
import com.garteno.sdgb.entity.TastesBean;
import com.garteno.sdgb.utils.HtmlUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@InjectLayer(R.layout.ac_taste_applications)
public class TasteApplicationsActivity extends BaseActivity {

	@InjectAll
	Views v;

	private ProgressDialog proDialog; // 提示Dialog

	private ListView myListView; // PullToRefreshListView内部的ListView
	private MyAdapter adapter; // 试吃申请列表适配器

	/**
	 * requestData sends this value and adds 1; myToast subtracts 1 after an empty or failed reply.
	 * Example: page 3 fails, page_num goes 3 → 4 → 3, so the next pull-up asks for page 3 again.
	 */
	private int page_num = 1; // 请求服务器返回指定页数的记录
	/**
	 * Set true just before each request. The callback handles a KEY_TASTES response only while the
	 * flag is set, and it clears the flag first, so each request's response is handled at most
	 * once. getIsContinue reports this flag.
	 */
	private boolean infoRequestFlag; // 请求控制每次只请求一次，完成后在callBack方法中设置为false
	/**
	 * The same list object the adapter holds as items; the row button reads it by position as
	 * well.
	 */
	private ArrayList<TastesBean.TasteBean> applications;
	/**
	 * Built on first use by NoMailIdDialog and reused on later calls.
	 */
	private NoTitleDialog dialog;

	@InjectInit
	private void init() {
		proDialog = new ProgressDialog(this);
		v.tv_title.setText("试吃申请");
		v.rl_back.setVisibility(View.VISIBLE);

		// 获取可刷新的ListView
		myListView = v.lv_taste_applications.getRefreshableView();
		// 设置PullToRefreshListView的刷新监听器
		v.lv_taste_applications
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新操作
						applications.clear();
						adapter.notifyDataSetChanged();
						// Reset after clearing so that requestData sends page 1.
						page_num = 1;
						requestData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						requestData(); // 请求加载下一页
					}
				});

		// Created only if still null, and before the adapter, which keeps a reference to it.
		if (applications == null) {
			applications = new ArrayList<TastesBean.TasteBean>();
		}

		/**
		 * 给ListView设置适配器
		 * */
		adapter = new MyAdapter(this, R.layout.adapter_applications,
				applications);
		myListView.setAdapter(adapter);

		/**
		 * ListView的Item的点击事件
		 * */
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				/**
				 * 列表的头部布局占用了1个位置，因此实际的位置为position-1
				 */
				position = position - 1;
				// The detail screen gets the row's referenceid, whereas the apply button passes
				// the row's own id.
				String goodId = applications.get(position).getReferenceid();
				Intent intent = new Intent();
				intent.putExtra("id", goodId);
				intent.setClass(TasteApplicationsActivity.this,
						GoodInfoActivity.class);
				startActivity(intent);
			}

		});

		// Runs last, so the adapter and listeners are ready when the first reply arrives.
		requestData();
	}

	/**
	 * Target of the InjectBinder click binding on rl_back; the back button finishes the activity
	 * and other ids are ignored.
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
		// Advanced before the reply arrives; empty or failed replies undo this in myToast.
		page_num++;

		InternetConfig config_info = new InternetConfig();
		// callBack switches on status.getKey() and acts only on this key.
		config_info.setKey(AppInfo.KEY_TASTES); // 根据Internet的Key，取得返回的数据
		config_info.setTimeout(1000 * 10);
		config_info.setTime(1);

		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getForetasteList.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_TASTES:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								// 解析数据
								if (status.getContentAsString() != null) {
									System.out.println(status
											.getContentAsString());
									// json字符传反射为bean,json的key到bean字段的映射
									Gson gson = new Gson();
									TastesBean bean;
									try {
										bean = gson.fromJson(
												status.getContentAsString(),
												new TypeToken<TastesBean>() {
												}.getType());
									} catch (JsonSyntaxException e) {
										// Not JSON (an error page): a failed answer, as a timeout is.
										myToast("连接超时");
										proDialog.dismiss();
										// Leaves the switch and skips the dismiss below; myToast
										// still steps page_num back and ends the refresh.
										break;
									}
									// Only a non-empty foretaste_array is appended; a null bean, a
									// missing array or an empty one counts as the end of the data
									// and also steps page_num back through myToast.
									if (bean != null
											&& bean.getForetaste_array() != null
											&& bean.getForetaste_array().size() > 0) {
										setTastesData(bean);
									} else {
										myToast("没有更多的试吃活动了");
									}
								} else {
									// A reply without a body is reported as a timeout.
									myToast("连接超时");
								}
								// Runs for every handled response (a body that is not JSON closes it
								// above), so the blocking dialog from showProDialog gets closed.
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
	 * 设置试吃申请列表的数据
	 * */
	public void setTastesData(TastesBean bean) {
		// Appends, so pages accumulate until a pull-down clears the list.
		applications.addAll(bean.getForetaste_array());
		adapter.notifyDataSetChanged();
		v.lv_taste_applications.onRefreshComplete(); // 结束刷新
	}

	/***
	 * 没有默认收货地址对话框
	 * */
	private void NoMailIdDialog() {
		if (dialog == null) {
			dialog = new NoTitleDialog(this, R.style.NoTitleDialog,
					R.layout.dialog_no_title);
			// Not cancelable, so the user must pick one of the two buttons.
			dialog.setCancelable(false);
		}
		dialog.show();
		// The listeners are set again on each call, replacing the ones left on the reused dialog's
		// views.
		View dialogView = dialog.getView();
		((TextView) dialogView.findViewById(R.id.tv_content))
				.setText("您还没有[默认]收获地址，是否添加？");
		((TextView) dialogView.findViewById(R.id.tv_ok))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes the dialog before opening the address screen, so it is not still
						// showing on return.
						dialog.dismiss();
						startActivity(new Intent(TasteApplicationsActivity.this,
								MyAddrActivity.class));
					}
				});
		((TextView) dialogView.findViewById(R.id.tv_cancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 跳转到试吃订单界面
	 * */
	private void toTasteOrder(String tasteId, String specialprice) {
		// Called from the row's apply button once a login id and a default address are present.
		Intent intent = new Intent();
		intent.putExtra("tasteId", tasteId);
		intent.putExtra("specialprice", specialprice);
		intent.setClass(this, TasteOrderActivity.class);
		startActivity(intent);
	}

	/***
	 * Toast只能显示在UI线程
	 * */
	private void myToast(final String message) {
		// Every failure and empty-result path goes through here, so the page_num rollback and the
		// end of the refresh run on the UI thread with the toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppInfo.toast.show(message, 500);
				page_num -= 1;
				v.lv_taste_applications.onRefreshComplete(); // 结束刷新
			}
		});
	}

	/***
	 * "请稍后"Dialog
	 * */
	private void showProDialog() {
		// Not cancelable, so only the callback closes it.
		proDialog.setMessage("请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}

	public class MyAdapter extends BaseAdapter {
		int id_row_layout;
		LayoutInflater mInflater;
		ArrayList<TastesBean.TasteBean> items;

		public MyAdapter(Context context, int id_row_layout,
				ArrayList<TastesBean.TasteBean> items) {
			this.id_row_layout = id_row_layout;
			this.mInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list; init passes a list that is created if missing.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks use the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parentView) {
			ViewHolder holder;
			// Only a newly inflated row looks up its child views; a recycled row reuses the holder
			// stored as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(id_row_layout, null);

				holder.iv_taste_pic = (ImageView) convertView
						.findViewById(R.id.iv_taste_pic);
				holder.tv_taste_title = (TextView) convertView
						.findViewById(R.id.tv_taste_title);
				holder.tv_taste_content = (TextView) convertView
						.findViewById(R.id.tv_taste_content);
				holder.btn_apply = (TextView) convertView
						.findViewById(R.id.btn_apply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 展示图片
			if (items.get(position).getUrl() != null
					&& items.get(position).getUrl().size() > 0) {
				// Only the first entry of the URL list is used, its "url" value appended to the
				// server address.
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + items.get(position).getUrl().get(0).get("url"),holder.iv_taste_pic,AppInfo.displayOption1_1);
			} else {
				// Rows without a URL still go through the loader with the same display option.
				AppInfo.imageLoader.displayImage("",holder.iv_taste_pic,AppInfo.displayOption1_1);
			}
			// 标题
			holder.tv_taste_title.setText(items.get(position)
					.getReferencename());
			// 内容
			String content = HtmlUtil.getTextFromHtml(items.get(position)
					.getDescription());
			holder.tv_taste_content.setText(content);

			// A type equal to "3" gets the first label and any other type the second.
			String applyLabel = StringUtils
					.isEquals("3", items.get(position).getType()) ? "自由试吃"
					: "免费试吃";
			holder.btn_apply.setText(applyLabel);
			// A new listener is set on each bind, so a recycled row's button acts on the position
			// it now shows.
			holder.btn_apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without LOGIN_INFO or its "id" entry, the user is sent to LoginActivity
					// instead.
					if (AppInfo.LOGIN_INFO != null
							&& AppInfo.LOGIN_INFO.get("id") != null) {
						// An order also needs a non-empty "mailid"; without one, NoMailIdDialog
						// offers to add an address.
						if (AppInfo.LOGIN_INFO != null
								&& AppInfo.LOGIN_INFO.get("mailid") != null
								&& !StringUtils.isEquals("",
										AppInfo.LOGIN_INFO.get("mailid"))) {
							// Reads the row from applications, the same list as items, passing its
							// id and specialprice.
							toTasteOrder(applications.get(position).getId(),
									applications.get(position)
											.getSpecialprice());
						} else {
							NoMailIdDialog();
						}
					} else {
						startActivity(new Intent(TasteApplicationsActivity.this,
								LoginActivity.class));
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv_taste_pic; // 试吃活动的展示图
			TextView tv_taste_title; // 试吃活动的标题
			TextView tv_taste_content; // 试吃活动的简介
			TextView btn_apply; // 申请试吃
		}
	}

	/**
	 * Fields filled by InjectAll into v; clicks on rl_back are routed to click(View).
	 */
	class Views {

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		RelativeLayout rl_back;

		TextView tv_title;

		PullToRefreshListView lv_taste_applications; // 试吃商品列表
	}

}
