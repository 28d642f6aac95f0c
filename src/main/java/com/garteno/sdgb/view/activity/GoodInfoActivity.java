/*
 * Shows one product's detail screen. On init it records a browse entry for the id from the
 * launching intent, then requests the detail. That response fills the image carousel, prices,
 * rating, descriptions and the first page of reviews. More review pages load when a finger lifts
 * while the scroll view is at its bottom; picking another review tab clears the list, resets
 * paging to 2 and requests the detail again with the new type. The fields bean, list, page_num,
 * praiseType and infoRequestFlag are shared by these callbacks, and a daemon timer posts
 * OfferInfoEntity events every five seconds to rotate the carousel.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.garteno.sdgb.application.App;
import com.garteno.sdgb.entity.GoodInfoBean;
import com.garteno.sdgb.entity.PraiseBean;
import com.garteno.sdgb.entity.PraisesBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.OfferInfoEntity;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.event.ShareMsgBean;
import com.garteno.sdgb.model.FooterModel;
import com.garteno.sdgb.model.IntegralModel;
import com.garteno.sdgb.utils.DateUtils;
import com.garteno.sdgb.utils.RequestUtil;
import com.garteno.sdgb.utils.ZZMobUtil;
import com.garteno.sdgb.utils.ZZScUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.indicator.Indicator;
import com.garteno.sdgb.utils.indicator.IndicatorViewPager;
import com.garteno.sdgb.utils.pulltorefresh.ILoadingLayout;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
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

/**
 * 商品详情
 */
@InjectLayer(R.layout.ac_good_info)
public class GoodInfoActivity extends BaseActivity {
    /**
     * Filled by the injection framework with the layout's views; Views marks which of them also
     * send their clicks to click.
     */
    @InjectAll
    Views v;
    /**
     * Modal spinner shown by showProDialog before each detail request and dismissed by the
     * response callbacks, whatever the outcome.
     */
    private ProgressDialog proDialog;
    /**
     * Registered in init and unregistered in onDestroy; carries timer ticks and share or result
     * events to the onEventMainThread handlers.
     */
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Values for shareType, matched in the share dialog's confirm switch.
     */
    private final int SHARE_WEIXIN = 0, SHARE_SINA = 1;
    /**
     * Last share option checked in the share dialog; it keeps its value between showings, so an
     * untouched dialog reuses the previous choice.
     */
    private int shareType = SHARE_WEIXIN;
    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private NoTitleDialog dialog, mailDialog;

    /**
     * Latest parsed detail response; null until the first success or after a failed parse, so
     * click handlers check it before reading shop_detail.
     */
    private GoodInfoBean bean;
    /**
     * Product id from the launching intent's id extra, sent as shopid in both requests and passed
     * on to the buy and cart screens.
     */
    private String goodId;

    private String praiseType = "1";// 1.好评 2.中评 3.差评

    /**
     * Shared by both requests: set before sending, read by getIsContinue, and cleared by the first
     * callback that handles a matching key, so each response is processed at most once.
     */
    private boolean infoRequestFlag;
    /**
     * Next review page for requestPraise; it starts at 2 because page one's rows come inside the
     * detail response, and it goes up only when a page returns rows.
     */
    private int page_num = 2;

    /**
     * Backing list of shown reviews; MyAdapter holds this same instance, so changes here appear
     * after notifyDataSetChanged.
     */
    private ArrayList<PraiseBean> list;
    private MyAdapter myAdapter;
    private ListView myListView;
    /**
     * Pull-to-refresh wrapper; setListViewHeightBasedOnChildren gives it the same height as the
     * inner list.
     */
    private PullToRefreshListView lv_mall;

    /**
     * Shared callback for like and unlike requests; on success it flips the cached like state.
     */
    MyRequestCallback callback;
    RequestUtil ru;

