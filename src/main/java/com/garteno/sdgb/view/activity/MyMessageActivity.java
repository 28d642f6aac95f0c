/*
 * Shows the logged-in user's messages as a paged pull-to-refresh list. init sets up the list and
 * loads the first page. Pull-down goes through refreshData, which resets page to 1 and empties the
 * list, and pull-up asks for the next page; both end in getMessageRequest. Each request sends the
 * user id and page number, and adds the session id as a JSESSIONID cookie when one is stored. Its
 * callback parses the JSON into MessagesBean and appends the messages to mylist, which MyAdapter
 * reads directly; empty pages, server messages and timeouts are shown as toasts.
 */
package com.garteno.sdgb.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.garteno.sdgb.entity.MessagesBean;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的消息
 */
@InjectLayer(R.layout.ac_mymessage)
public class MyMessageActivity extends BaseActivity
{
	@InjectAll
	Views			v;
	MyAdapter		adapter;

	/**
	 * Next page to request; it goes up by one each time a request is built.
	 */
	private int		page	= 1;
	/**
	 * MyAdapter holds this same list instance, so appending to it or clearing it changes the rows
	 * after notifyDataSetChanged.
	 */
	ArrayList<MessagesBean.MessageBean>	mylist;
	ListView		myListView;

	/**
	 * Set when a request starts and cleared when its response is handled, so each response is
	 * processed only once; getIsContinue returns it.
	 */
	private boolean	infoRequestFlag;
	private ProgressDialog proDialog;

	@InjectInit
	private void init() {
		proDialog = new ProgressDialog(this);
		proDialog.setCancelable(false);
		v.tv_title.setText("我的消息");
		v.rl_back.setVisibility(View.VISIBLE);
		myListView = v.lv_message.getRefreshableView();
		// A cache color hint of 0 means transparent.
		myListView.setCacheColorHint(0);
		v.lv_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData();
			}
		});

		if (mylist == null) {
			mylist = new ArrayList<MessagesBean.MessageBean>();
		}

		adapter = new MyAdapter(this, R.layout.adapter_message, mylist);
		myListView.setAdapter(adapter);
		getMessageRequest();
	}
	protected void requestData() {
		getMessageRequest();
		
	}

	protected void refreshData() {
		page = 1;
		// The list is cleared and redrawn at once, so it stays empty while page 1 loads.
		mylist.clear();
		adapter.notifyDataSetChanged();
		requestData();
	}
	public void click(View v) {

		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;


		}
	}

	private void getMessageRequest() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("page", page + "");
		// Advanced before the response comes back: the first request sends page=1 and leaves page
		// at 2, and an empty or failed response does not roll it back.
		page++;
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_MESSAGE);
		config_info.setTimeout(10000);
		config_info.setTime(1);
		// The cookie header is added only when login info with an sid exists; for example, sid abc
		// gives Cookie: JSESSIONID=abc.
		if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {

			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);

		}
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getMessages.do", params, config_info,
				new AjaxTimeCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {

						case AppInfo.KEY_MESSAGE:
							// getMessages
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									System.out.println(status.getContentAsString());
									Gson gson = new Gson();
									MessagesBean bean = gson.fromJson(status.getContentAsString(),
											new TypeToken<MessagesBean>() {
											}.getType());
									// There are three outcomes: a non-empty list is appended and
									// shown, an empty list gives a no-messages toast, and a
									// missing list shows the server's own message text.
									if (bean.getMessageList() != null) {
										if (bean.getMessageList().size() > 0) {
											mylist.addAll(bean.getMessageList());
											adapter.notifyDataSetChanged();
										} else {
											AppInfo.toast.show("暂无消息", 500);
										}

									} else {
										AppInfo.toast.show(bean.getMessage(), 500);
									}

								} else {
									// A null body is reported as a timeout.
									AppInfo.toast.show("连接超时", 500);
								}

								if (proDialog != null && proDialog.isShowing())
									proDialog.dismiss();
								// Ends the pull animation whichever branch ran.
								v.lv_message.onRefreshComplete();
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
	 * Binds each message's content and creation time from the shared list; getItemId always
	 * returns 0.
	 */
	public class MyAdapter extends BaseAdapter {
		int					id_row_layout;
		ArrayList<MessagesBean.MessageBean>	items;
		LayoutInflater		mInflater;

		public MyAdapter(Context context, int id_row_layout, ArrayList<MessagesBean.MessageBean> items) {
			super();
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			this.items = items;
		}

		class ViewHolder {
			TextView	tv_message;
			TextView	tv_time;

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
			// Inflates the row and caches its two text views only for new rows; recycled rows take
			// their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(id_row_layout, null);
				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_message.setText(items.get(position).getContent());
			holder.tv_time.setText(items.get(position).getCreatetime());

			return convertView;
		}
	}

	class Views {
		TextView	tv_title;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;

		PullToRefreshListView	lv_message;

	}

}
