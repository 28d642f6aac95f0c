/*
 * Shows a paged forum post list with a collapsible type filter above it. onCreateView inflates the
 * layout and binds the Views fields, and init wires pull-to-refresh (pull down reloads from page
 * 1, pull up asks for the next page) and binds MyAdapter to the shared myList. requestData posts
 * the page, the user id, isAll and an optional typeid; its callback parses a ForumBean, rebuilds
 * the filter rows and appends posts to myList. refreshData resets page_num and empties myList
 * before requesting, so onResume, a filter choice and a SocialEntity event with position 1 all
 * start again from page 1.
 */
package com.garteno.sdgb.view.fragment.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.garteno.sdgb.entity.social.ForumBean;
import com.garteno.sdgb.entity.social.PostBean;
import com.garteno.sdgb.entity.social.SocialEntity;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.ForumTypeItemView;
import com.garteno.sdgb.view.activity.PostInfoActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumFragment extends Fragment {

	/**
	 * Filled from rootView by Handler_Inject.injectOrther in onCreateView. The two fields marked
	 * InjectBinder send their clicks to click(View).
	 */
	@InjectAll
	Views views;

	private ListView myListView;

	/**
	 * Registered in init and unregistered in onDestroy. While registered, SocialEntity events
	 * arrive at onEventMainThread.
	 */
	private EventBus eventBus = EventBus.getDefault();

	private ProgressDialog proDialog;

	private View rootView;

	protected LayoutInflater inflate;

	/**
	 * Both animations are rebuilt by initTranslateAnimation on every toggle of the filter list.
	 */
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;

	class Views {
		@InjectBinder(method = "click", listeners = { OnClick.class })
		LinearLayout ll_pet_type_list;
		ImageView iv_up_down;

		@InjectBinder(method = "click", listeners = { OnClick.class })
		LinearLayout ll_pro_type;

		TextView tv_pet_type;

		PullToRefreshListView lv_forum;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater;
		rootView = inflater.inflate(R.layout.ac_social_forum, container, false);

		// Must run after inflate, because it looks up the Views fields inside rootView; views
		// stays null until then.
		Handler_Inject.injectOrther(this, rootView);
		return rootView;
	}

	@InjectInit
	private void init() {
		eventBus.register(this);


		proDialog = new ProgressDialog(getActivity());
		// PullToRefreshListView wraps a plain ListView; the adapter and the item click listener go
		// on that inner list.
		myListView = views.lv_forum.getRefreshableView();
		views.lv_forum.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData();
			}
		});

		// Keeps an existing list if init runs again. The adapter, setListData and refreshData must
		// all share this one list object, or changes would not reach the screen.
		if (myList == null) {
			myList = new ArrayList<PostBean>();
		}
		adapter = new MyAdapter(getActivity(), R.layout.adapter_forum,
				myList);

		myListView.setAdapter(adapter);

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list view has a pull-to-refresh header at position 0
				int i = position-1;
				// Example: tapping the first post gives position 1, so i is 0 and the id of
				// myList.get(0) is passed as "bbsid".
				Intent intent = new Intent(getActivity(), PostInfoActivity.class);
				intent.putExtra("bbsid", myList.get(i)
						.getId());
				getActivity().startActivity(intent);
				System.out.println(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		//获取最新数据
		refreshData();
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * 控件的点击事件
	 */
	public void click(View v) {
		switch (v.getId()) {

		// Only ll_pro_type is handled here. Clicks on ll_pet_type_list also come to this method
		// but match no case.
		case R.id.ll_pro_type:
			changeViewVisibility(views.ll_pet_type_list, views.iv_up_down, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front);
			break;
		}
	}

	/**
	 * 控制控件的显示
	 */
	private void changeViewVisibility(View rl, ImageView arrow,
			int drawableId_up, int drawableId_down) {
		// Fresh animation objects are built for each toggle, so no earlier animation state carries
		// over.
		initTranslateAnimation();
		// Only GONE counts as hidden; a VISIBLE or INVISIBLE list takes the hide branch.
		if (rl.getVisibility() == View.GONE) {
			rl.setAnimation(mShowAction);
			rl.setVisibility(View.VISIBLE);
			arrow.setImageResource(drawableId_up);
		} else {
			rl.setAnimation(mHiddenAction);
			rl.setVisibility(View.GONE);
			arrow.setImageResource(drawableId_down);
		}
	}

	private void initTranslateAnimation() {
		// 显示的动画效果
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		// 隐藏的动画效果
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		showProDialog();
		// LinkedHashMap keeps the parameters in the order they are put: page, userid, isAll, then
		// typeid.
		LinkedHashMap<String, String> entity = new LinkedHashMap<String, String>();
		entity.put("page", "" + page_num);
		// userid is sent only when login info exists and holds an "id" entry.
		if(AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null){
			entity.put("userid", AppInfo.LOGIN_INFO.get("id"));
		}

		entity.put("isAll", "1");
		//类型
		if(typeId != null){
			entity.put("typeid", typeId);
		}
		System.out.println("page : " + page_num);
		// page_num is raised before any response arrives. Example: refreshData sets 1, this
		// request sends page 1 and leaves 2 for the next pull-up, even if this request fails or
		// comes back empty.
		page_num++;
		InternetConfig internetConfig = new InternetConfig();
		// The key is echoed back as r.getKey() and selects the KEY_BBS case in callBack.
		internetConfig.setKey(AppInfo.KEY_BBS);
		// Timeout of 10000 ms.
		internetConfig.setTimeout(10000);
		internetConfig.setTime(1);
		// Set before each request. getIsContinue reports it to FastHttpHander, and the first
		// handled response clears it, so a later callback with the flag already false does
		// nothing.
		infoRequestFlag = true;
		FastHttpHander
				.ajax(AppInfo.URL.server_url + "mobile/getBbs.do", entity,
						internetConfig, new AjaxTimeCallBack() {
							@Override
							public boolean getIsContinue() {
								return infoRequestFlag;
							}

							@Override
							public void callBack(ResponseEntity r) {
								switch (r.getKey()) {
								case AppInfo.KEY_BBS:
									if (infoRequestFlag) {
										infoRequestFlag = false;
										// A null body is shown with the same timeout toast as a
										// failed parse.
										if (r.getContentAsString() != null) {
											System.out.println("bbs : " + r.getContentAsString());
											Gson gson = new Gson();
											ForumBean result;
											try {
												result = gson.fromJson(r.getContentAsString(), new TypeToken<ForumBean>() {
														}.getType());
											} catch (JsonSyntaxException e) {
												// 非 JSON 的回答（如错误页）同超时
												AppInfo.toast.show("连接超时", 500);
												views.lv_forum.onRefreshComplete();
												proDialog.dismiss();
												return;
											}
											// A null result or an empty post list counts as the
											// end of the data. Only a non-empty list goes through
											// setData.
											if(result != null && result.getBbsList() != null && result.getBbsList().size() > 0){
												setData(result);
											} else {
												AppInfo.toast.show("没有更多的帖子了", 500);
												views.lv_forum.onRefreshComplete();
											}
										} else {
											AppInfo.toast.show("连接超时", 500);
											views.lv_forum.onRefreshComplete();
										}

										// Reached on the success, empty and null-body paths; the
										// parse-failure path dismisses the dialog itself and
										// returns early.
										if (proDialog != null
												&& proDialog.isShowing())
											proDialog.dismiss();
									}

									break;
								default:
									break;
								}
							}
						});
	}

	//翻页数
	private int page_num = 1;

	private void refreshData() {
		// Resets paging and clears the list, and notifies the adapter first, so the old rows
		// vanish before the new request is sent.
		page_num = 1;
		myList.clear();
		adapter.notifyDataSetChanged();
		requestData();
	}

	private boolean infoRequestFlag;
	private MyAdapter adapter;

	private ArrayList<PostBean> myList;

	/**
	 * Rebuilds the filter rows before appending posts. onRefreshComplete then stops the
	 * pull-to-refresh indicator.
	 */
	private void setData(ForumBean result){
		setTypeList(result.getBbstypeList());
		setListData(result.getBbsList());
		views.lv_forum.onRefreshComplete();
	}

	private void setListData(List<PostBean> list) {
		// Appends rather than replaces, so pages accumulate until refreshData clears the list.
		myList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	private String typeId = null;
	/**
	 * Maps each filter row's display name to its type id; "全部" maps to null.
	 */
	private Map<String, String > typeMap = new HashMap<String, String > ();
	/**
	 * 设置类型筛选下拉列表
	 * @param list
	 */
	private void setTypeList(List<Map<String, String>> list) {
		// A null or empty type list leaves the current filter rows and map as they are.
		if(list != null && list.size() > 0){
			// Every response carries the type list again, so the rows and map are cleared first to
			// avoid duplicates.
			typeMap.clear();
			views.ll_pet_type_list.removeAllViews();
			for (Map<String,String> map:list) {
				ForumTypeItemView area = new ForumTypeItemView(getActivity());
				area.getTv_pro_type().setText(map.get("name"));
				// Keyed by name, so two types with the same name keep only the id of the later
				// one.
				typeMap.put(map.get("name"), map.get("id"));
				area.getTv_pro_type().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The id is looked up by the tapped row's text, which must match a key put
						// into typeMap.
						String typeName = ((TextView) v).getText().toString();
						if(typeMap.containsKey(typeName)){
							views.tv_pet_type.setText(typeName);
							typeId = typeMap.get(typeName);
							changeViewVisibility(views.ll_pet_type_list,
									views.iv_up_down, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring,
									com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front);
							//获取最新数据
							refreshData();
						}
					}
				});
				views.ll_pet_type_list.addView(area);
			}
			// "全部" is always the last row, and its null id clears the type filter on the next
			// request.
			ForumTypeItemView area = new ForumTypeItemView(getActivity());
			area.getTv_pro_type().setText("全部");
			typeMap.put("全部", null);
			area.getTv_pro_type().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String typeName = ((TextView) v).getText().toString();
					if(typeMap.containsKey(typeName)){
						views.tv_pet_type.setText(typeName);
						typeId = typeMap.get(typeName);
						changeViewVisibility(views.ll_pet_type_list,
								views.iv_up_down, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring,
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front);
						//获取最新数据
						refreshData();
					}
				}
			});
			views.ll_pet_type_list.addView(area);

		}
	}

	public class MyAdapter extends BaseAdapter {
		ArrayList<PostBean> items;

		@Override
		public int getCount() {
			// A null items list reports 0 rows.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			// A new row inflates the layout and caches its views in a ViewHolder tag. A recycled
			// row reuses that holder and is refilled below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(id_row_layout, null);
				holder.iv_user_head = (CircleImageView) convertView
						.findViewById(R.id.iv_user_head);
				holder.iv_photo_1 = (ImageView) convertView
						.findViewById(R.id.iv_photo_1);
				holder.iv_photo_2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_2);
				holder.iv_photo_3 = (ImageView) convertView
						.findViewById(R.id.iv_photo_3);
				holder.iv_jing = (ImageView) convertView
						.findViewById(R.id.iv_jing);
				
				// Thumbnails are square at a quarter of the screen width, and the badge is half of
				// that. Example: a width of 1080 gives 270 px photos and a 135 px badge.
				WindowManager wm = getActivity().getWindowManager();
				int screenWidth = wm.getDefaultDisplay().getWidth();
				int imageWidth = screenWidth/4;
				holder.iv_photo_1.getLayoutParams().height = imageWidth;
				holder.iv_photo_1.getLayoutParams().width = imageWidth;
				
				holder.iv_photo_2.getLayoutParams().height = imageWidth;
				holder.iv_photo_2.getLayoutParams().width = imageWidth;
				
				holder.iv_photo_3.getLayoutParams().height = imageWidth;
				holder.iv_photo_3.getLayoutParams().width = imageWidth;
				
				holder.iv_jing.getLayoutParams().height = imageWidth/2;
				holder.iv_jing.getLayoutParams().width = imageWidth/2;
				holder.tv_photo_count = (TextView) convertView
						.findViewById(R.id.tv_photo_count);
				holder.tv_nickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_reply_count = (TextView) convertView
						.findViewById(R.id.tv_reply_count);
				holder.tv_users = (TextView) convertView
						.findViewById(R.id.tv_users);
				holder.rl_users = (RelativeLayout) convertView
						.findViewById(R.id.rl_users);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}



			AppInfo.imageLoader.displayImage(AppInfo.URL.server_url
					+ items.get(position).getUserImg(),
					holder.iv_user_head, AppInfo.displayOptionH);
			
			//设置帖子图片
			if (items.get(position).getImgList().size()>0) {
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url
						+ items.get(position).getImgList().get(0).get("url"),
						holder.iv_photo_1, AppInfo.displayOption1_1);
				holder.iv_photo_1
				.setVisibility(View.VISIBLE);
			} else {
				holder.iv_photo_1.setVisibility(View.INVISIBLE);
			}
			
			if (items.get(position).getImgList().size()>1) {
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url
						+ items.get(position).getImgList().get(1).get("url"),
						holder.iv_photo_2, AppInfo.displayOption1_1);
				holder.iv_photo_2
				.setVisibility(View.VISIBLE);
			} else {
				holder.iv_photo_2.setVisibility(View.INVISIBLE);
			}
			
			if (items.get(position).getImgList().size()>2) {
				AppInfo.imageLoader.displayImage(AppInfo.URL.server_url
						+ items.get(position).getImgList().get(2).get("url"),
						holder.iv_photo_3, AppInfo.displayOption1_1);
				holder.iv_photo_3
				.setVisibility(View.VISIBLE);
			} else {
				holder.iv_photo_3.setVisibility(View.INVISIBLE);
			}

			// The badge shows only when getIsspecial equals "1".
			if(StringUtils.isEquals("1", items.get(position).getIsspecial())){
				holder.iv_jing.setVisibility(View.VISIBLE);
			} else {
				holder.iv_jing.setVisibility(View.GONE);
			}
			//设置图片总数
			holder.tv_photo_count.setText(items.get(position).getImgList()
					.size() + "");

			holder.tv_nickname.setText(items.get(position).getUsername());
			holder.tv_time.setText(items.get(position).getCreatetime());
			holder.tv_title.setText(items.get(position).getTitle());
			holder.tv_content.setText(items.get(position).getContent());
			holder.tv_reply_count.setText(items.get(position).getAnswer_num());
			StringBuffer sb = new StringBuffer();
			if (items.get(position).getAnswer_usernameList() != null
					&& items.get(position).getAnswer_usernameList().size() > 0) {
				// The HashSet removes repeated names, and its iteration order need not follow the
				// order of the list.
				Set<String> names = new HashSet<String>(items.get(position).getAnswer_usernameList());

				Iterator<String> it = names.iterator();
				while (it.hasNext()) {
					sb.append(it.next());
					sb.append("、");
				}
				// Cuts off the trailing separator. Example: names a and b build "a、b、", which
				// becomes "a、b".
				holder.tv_users.setText(sb.toString().substring(0,
						sb.lastIndexOf("、")));
				holder.rl_users.setVisibility(View.VISIBLE);
			} else {

				// With no reply names the whole users block is hidden, not just left empty.
				holder.rl_users.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			/**
			 * 用户头像
			 */
			CircleImageView iv_user_head;
			/**
			 * 精
			 */
			ImageView iv_jing;
			/**
			 * 图片1
			 */
			ImageView iv_photo_1;
			/**
			 * 图片2
			 */
			ImageView iv_photo_2;

			/**
			 * 图片3
			 */
			ImageView iv_photo_3;

			/**
			 * 图片总数
			 */
			TextView tv_photo_count;
			/**
			 * 用户昵称
			 */
			TextView tv_nickname;
			/**
			 * 消息时间
			 */
			TextView tv_time;
			/**
			 * 帖子主题
			 */
			TextView tv_title;
			/**
			 * 帖子描述
			 */
			TextView tv_content;

			/**
			 * 回复数量
			 */
			TextView tv_reply_count;
			/**
			 * 最近回复者
			 */
			TextView tv_users;

			RelativeLayout rl_users;
		}

		LayoutInflater mInflater;
		int id_row_layout;

		public MyAdapter(Context context, int id_row_layout,
				ArrayList<PostBean> items) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			this.items = items;
		}

	}

	/**
	 * 返回刷新事件
	 */
	public void onEventMainThread(SocialEntity event) {
		// The dialog is dismissed for any event, but only position 1 triggers a reload.
		if (proDialog != null && proDialog.isShowing())
			proDialog.dismiss();
		switch (event.getPosition()) {
		case 1:
			refreshData();
			break;
		}
	}

	/**
	 * 显示加载框
	 */
	private void showProDialog() {
		proDialog.setMessage("请稍后");
		// The dialog cannot be cancelled by the user; the request callback dismisses it.
		proDialog.setCancelable(false);
		proDialog.show();
	}
}
