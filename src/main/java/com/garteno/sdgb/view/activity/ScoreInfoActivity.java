/*
 * Shows one credit-redeemable item, chosen by the "id" intent extra, and lets a logged-in user
 * redeem it. init requests the item details, and the callback fills the title, credit cost,
 * exchange count, two WebViews and an image pager. A timer posts events through the EventBus to
 * onEventMainThread, which advances that pager. Redeeming chains three requests: exchangeGood
 * fetches the user's credits, showExchangeDialog compares them with the item cost and asks for
 * confirmation, then addOrder and requestAddOrder submit the order and close the screen when the
 * server returns code "0". All three requests share infoRequestFlag, which lets each callback act
 * on only one response; the same flag is returned from getIsContinue.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.NormalOrderBean;
import com.garteno.sdgb.entity.PraiseBean;
import com.garteno.sdgb.entity.ScoreInfoBean;
import com.garteno.sdgb.entity.center.IntegralListBean;
import com.garteno.sdgb.entity.event.OfferInfoEntity;
import com.garteno.sdgb.utils.RequestUtil;
import com.garteno.sdgb.utils.ZZScUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.indicator.Indicator;
import com.garteno.sdgb.utils.indicator.IndicatorViewPager;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@InjectLayer(value = R.layout.ac_good_score_info)
public class ScoreInfoActivity extends BaseActivity {

	/**
	 * Holder of the bound views; its three click-bound fields route taps to click.
	 */
	@InjectAll
	Views v;

	/**
	 * Set true just before each request is sent and cleared by the first matching callback, so
	 * repeat callbacks do nothing. Because all requests share it, starting a new request re-arms
	 * it.
	 */
	private boolean infoRequestFlag;
	private ProgressDialog proDialog;
	/**
	 * One dialog instance serves both the missing-address prompt and the exchange confirmation;
	 * its text and button listeners are replaced each time it is shown.
	 */
	private NoTitleDialog dialog;
	/**
	 * Set by the item-info response; showExchangeDialog and addOrder read it, so they depend on
	 * that response having arrived.
	 */
	private ScoreInfoBean bean;
	private NormalOrderBean orderBean;


	@Override
	protected void onDestroy() {
		// Matches the register call in init. Cancelling the timer stops carousel events from being
		// posted after the screen is gone.
		eventBus.unregister(this);
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}

	private String goodId;
	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Stays null until initViewPager runs, which is why onDestroy checks it.
	 */
	private Timer timer;

	@InjectInit
	private void init() {
		eventBus.register(this);

		// Sent unchanged as "shopid"; if the extra is missing, the value is null.
		goodId=getIntent().getStringExtra("id");

		proDialog = new ProgressDialog(this);
		v.tv_title.setText("商品详情");
		v.rl_back.setVisibility(View.VISIBLE);
		// The progress dialog is dismissed in the info callback on both the parsed and the
		// null-content paths.
		showProDialog();
		requestGoodInfo();
	}

	private void requestGoodInfo() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("shopid", goodId);
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_SCORE_INFO);
		config_info.setTimeout(1000 * 10);
		config_info.setTime(1);
		// Armed before ajax so that the first KEY_SCORE_INFO callback passes the guard below.
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getCreditDetail.do", params, config_info, new AjaxTimeCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()) {
					case AppInfo.KEY_SCORE_INFO:
						if (infoRequestFlag) {
							infoRequestFlag = false;
							if (status.getContentAsString() != null) {
								System.out.println(status.getContentAsString());
								Gson gson = new Gson();
								// The TypeToken parse is not wrapped in a try here, unlike the
								// order response later.
								bean = gson.fromJson(status.getContentAsString(), new TypeToken<ScoreInfoBean>() {
								}.getType());
								setData(bean);
							} else {
								myToast("连接超时");
							}
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.dismiss();
							}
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
	private void setData(ScoreInfoBean bean) {
		// The image pager is built before the text fields are filled, and it reads only the "url"
		// entry of each map.
		List<Map<String, String>> list = bean.getUrl();
		initViewPager(list);
		v.tv_good_title.setText(bean.getName());
		v.tv_score.setText(bean.getCredits());
		v.tv_people_count.setText(bean.getExchange_count());
		// Passing a null base URL loads the description as inline HTML decoded as UTF-8; the
		// parameters WebView below is loaded the same way.
		v.tv_good_content.loadDataWithBaseURL(null, bean.getDescription(), "text/html", "utf-8", null);
		v.tv_good_param.loadDataWithBaseURL(null, bean.getParams(), "text/html", "utf-8", null);
	}

	private ImageView mainImage;
	private List<String> imgs = null;
	private Indicator indicator;
	/** ViewPager */
	private IndicatorViewPager indicatorViewPager;
	private void initViewPager(List<Map<String, String>> urls) {
		// Cleared on every call, so a second response replaces the images rather than adding to
		// them.
		if (null == imgs) {imgs = new ArrayList<String>();}
		imgs.clear();
		// 最多显示5张图片
		for (Map<String, String> url : urls) {
			// With 7 url entries, only the first 5 are kept.
			if (imgs.size() >= 5) {
				break;
			}
			imgs.add(url.get("url"));
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Height is three quarters of the screen width using integer division, so a width of 1082
		// gives 270 * 3 = 810 pixels.
		viewPager.getLayoutParams().height = (width / 4) * 3;
		indicator = (Indicator) this.findViewById(R.id.indicator);

		// 设置Adapter
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		// The adapter reads imgs, so imgs must already be filled at this point.
		indicatorViewPager.setAdapter(adapter);

		// 每5秒发送一次轮播事件
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				OfferInfoEntity entity = new OfferInfoEntity();
				entity.setCode(1);
				eventBus.post(entity);
			}
		};
		timer.schedule(task, 5000, 5000);
	}
	/**
	 * ViewPageAdapter 装载数据
	 */
	private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {

		@Override
		public int getCount() {
			// Page count follows imgs, which initViewPager caps at 5.
			return imgs.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Tab views are inflated once and reused as they are.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tab_guide, container, false);
			}
			return convertView;
		}

		@SuppressLint("InflateParams") @Override
		public View getViewForPage(int currentItem, View convertView, ViewGroup container) {
			// 页面视图
			if (convertView == null) {
				convertView = new View(ScoreInfoActivity.this.getApplicationContext());
				convertView = getLayoutInflater().inflate(R.layout.ac_index_viewpaper, null);// 获取layout布局文件
			}

			// 获取视图
			mainImage = (ImageView) convertView.findViewById(R.id.iv_main);// 获取广告图片的示例
			// Image paths are relative, so the server URL is prefixed; for example "a.jpg" becomes
			// server_url + "a.jpg", shown with the 4:3 display options.
			AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + imgs.get(currentItem), mainImage, AppInfo.displayOption4_3);

			return convertView;
		}
	};

	public void click(View view) {
		switch (view.getId()) {
			case R.id.rl_back:// 顶部
				finish();
				break;
			case R.id.iv_down:// 展开或收起商品详情
				// Toggles the details WebView between wrap-content height and a collapsed 60 dp,
				// converted to pixels by ZZScUtil.dip2px, and swaps the arrow icon to match.
				if (v.tv_good_content.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
					v.iv_down.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring);
					v.tv_good_content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					v.iv_down.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front);
					v.tv_good_content.getLayoutParams().height = ZZScUtil.dip2px(this, 60);
				}
				break;
			case R.id.btn_exchange: //兑换请求
				// With no login id, the user is sent to the login screen and no request is made.
				if (AppInfo.LOGIN_INFO==null || AppInfo.LOGIN_INFO.get("id") == null) {
					startActivity(new Intent(this,LoginActivity.class));
					return;
				}
				// A null or empty "mailid" means there is no default address, so the address
				// prompt is shown instead of starting the exchange.
				if(AppInfo.LOGIN_INFO==null || AppInfo.LOGIN_INFO.get("mailid")==null || StringUtils.isEquals("", AppInfo.LOGIN_INFO.get("mailid"))){
					NoMailIdDialog();
					return;
				}
				// Only reached with both an id and a mailid, which requestAddOrder later reads
				// without checking.
				exchangeGood();
				break;
			default:
				break;
		}
	}
	/**
	 * 没有设置默认地址
	 */
	private void NoMailIdDialog(){
		if (null == dialog) {
			dialog = new NoTitleDialog(this, R.style.NoTitleDialog, R.layout.dialog_no_title);
			dialog.setCancelable(false);
		}
		dialog.show();
		// The dialog's view is fetched after show and its content is rewritten on every call.
		View view = dialog.getView();
		(((TextView) view.findViewById(R.id.tv_content))).setText("您还没有[默认]收获地址，是否添加？");
		((TextView) view.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Opens the address screen; this screen stays on the back stack.
				startActivity(new Intent(ScoreInfoActivity.this, MyAddrActivity.class));
			}
		});
		((TextView) view.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}


	private void showExchangeDialog(String json) {
		int score = getScoreFromJson(json);
		// The item cost must parse as an integer. For example, 80 user credits against a cost of
		// 100 shows the insufficient-credits toast and returns.
		if (score < Integer.parseInt(bean.getCredits())) {
			AppInfo.toast.show("您的积分不足", 500);
			return;
		}
		if (null == dialog) {
			dialog = new NoTitleDialog(this, R.style.NoTitleDialog, R.layout.dialog_no_title);
			dialog.setCancelable(false);
		}
		dialog.show();
		View view = dialog.getView();
		(((TextView) view.findViewById(R.id.tv_content))).setText("是否确定兑换，兑换后将用掉您" + bean.getCredits() + "积分");
		((TextView) view.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The order is sent only after the user confirms.
				addOrder();
			}
		});
		((TextView) view.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	private void addOrder() {
		// Builds the shopList text by hand as a one-element array whose object carries the item's
		// id as "shopid".
		StringBuffer sb = new StringBuffer("[{");
		sb.append("\"shopid\":\"" + bean.getId() + "\",");
		sb.append("}]");
		requestAddOrder(sb.toString());
	}

	private int getScoreFromJson(String json) {
		Gson gson = new Gson();
		// fromJson sits outside the try, so a malformed response throws. A null result fails
		// inside the try and yields 0.
		IntegralListBean ordersListBean = gson.fromJson(json, IntegralListBean.class);
		int score = 0;
		try {
			if (StringUtils.isEmpty(ordersListBean.getCredits())) {
				score = 0;
			} else {
				// "250" gives 250; a non-integer such as "12.5" throws, is caught, and leaves the
				// score at 0.
				score = Integer.parseInt(ordersListBean.getCredits());
			}
		} catch (Exception e) {
			// 解析失败时按0积分处理
		}

		return score;
	}

	private void exchangeGood() {
		String url = AppInfo.URL.server_url + "mobile/getCreditListByUserId.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_CREDIT_GET);
		// Uses a 20 s timeout, twice that of the other two requests. Only page 1 of the user's
		// credit list is requested.
		config_info.setTimeout(1000 * 20);
		config_info.setTime(20);
		infoRequestFlag = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("page", "1");
		FastHttpHander.ajax(url, params, config_info, new AjaxTimeCallBack() {

			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_CREDIT_GET:
						if (infoRequestFlag) {
							infoRequestFlag = false;
							if (status.getContentAsString() != null) {
								// The raw JSON is passed on; the credits field is parsed in
								// getScoreFromJson.
								showExchangeDialog(status.getContentAsString());
							} else {
								AppInfo.toast.show("获取积分失败", 500);
							}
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
	 * Field names match the view ids they are bound to; iv_down, rl_back and btn_exchange each
	 * dispatch to click.
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		ImageView iv_down;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		@InjectBinder(listeners = OnClick.class, method = "click")
		Button btn_exchange;


		TextView tv_title;
		TextView tv_good_title;
		TextView tv_score;
		TextView tv_people_count;
		WebView tv_good_content;
		WebView tv_good_param;
	}

	/**
	 * List adapter for review rows; each row shows a user name, a date, a 0–5 star rating and the
	 * content.
	 */
	public class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		ArrayList<PraiseBean> items;
		int id_row_layout;

		public MyAdapter(Context con, int id_row_layout, ArrayList<PraiseBean> mOffers) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(con);
			this.items = mOffers;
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
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			// 当行视图不存在时创建holder
			ViewHolder holder = null;
			// A holder is built only when a new row is inflated; recycled rows get theirs back
			// from the tag.
			if (convertView == null) {
				// 初始化view holder
				holder = new ViewHolder();
				// 装载view
				convertView = mInflater.inflate(id_row_layout, null);

				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.eval_date = (TextView) convertView.findViewById(R.id.eval_date);

				holder.ll_stars = (LinearLayout) convertView.findViewById(R.id.ll_stars);
				holder.eval_content = (TextView) convertView.findViewById(R.id.eval_content);

				// 在容器上设置数据
				convertView.setTag(holder);
			} else {
				// 复用已有的holder
				holder = (ViewHolder) convertView.getTag();
			}
			// 获取item发布者用户名
			holder.user_name.setText(items.get(position).getUsername());
			holder.eval_date.setText(items.get(position).getCreatetime());
			String score = items.get(position).getScore();
			// The score string is rounded half up to a whole number: "3.5" gives 4 and "2.4" gives
			// 2. BigDecimal throws on a null or non-numeric value.
			int shopScore = (new BigDecimal(score)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			// Assumes ll_stars has at least five children; the first shopScore of them are
			// selected and the rest cleared. A score of 3 selects stars 0–2.
			for (int i = 0; i < 5; i++) {
				if (i < shopScore) {
					holder.ll_stars.getChildAt(i).setSelected(true);
				} else {
					holder.ll_stars.getChildAt(i).setSelected(false);
				}
			}

			holder.eval_content.setText(items.get(position).getContent());
			return convertView;
		}

		class ViewHolder {
			TextView user_name;
			TextView eval_date;

			LinearLayout ll_stars;
			TextView eval_content;
		}
	}

	public void onEventMainThread(OfferInfoEntity entity) {
		switch (entity.getCode()) {
			case 1:
				// With one image or none, nothing rotates.
				if (imgs.size() > 1) {
					if (indicator.getCurrentItem() < imgs.size()) {
						indicator.setCurrentItem(indicator.getCurrentItem() + 1);
						int cur = indicatorViewPager.getCurrentItem();
						int count = imgs == null ? 0 : imgs.size();
						// The pager wraps around: with 3 images, position 2 goes to 0, and
						// positions 0 and 1 step forward by one.
						if (cur < count - 1) {
							cur++;
						} else {
							cur = 0;
						}
						indicatorViewPager.setCurrentItem(cur, true);
					}
				}
				break;
			default:
				break;
		}
	}


	RequestUtil ru;

	/**
	 * Sends the order with the user id and default address id. When a session id is present, it is
	 * added as a JSESSIONID cookie.
	 */
	private void requestAddOrder(String shopList) {
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("shopList", shopList);
		params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		params.put("mailid", AppInfo.LOGIN_INFO.get("mailid"));
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_ADD_ORDER);
		config_info.setTimeout(1000 * 10);
		config_info.setTime(1);

		if (AppInfo.LOGIN_INFO != null) {
			if (AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
		}

		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/addOrder.do", params, config_info, new AjaxTimeCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getKey()) {
					case AppInfo.KEY_ADD_ORDER:
						if (infoRequestFlag) {
							infoRequestFlag = false;
							if (status.getContentAsString() != null) {
								System.out.println("goodOrder : " + status.getContentAsString());
								Gson gson = new Gson();
								try {
									// A malformed response is caught here and treated like a
									// missing one, which shows the timeout toast.
									orderBean = gson.fromJson(status.getContentAsString(), new TypeToken<NormalOrderBean>() {
									}.getType());
								} catch (JsonSyntaxException e) {
									orderBean = null;
								}
								// Only code "0" counts as success; the dialog is dismissed if it
								// is still open, and the screen finishes.
								if (orderBean != null && orderBean.getCode() != null && StringUtils.isEquals("0", orderBean.getCode())) {
									if(dialog != null && dialog.isShowing()){
										dialog.dismiss();
									}
									myToast("兑换成功，请到“我的订单”中查看详情");
									finish();
								} else {
									// On failure, the server's own message is shown when a
									// response was parsed.
									myToast(orderBean == null ? "连接超时" : orderBean.getMessage());
								}
							} else {
								myToast("连接超时");
							}
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.dismiss();
							}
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
	 * Non-cancellable, so the user must wait until a callback dismisses it.
	 */
	private void showProDialog() {
		proDialog.setMessage("请稍后");
		proDialog.setCancelable(false);
		proDialog.show();
	}

	private void myToast(final String message) {
		// Posting to the UI thread lets network callbacks call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppInfo.toast.show(message, 500);
			}
		});
	}
}