    /**
     * Wires the list, scroll and like listeners, then shows the spinner and sends the detail
     * request last, after callback and ru exist.
     */
    @InjectInit
    private void init() {
        eventBus.register(this);
        goodId = getIntent().getStringExtra("id");
        // 浏览记录
        FooterModel.getInstance().addFooter(this, goodId,
                DateUtils.getNowTimeForFormat("yyyy-MM-dd HH:mm:ss"));
        // Created once here so showProDialog can reuse it on every review tab switch.
        proDialog = new ProgressDialog(this);

        v.tv_title.setText("商品详情");
        v.rl_back.setVisibility(View.VISIBLE);

        lv_mall = (PullToRefreshListView) findViewById(R.id.lv_mall);
        // The ListView that actually holds rows is the wrapper's refreshable view; the adapter and
        // the height are applied to it.
        myListView = lv_mall.getRefreshableView();
        myListView.setCacheColorHint(Color.TRANSPARENT);

        // 上拉刷新
        lv_mall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // 获取ListView的Loading的布局文件
        ILoadingLayout startLabels = lv_mall.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        // 获取ListView上拉加载更多的布局文件
        ILoadingLayout endLabels = lv_mall.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

        // Creating the list here lets the adapter below hold the same instance that refreshPraise
        // later fills.
        if (list == null) {
            list = new ArrayList<>();
        }
        myAdapter = new MyAdapter(this, R.layout.adapter_good_evaluation, list);
        myListView.setAdapter(myAdapter);
        // Sizes the still-empty list to the six-row minimum before any data arrives.
        setListViewHeightBasedOnChildren(myListView);

        // Only ACTION_UP is checked, so the bottom test runs when the finger lifts; returning
        // false leaves normal scrolling to the ScrollView.
        v.scrollView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doOnBorderListener(GoodInfoActivity.this.v.scrollView.getChildAt(0), GoodInfoActivity.this.v.scrollView.getScrollY(), GoodInfoActivity.this.v.scrollView.getHeight(), event);
                        break;
                }
                return false;
            }
        });

        callback = new MyRequestCallback();
        ru = new RequestUtil(this);

        // Like toggle: a user with no login id goes to login. Otherwise, once the detail is
        // loaded, both heart views are locked until MyRequestCallback answers. An ispraise_count
        // of "1" (already liked) sends a delete; any other value sends an add.
        v.ll_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    startActivity(new Intent(GoodInfoActivity.this, LoginActivity.class));
                } else if (bean != null && bean.getShop_detail() != null) {
                    GoodInfoActivity.this.v.ll_heart.setClickable(false);
                    GoodInfoActivity.this.v.iv_heart.setClickable(false);
                    if (bean.getShop_detail().getIspraise_count() != null && "1".equals(bean.getShop_detail().getIspraise_count())) {
                        ru.deletePraiseRequest(bean.getShop_detail().getId(), "1", null, callback);
                    } else {
                        ru.addPraiseRequest(bean.getShop_detail().getId(), "1", null, callback);
                    }
                }
            }
        });

        // Same toggle as ll_heart, so tapping either the row or the icon behaves alike and locks
        // both.
        v.iv_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    startActivity(new Intent(GoodInfoActivity.this, LoginActivity.class));
                } else if (bean != null && bean.getShop_detail() != null) {
                    GoodInfoActivity.this.v.iv_heart.setClickable(false);
                    GoodInfoActivity.this.v.ll_heart.setClickable(false);
                    if (bean.getShop_detail().getIspraise_count() != null && "1".equals(bean.getShop_detail().getIspraise_count())) {
                        ru.deletePraiseRequest(bean.getShop_detail().getId(), "1", null, callback);
                    } else {
                        ru.addPraiseRequest(bean.getShop_detail().getId(), "1", null, callback);
                    }
                }

            }
        });

        // The detail request goes last, after every listener and callback above exists.
        showProDialog();
        requestGoodInfo();
    }

    /**
     * 当ScrollView滑动到底部时加载更多评价
     */
    private void doOnBorderListener(View view, float topPosition, float h, MotionEvent event) {
        // view is the scroll view's single child, and the bottom is reached when its measured
        // height fits within scroll offset plus viewport. Example: a 2000 px child, scrollY 1200
        // and height 800 give 2000 <= 2000, so the next page is requested.
        if (view != null) {
            // 说明完全滚动完毕了，已经到底部了
            if (view.getMeasuredHeight() <= topPosition + h) {
                requestPraise();
            }
        }
    }

    /**
     * Requests review page page_num for the current praiseType. A page with rows is appended and
     * page_num goes up. A page with no rows changes nothing, so the next bottom touch asks for the
     * same page again. A null body, bad JSON or a non-zero code leaves the list as it is and shows
     * a toast.
     */
    private void requestPraise() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("shopid", goodId);
        params.put("type", praiseType);
        params.put("page", page_num + "");

        // 构造请求
        InternetConfig config_info = new InternetConfig();
        // callBack acts only when the response key equals this one; the timeout is 10 seconds.
        config_info.setKey(AppInfo.KEY_PRAISE_INFO);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        // When a session id was stored at login, it is sent as a JSESSIONID cookie.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        // Must be set before ajax so that getIsContinue already reports true for this request.
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getPraisePagedByShopId.do", params, config_info, new AjaxTimeCallBack() {

            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_PRAISE_INFO:
                        // Clearing the flag first means a later delivery for this request is
                        // ignored.
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            // 返回数据
                            if (status.getContentAsString() != null) {
                                System.out.println(status.getContentAsString());
                                Gson gson = new Gson();
                                // This local shadows the field, so a review page never replaces
                                // the stored detail.
                                PraisesBean bean;
                                try {
                                    bean = gson.fromJson(status.getContentAsString(), new TypeToken<PraisesBean>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    bean = null;
                                }
                                // 返回正常
                                if (bean == null) {
                                    myToast("连接超时");
                                } else if (bean.getCode() != null && StringUtils.isEquals("0", bean.getCode())) {
                                    // Rows are appended, the list is resized to the new count, and
                                    // only then does the page counter move on.
                                    if (bean.getRows() != null && bean.getRows().size() > 0) {
                                        refreshPraise(bean.getRows());
                                        setListViewHeightBasedOnChildren(myListView);
                                        page_num++;
                                    }
                                } else {
                                    // 返回失败
                                    AppInfo.toast.myToast(bean.getMessage(), 500);
                                }
                            } else {
                                myToast("连接超时");
                            }
                            // Dismissed on every handled outcome, success or failure.
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Loads the product detail plus the first page of reviews for praiseType; userid is added only
     * when a login id exists. On a zero code setData fills the screen; otherwise a toast shows and
     * the views keep their previous contents.
     */
    private void requestGoodInfo() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("shopid", goodId);
        params.put("type", praiseType);
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        }

        // 构造请求
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_GOOD_INFO);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getPraiseByShopId.do", params, config_info, new AjaxTimeCallBack() {

            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_GOOD_INFO:
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            // 返回数据
                            if (status.getContentAsString() != null) {
                                System.out.println(status.getContentAsString());
                                Gson gson = new Gson();
                                try {
                                    // Writes the field directly, so a failed parse leaves bean
                                    // null and the like, buy and cart handlers then do nothing.
                                    bean = gson.fromJson(status.getContentAsString(), new TypeToken<GoodInfoBean>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    bean = null;
                                }
                                // 返回正常
                                if (bean == null) {
                                    myToast("连接超时");
                                } else if (bean.getCode() != null && StringUtils.isEquals("0", bean.getCode())) {
                                    // setData appends the response rows to list, which the
                                    // tab-switch path has already cleared.
                                    setData(bean);
                                } else {
                                    // 返回失败
                                    AppInfo.toast.myToast(bean.getMessage(), 500);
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
        });
    }

    /**
     * Copies the response into the views. The first nonzero member price, checked in the order
     * vip1, vip2, vip3, becomes the shown price, with nowprice struck through beside it. Example:
     * vip1 "0" and vip2 "12.5" show 12.5 next to a crossed-out nowprice. With none set, nowprice
     * is the price and the old-price label keeps its layout visibility.
     */
    private void setData(GoodInfoBean bean) {
        initViewPager(bean.getImgList());
        v.tv_good_title.setText(bean.getShop_detail().getName());
        v.tv_heart_count.setText(bean.getShop_detail().getPraise_num());
        // An ispraise_count of "1" means liked, so the heart switches to its filled image;
        // otherwise the layout's default icon stays.
        if ("1".equals(bean.getShop_detail().getIspraise_count())) {
            v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
        }

        String goodPrice = null;
        if (isNonZero(bean.getShop_detail().getPrice_vip1())) {
            goodPrice = bean.getShop_detail().getPrice_vip1();
        } else if (isNonZero(bean.getShop_detail().getPrice_vip2())) {
            goodPrice = bean.getShop_detail().getPrice_vip2();
        } else if (isNonZero(bean.getShop_detail().getPrice_vip3())) {
            goodPrice = bean.getShop_detail().getPrice_vip3();
        }

        if (goodPrice != null) {
            v.tv_order_price_name.setVisibility(View.VISIBLE);
            v.tv_older_price.setVisibility(View.VISIBLE);
            v.tv_older_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            v.tv_price.setText(StringUtils.compute2DecimalPlaces(goodPrice));
            v.tv_older_price.setText(StringUtils.compute2DecimalPlaces(bean.getShop_detail().getNowprice()));
        } else {
            v.tv_price.setText(StringUtils.compute2DecimalPlaces(bean.getShop_detail().getNowprice()));
        }

        // specialprice is always shown struck through, whichever price case applied above.
        v.tv_old_price.setText(StringUtils.compute2DecimalPlaces(bean.getShop_detail().getSpecialprice()));
        v.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        String str_shopScore = bean.getAvg_score();
        v.tv_stars_grade.setText(str_shopScore);
        // The average rounds half-up to a star count: "3.5" selects the first 4 children of
        // ll_stars and "3.4" selects 3. Stars are only selected here, never cleared.
        int shopScore = new BigDecimal(str_shopScore).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        for (int i = 0; i < shopScore; i++) {
            v.ll_stars.getChildAt(i).setSelected(true);
        }

        // An empty sales quantity displays as 0.
        v.tv_people_count.setText(StringUtils.isEmpty(bean.getShop_detail().getSales_quantity()) ? "0"
                : bean.getShop_detail().getSales_quantity());
        // Description and parameters are HTML fragments rendered in WebViews with no base URL.
        v.tv_good_content.loadDataWithBaseURL(null, bean.getShop_detail().getDescription(), "text/html", "utf-8", null);
        v.tv_good_param.loadDataWithBaseURL(null, bean.getShop_detail().getParams(), "text/html", "utf-8", null);

        v.tv_good_eval_mal.setText(bean.getGood_count());
        v.tv_normal_eval_mal.setText(bean.getMiddle_count());
        v.tv_bad_eval_mal.setText(bean.getBad_count());
        // Recolours the three tab labels so that the current praiseType stands out.
        changeEvalColor();

        // Rows arriving here are appended; a null rows field clears the list instead.
        refreshPraise(bean.getRows());
        setListViewHeightBasedOnChildren(myListView);
    }

    /**
     * Treats null and the literal strings 0, 0.0 and 0.00 as unset; any other text counts as a
     * price.
     */
    private boolean isNonZero(String value) {
        return (value != null && !value.equals("0") && !value.equals("0.0") && !value.equals("0.00"));
    }

    /**
     * 改变评论类型的颜色
     */
    private void changeEvalColor() {
        // Each tab label sits in a LinearLayout whose first three children are TextViews. The
        // group matching praiseType gets the highlight colour and the other two groups turn black.
        LinearLayout parent = (LinearLayout) v.tv_good_eval_mal.getParent();
        if ("1".equals(praiseType)) {
            for (int i = 0; i < 3; i++) {
                ((TextView) parent.getChildAt(i)).setTextColor(getResources().getColor(R.color.btn_orange_red_unselected));
            }
        } else {
            for (int i = 0; i < 3; i++) {
                ((TextView) parent.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
            }
        }

        LinearLayout parent1 = (LinearLayout) v.tv_normal_eval_mal.getParent();
        if ("2".equals(praiseType)) {
            for (int i = 0; i < 3; i++) {
                ((TextView) parent1.getChildAt(i)).setTextColor(getResources().getColor(R.color.btn_orange_red_unselected));
            }
        } else {
            for (int i = 0; i < 3; i++) {
                ((TextView) parent1.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
            }
        }

        LinearLayout parent2 = (LinearLayout) v.tv_bad_eval_mal.getParent();
        if ("3".equals(praiseType)) {
            for (int i = 0; i < 3; i++) {
                ((TextView) parent2.getChildAt(i)).setTextColor(getResources().getColor(R.color.btn_orange_red_unselected));
            }
        } else {
            for (int i = 0; i < 3; i++) {
                ((TextView) parent2.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Non-null input is appended to the shared list rather than replacing it, and null empties it;
     * either way the adapter is notified so the list redraws.
     */
    private void refreshPraise(List<PraiseBean> list) {
        if (list != null) {
            this.list.addAll(list);
            myAdapter.notifyDataSetChanged();
        } else {
            this.list.clear();
            myAdapter.notifyDataSetChanged();
        }
    }

    private Indicator indicator;// 指示器
    private IndicatorViewPager indicatorViewPager;// 引导页
    private ImageView mainImage;// 轮播图
    private Timer timer;// 定时器
    private List<String> imgs = null;// 图片

    /**
     * Rebuilds the carousel from the url entries of imageList, then restarts the rotation timer.
     * It runs on every successful detail load, so any earlier timer is cancelled before a new one
     * is made, leaving one five-second tick stream.
     */
    private void initViewPager(List<Map<String, String>> imageList) {
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        imgs.clear();
        // Stops after five images; further entries are ignored.
        for (Map<String, String> url : imageList) {
            if (imgs.size() >= 5) {
                break;
            }
            imgs.add(url.get("url"));
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // Height is three quarters of the screen width: a width of 1080 px gives 1080 / 4 = 270,
        // times 3 = 810 px. Dividing first drops any remainder of the width by 4 before scaling.
        viewPager.getLayoutParams().height = (width / 4 * 3);// 高宽的比例是3：4

        indicator = (Indicator) findViewById(R.id.indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(adapter);

        // 定时器
        if (timer != null) {
            timer.cancel();
        }
        // A daemon Timer whose task runs on the timer's own thread and only posts an event; the
        // pager is moved in onEventMainThread.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                OfferInfoEntity entity = new OfferInfoEntity();
                entity.setCode(1);
                eventBus.post(entity);
            }
        };
        timer.schedule(task, 5000, 5000);// 每5秒刷新一次
    }

    /**
     * Carousel adapter that reads imgs at call time, so refilling imgs in initViewPager changes
     * what it shows.
     */
    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tabs reuse convertView when one is given and inflate tab_guide otherwise.
            return convertView == null ? getLayoutInflater().inflate(R.layout.tab_guide, container, false) : convertView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = new View(getApplicationContext());
                convertView = getLayoutInflater().inflate(R.layout.ac_index_viewpaper, null);
            }
            mainImage = (ImageView) convertView.findViewById(R.id.iv_main);
            // Image paths are relative, so server_url is put in front before loading with the 4:3
            // display option.
            AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + imgs.get(position), mainImage, AppInfo.displayOption4_3);
            return convertView;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

    };

    /**
     * Click dispatcher for views bound in Views; ids not listed fall to default and do nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_share:// 分享
                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    startActivity(new Intent(GoodInfoActivity.this, LoginActivity.class));
                } else {
                    share();
                }
                break;
            case R.id.iv_down:// 下拉
                // Toggles the description WebView between a 45 dp preview and full WRAP_CONTENT
                // height and swaps the arrow icon; requestLayout applies the new height.
                if (v.tv_good_content.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    v.iv_down.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front);
                    v.tv_good_content.getLayoutParams().height = ZZScUtil.dip2px(GoodInfoActivity.this, 45.0F);
                } else {
                    v.iv_down.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring);
                    v.tv_good_content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                v.tv_good_content.requestLayout();
                break;
            case R.id.ll_good_evaluation:
                // Switching review tab resets paging to 2, clears the shown reviews and reloads
                // the detail with the new type; tapping the tab already selected does nothing.
                if (!"1".equals(praiseType)) {// 1.好评 2.中评 3.差评
                    praiseType = "1";
                    page_num = 2;
                    list.clear();
                    showProDialog();
                    requestGoodInfo();
                }
                break;
            case R.id.ll_normal_evaluation:
                // Same reset as the good-review tab, for type 2.
                if (!"2".equals(praiseType)) {// 1.好评 2.中评 3.差评
                    praiseType = "2";
                    page_num = 2;
                    list.clear();
                    showProDialog();
                    requestGoodInfo();
                }
                break;
            case R.id.ll_bad_evaluation:
                // Same reset as the good-review tab, for type 3.
                if (!"3".equals(praiseType)) {// 1.好评 2.中评 3.差评
                    praiseType = "3";
                    page_num = 2;
                    list.clear();
                    showProDialog();
                    requestGoodInfo();
                }
                break;
            case R.id.tv_pay:// 立即支付
                // With no login id it opens login and finishes this screen. When logged in, a
                // missing or empty mailid opens the address prompt. Otherwise ToBuyActivity gets
                // the id, name, description, the price text as displayed (the member price when
                // one applied) and the first carousel image if there is one.
                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    startActivity(new Intent(GoodInfoActivity.this, LoginActivity.class));
                    finish();
                } else {
                    if (AppInfo.LOGIN_INFO.get("mailid") == null || StringUtils.isEquals("", AppInfo.LOGIN_INFO.get("mailid"))) {
                        NoMailIdDialog();
                    } else if (bean != null && bean.getShop_detail() != null) {
                        Intent intent = new Intent(this, ToBuyActivity.class);
                        intent.putExtra("id", goodId);
                        intent.putExtra("title", bean.getShop_detail().getName());
                        intent.putExtra("content", bean.getShop_detail().getDescription());
                        intent.putExtra("price", v.tv_price.getText().toString());
                        if (imgs != null && imgs.size() > 0) {
                            intent.putExtra("img", imgs.get(0));
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_add_car:// 加入购物车
                // Same login rule as buying but with no address check; AddCarActivity gets the
                // same extras.
                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    startActivity(new Intent(GoodInfoActivity.this, LoginActivity.class));
                    finish();
                } else if (bean != null && bean.getShop_detail() != null) {
                    Intent intent = new Intent(this, AddCarActivity.class);
                    intent.putExtra("id", goodId);
                    intent.putExtra("title", bean.getShop_detail().getName());
                    intent.putExtra("content", bean.getShop_detail().getDescription());
                    intent.putExtra("price", v.tv_price.getText().toString());
                    if (imgs != null && imgs.size() > 0) {
                        intent.putExtra("img", imgs.get(0));
                    }
                    startActivity(intent);
                }
                break;
            case R.id.rl_back:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // The dialog is built once and cannot be cancelled with back; its listeners are attached
        // again on every show, replacing the earlier ones.
        if (dialog == null) {
            dialog = new NoTitleDialog(this, R.style.NoTitleDialog, R.layout.dialog_no_title_share);
            dialog.setCancelable(false);
        }
        dialog.show();
        View dialogView = dialog.getView();
        ((RadioButton) dialogView.findViewById(R.id.share_weixin)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shareType = SHARE_WEIXIN;
                }
            }
        });
        ((RadioButton) dialogView.findViewById(R.id.share_sina)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shareType = SHARE_SINA;
                }
            }
        });

        ((TextView) dialogView.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both cases pass the product title, plus the first carousel image with server_url
                // in front when one exists, or else an empty image string.
                switch (shareType) {
                    case SHARE_WEIXIN:
                        AppInfo.toast.show("朋友圈分享", 500);
                        if (imgs != null && imgs.size() > 0) {
                            ZZMobUtil.ShareByFriend(App.app, GoodInfoActivity.this.v.tv_good_title.getText().toString(), "", AppInfo.URL.server_url + imgs.get(0), "http://download.example/app");
                        } else {
                            ZZMobUtil.ShareByFriend(App.app, GoodInfoActivity.this.v.tv_good_title.getText().toString(), "", "", "http://download.example/app");
                        }
                        break;
                    case SHARE_SINA:
                        AppInfo.toast.show("新浪微博分享", 500);
                        if (imgs != null && imgs.size() > 0) {
                            ZZMobUtil.ShareBySinaWeibo(App.app, GoodInfoActivity.this.v.tv_good_title.getText().toString(), AppInfo.URL.server_url + imgs.get(0), "http://download.example/app");
                        } else {
                            ZZMobUtil.ShareBySinaWeibo(App.app, GoodInfoActivity.this.v.tv_good_title.getText().toString(), "", "http://download.example/app");
                        }
                        break;
                    default:

                        break;
                }
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 未有默认地址弹出框
     */
    private void NoMailIdDialog() {
        // Prompt for a missing default address: confirm opens MyAddrActivity and cancel only
        // closes it. It is built once and reused.
        if (mailDialog == null) {
            mailDialog = new NoTitleDialog(GoodInfoActivity.this, R.style.NoTitleDialog, R.layout.dialog_no_title);
            mailDialog.setCancelable(false);
        }
        mailDialog.show();
        View dialogView = mailDialog.getView();
        ((TextView) dialogView.findViewById(R.id.tv_content)).setText("您还没有[默认]收获地址，是否添加？");
        ((TextView) dialogView.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mailDialog.dismiss();
                startActivity(new Intent(GoodInfoActivity.this, MyAddrActivity.class));
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mailDialog.dismiss();
            }
        });

    }

    /**
     * Timer tick handler: code 1 advances the carousel only when there is more than one image. The
     * next pager index wraps to 0 after the last one; with 3 images at index 2 the pager scrolls
     * smoothly back to 0.
     */
    public void onEventMainThread(OfferInfoEntity entity) {
        switch (entity.getCode()) {
            case 1:
                if (imgs.size() > 1 && indicator.getCurrentItem() < imgs.size()) {
                    indicator.setCurrentItem(indicator.getCurrentItem() + 1);
                    int cur = indicatorViewPager.getCurrentItem();
                    int count = imgs == null ? 0 : imgs.size();
                    if (cur < count - 1) {
                        cur++;
                    } else {
                        cur = 0;
                    }
                    indicatorViewPager.setCurrentItem(cur, true);
                }
                break;
        }
    }

    /**
     * Gives the list a fixed height so it can sit inside the ScrollView. The height is one
     * measured template row times the larger of 6 and the list size, plus a divider between rows.
     * Example: 3 reviews, 100 px rows and 2 px dividers give 6*100 + 2*5 = 610 px; 8 reviews give
     * 800 + 14 = 814 px.
     */
    @SuppressLint("InflateParams")
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 至少按6行计算高度
        int row = 6;
        row = row <= list.size() ? list.size() : row;
        View mView = LayoutInflater.from(this).inflate(R.layout.adapter_good_evaluation, null);
        // measure(0, 0) measures with UNSPECIFIED specs, which gives the template row's natural
        // height.
        mView.measure(0, 0);
        int totalHeight = mView.getMeasuredHeight() * row;
        // 获取ListView的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置高度
        System.out.println(listView.getDividerHeight());
        params.height = totalHeight + listView.getDividerHeight() * (row - 1);
        // The cast needs the list to carry margin-capable layout params; all four margins are set
        // to 10 px.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        mlp.setMargins(10, 10, 10, 10);
        // 设置参数
        listView.setLayoutParams(params);
        // The pull-to-refresh wrapper gets the same height as the inner list.
        lv_mall.getLayoutParams().height = totalHeight + listView.getDividerHeight() * (row - 1);
        System.out.println("sh : " + v.scrollView.getChildAt(0).getLayoutParams().height);
    }

    /**
     * Reuses one dialog, setting its message and non-cancelable state again on each show.
     */
    private void showProDialog() {
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread.
     */
    private void myToast(String str) {
        final String message = str;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppInfo.toast.show(message, 500);
            }
        });
    }

    /**
     * Review rows bound to the list passed in, which is the activity's list itself. A ViewHolder
     * cached in the row's tag saves repeated findViewById calls on recycled rows.
     */
    public class MyAdapter extends BaseAdapter {
        int id_row_layout;
        LayoutInflater mInflater;
        ArrayList<PraiseBean> items;

        public MyAdapter(Context context, int id_row_layout, ArrayList<PraiseBean> mOffers) {
            this.id_row_layout = id_row_layout;
            mInflater = LayoutInflater.from(context);
            items = mOffers;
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
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new ViewHolder();
                convertView = mInflater.inflate(id_row_layout, null);

                childViewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                childViewHolder.eval_date = (TextView) convertView.findViewById(R.id.eval_date);
                childViewHolder.ll_stars = (LinearLayout) convertView.findViewById(R.id.ll_stars);
                childViewHolder.eval_content = (TextView) convertView.findViewById(R.id.eval_content);

                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ViewHolder) convertView.getTag();
            }

            childViewHolder.user_name.setText(items.get(position).getUsername());
            childViewHolder.eval_date.setText(items.get(position).getCreatetime());

            String str_shopScore = items.get(position).getScore();
            // The score rounds half-up, so "2.5" lights 3 of 5 stars. The rest are cleared on
            // purpose, because a recycled row may still show stars from a previous review.
            int shopScore = new BigDecimal(str_shopScore).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            for (int i = 0; i < 5; i++) {
                if (i < shopScore) {
                    childViewHolder.ll_stars.getChildAt(i).setSelected(true);
                } else {
                    childViewHolder.ll_stars.getChildAt(i).setSelected(false);
                }
            }

            childViewHolder.eval_content.setText(items.get(position).getContent());
            return convertView;
        }

        class ViewHolder {
            TextView user_name;
            TextView eval_date;
            LinearLayout ll_stars;
            TextView eval_content;
        }

    }

    /**
     * Unregisters and cancels the timer so that no more ticks are posted to this screen once it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Views used by this screen; those with InjectBinder send their clicks to click(View).
     */
    class Views {
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        RelativeLayout rl_back;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        ImageView iv_down;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_heart;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        ImageView iv_heart;
        TextView tv_title;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        ImageView iv_share;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        TextView tv_pay;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        TextView tv_add_car;

        TextView tv_good_title;
        TextView tv_heart_count;
        TextView tv_price;
        TextView tv_order_price_name;
        TextView tv_older_price;
        TextView tv_stars_grade;
        TextView tv_people_count;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_stars;
        TextView tv_old_price;
        TextView tv_good_eval_mal;
        TextView tv_normal_eval_mal;
        TextView tv_bad_eval_mal;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_good_evaluation;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_normal_evaluation;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        LinearLayout ll_bad_evaluation;

        WebView tv_good_content;// 商品描述
        WebView tv_good_param;// 商品参数

        ScrollView scrollView;
    }

    /**
     * Handles request results; only a zero status with the share key is parsed. A body of exactly
     * {} is ignored, and unparseable JSON shows a failure toast, as does any non-zero status.
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {

            Gson gson = new Gson();
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_SHARE) {
                String resultStr = requestEntityFragmentEntity.getResponseEntity().getContentAsString();
                if (resultStr.equals("{}")) {
                    return;
                }
                CommonBackBean commonBackBean;
                try {
                    commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(),
                            CommonBackBean.class);
                } catch (JsonSyntaxException e) {
                    commonBackBean = null;
                }
                if (commonBackBean == null) {
                    AppInfo.toast.show("网络请求失败", 500);
                } else if ("0".equals(commonBackBean.getCode())) {
                }
            }
        } else {
            AppInfo.toast.show("网络请求失败", 500);
        }
    }

    /**
     * Share result events: statuses 2 and 4 each claim points for the logged-in user through
     * IntegralModel, passing "2" and "1" in turn; other statuses are ignored.
     */
    public void onEventMainThread(ShareMsgBean shareMsgBean) {
        switch (shareMsgBean.getStatus()) {
            case 2:
                // 领取积分
                if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                    IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"), "2");
                }
                break;
            case 4:
                // 领取积分
                if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                    IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"), "1");
                }
                break;
        }
    }

    /**
     * 刷新点赞按钮回调
     */
    class MyRequestCallback implements RequestUtil.RequestCallBack {
        /**
         * On success it flips the cached like state and count: liked with praise_num 7 becomes
         * unliked with 6, and a count of 0 never goes below 0. Both heart views then become
         * clickable again, ending the lock set by the click listeners.
         */
        @Override
        public void OnSuccess(String... content) {
            // praise_num must be an integer string; it is read from the cached detail, not from
            // the response content.
            int praise_num = Integer.parseInt(bean.getShop_detail().getPraise_num());
            if (bean.getShop_detail().getIspraise_count() != null && "1".equals(bean.getShop_detail().getIspraise_count())) {
                bean.getShop_detail().setIspraise_count("0");
                v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d);
                if (praise_num > 0) {
                    praise_num--;
                }
            } else {
                bean.getShop_detail().setIspraise_count("1");
                v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
                praise_num++;
            }
            v.tv_heart_count.setText("" + praise_num);
            bean.getShop_detail().setPraise_num(String.valueOf(praise_num));
            v.ll_heart.setClickable(true);
            v.iv_heart.setClickable(true);
        }

        /**
         * A failed request leaves like state and count unchanged and only unlocks the heart views.
         */
        @Override
        public void OnFailed(String... content) {
            v.ll_heart.setClickable(true);
            v.iv_heart.setClickable(true);
        }
    }

}
