/*
 * Shows the details of one online offer: init reads the offer id from the launching Intent, shows
 * a progress dialog and requests the offer from the server. The HTTP callback parses the reply
 * into an OfferInfoBean and posts it as an OfferInfoEntity with code 0, so setData fills the
 * title, prices, HTML description and image carousel from onEventMainThread. initViewPager starts
 * a timer that posts code 1 every five seconds, and the same handler then advances the carousel.
 * Other bus events handle share replies and award points after a share, and onDestroy unregisters
 * from the bus and stops the timer.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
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
import com.garteno.sdgb.application.App;
import com.garteno.sdgb.entity.OfferInfoBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.OfferInfoEntity;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.event.ShareMsgBean;
import com.garteno.sdgb.model.IntegralModel;
import com.garteno.sdgb.utils.ZZMobUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.utils.indicator.Indicator;
import com.garteno.sdgb.utils.indicator.IndicatorViewPager;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络优惠
 *
 */
@InjectLayer(R.layout.ac_offer_info)
public class OfferInfoActivity extends BaseActivity {
    /**
     * Filled by the injection framework; the two fields marked with InjectBinder send their clicks
     * to click(View).
     */
    @InjectAll
    Views v;
    private EventBus eventBus = EventBus.getDefault();
    public int STATRVIEWNUMBER = 0;

    /**
     * Taken from the "id" Intent extra; when empty, requestData stops before any request is made.
     */
    private String offer_id;
    /**
     * Shown from init and dismissed either after the offer is shown (event code 0) or by any
     * myToast call.
     */
    private ProgressDialog proDialog;


    // viewpage使用
    private Indicator indicator;
    private IndicatorViewPager indicatorViewPager;
    private ImageView mainImage;
    /**
     * Relative image paths from the offer; each one is prefixed with the server URL when loaded or
     * shared.
     */
    private List<String> imgs = null;
    /**
     * Created in initViewPager and cancelled both on back and in onDestroy; stays null if no offer
     * was shown.
     */
    private Timer timer = null;


    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        ImageView iv_share;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        TextView tv_title;
        ViewPager pager;
        LinearLayout ll_selector;
        TextView tv_offer_title;
        TextView tv_price;
        TextView tv_old_price;
        WebView tv_offer_content;
    }

    @InjectInit
    private void init() {

        // The dialog must exist before requestData, because myToast dismisses it on every error
        // path.
        proDialog = new ProgressDialog(this);
        showProDialog();
        offer_id = getIntent().getStringExtra("id");
        // Registered before requestData so the code 0 event posted by the HTTP callback has a
        // receiver.
        eventBus.register(this);
        v.tv_title.setText("优惠详情");
        v.rl_back.setVisibility(View.VISIBLE);
        requestData();

    }

    /**
     * Sharing needs a logged-in user with an "id"; otherwise LoginActivity is opened instead.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    startActivity(new Intent(OfferInfoActivity.this, LoginActivity.class));
                } else {
                    AppInfo.toast.show("朋友圈分享", 500);
                    // The first image is shared when the offer has any; otherwise an empty image
                    // path is passed.
                    if (imgs != null && imgs.size() > 0) {
                        ZZMobUtil.ShareByFriend(App.app, v.tv_offer_title.getText().toString(), "", AppInfo.URL.server_url + imgs.get(0), "http://download.example/app");
                    } else {
                        ZZMobUtil.ShareByFriend(App.app, v.tv_offer_title.getText().toString(), "", "", "http://download.example/app");
                    }
                }


                break;
            case R.id.rl_back:
                // Stops the carousel timer at once, so it does not post further code 1 events
                // while the activity is finishing.
                if (timer != null) {
                    timer.cancel();
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void initViewPager(ArrayList<Map<String, String>> urls) {
        if (imgs == null) {
            imgs = new ArrayList<String>();
        }
        for (Map<String, String> map : urls) {
            imgs.add(map.get("url"));
        }

        // 初始化viewPage
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // 给viewpage设置高度
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // The pager is 3/4 of the screen width, with integer division done first: a 1080 px width
        // gives 1080/4*3 = 810 px.
        viewPager.getLayoutParams().height = width / 4 * 3;

        // Indicator是Pagerindicator的对象
        indicator = (Indicator) findViewById(R.id.indicator);
        // 把indicator和viewpage绑定在一起
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(adapter);

        // A daemon timer; its task runs off the UI thread, so it only posts an event and leaves
        // the pager change to onEventMainThread.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                OfferInfoEntity event = new OfferInfoEntity();
                event.setCode(1);
                eventBus.post(event);
            }
        };
        // First tick after 5 s, then one every 5 s, each posting an OfferInfoEntity with code 1.
        timer.schedule(task, 5000, 5000);
    }


    /**
     * Page views come from imgs, so the adapter must only be attached after initViewPager has
     * filled the list.
     */
    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a tab view when the pager hands one back, and inflates only when none is
            // given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_guide, container, false);
            }
            return convertView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                View view = new View(getApplicationContext());
                convertView = getLayoutInflater().inflate(R.layout.ac_index_viewpaper, null);
            }
            mainImage = ((ImageView) convertView
                    .findViewById(R.id.iv_main));
            // Every call re-binds the image for this position, so recycled page views show the
            // right picture.
            AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + imgs.get(position), mainImage, AppInfo.displayOption4_3);

            return convertView;
        }


        @Override
        public int getCount() {
            return imgs.size();
        }

    };

    /**
     * Set before the request and cleared on the first handled reply, so any later callback for the
     * same key returns early; getIsContinue reports it to the HTTP library.
     */
    private boolean infoRequestFlag;

    private void requestData() {
        if (StringUtils.isEmpty(offer_id)) {
            myToast("未找到商品");
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", offer_id + "");
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_OFFER_INFO);
        config_info.setTimeout(10 * 1000);
        // The request gets a 10 s timeout, and the library's time setting is 1.
        config_info.setTime(1);
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/onsaleDetail.do", params, config_info,
                new AjaxTimeCallBack() {
                    @Override
                    public void callBack(ResponseEntity responseEntity) {
                        switch (responseEntity.getKey()) {
                            case AppInfo.KEY_OFFER_INFO: {
                                if (!infoRequestFlag) {
                                    return;
                                }
                                infoRequestFlag = false;

                                // A null body counts as a timeout; an offer without image URLs
                                // (getUrl null) is shown as "no offers".
                                if (responseEntity.getContentAsString() != null) {
                                    System.out.println(responseEntity.getContentAsString());
                                    Gson gson = new Gson();

                                    OfferInfoBean object;
                                    try {
                                        object = gson.fromJson(responseEntity.getContentAsString(), new TypeToken<OfferInfoBean>() {
                                        }.getType());
                                    } catch (JsonSyntaxException e) {
                                        // Not JSON (an error page): a failed answer, as a timeout is.
                                        myToast("连接超时");
                                        return;
                                    }


                                    if (object != null && object.getUrl() != null) {
                                        // The bean is sent through the event bus, so the views are
                                        // only touched in onEventMainThread.
                                        OfferInfoEntity event = new OfferInfoEntity();
                                        event.setBean(object);
                                        event.setCode(0);
                                        eventBus.post(event);
                                    } else {
                                        // 提示为空
                                        myToast("暂无优惠活动");
                                    }


                                } else {
                                    // 提示连接超时
                                    myToast("连接超时");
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

    private void setData(OfferInfoBean offerInfo) {
        // Builds the carousel first, so imgs is filled before any timer tick can reach case 1.
        initViewPager(offerInfo.getUrl());
        v.tv_offer_title.setText(offerInfo.getName());
        v.tv_price.setText("¥ " + offerInfo.getNowprice());
        v.tv_old_price.setText("¥ " + offerInfo.getOlderprice());
        // Adds the strike-through flag to the old price text.
        v.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        loadingWeb(v.tv_offer_content, offerInfo.getDescription());
    }

    public void onEventMainThread(OfferInfoEntity event) {
        switch (event.getCode()) {
            case 0:
                setData(event.getBean());
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                break;
            case 1:
                // Moves only when there is more than one image; the pager index wraps to 0 after
                // the last page, so with 3 images index 0 goes to 1 and index 2 goes back to 0.
                if (imgs.size() > 1 && indicator.getCurrentItem() < imgs.size()) {
                    indicator.setCurrentItem(indicator.getCurrentItem() + 1);
                    int current_page = indicatorViewPager.getCurrentItem() < (imgs == null ? 0 : imgs.size()) - 1 ? indicatorViewPager
                            .getCurrentItem() + 1 : 0;
                    indicatorViewPager.setCurrentItem(current_page, true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the UI thread so it can be called from the HTTP callback; it also dismisses the
     * progress dialog, so each failure path ends the wait.
     */
    private void myToast(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppInfo.toast.show(msg, 500);
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
            }
        });
    }

    private void showProDialog() {
        proDialog.setMessage("请稍后");
        // Not cancellable, so the user waits until a reply or an error toast dismisses it.
        proDialog.setCancelable(false);
        proDialog.show();
    }

    private void loadingWeb(WebView myWebView, String tag) {

        System.out.println(tag);
        // Loads the description as inline HTML text in UTF-8, with no base URL.
        myWebView.loadDataWithBaseURL(null, tag, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps a timer tick that is already posting from reaching views that
        // are being destroyed.
        eventBus.unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        final Gson gson = new Gson();
        // A non-zero status shows a network failure toast whatever the request key was.
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
            switch (requestEntityFragmentEntity.getResponseEntity()
                    .getKey()) {
                case AppInfo.KEY.KEY_MyCENTER_SHARE:
                    // An empty JSON object "{}" is not parsed into a CommonBackBean.
                    if (!requestEntityFragmentEntity.getResponseEntity()
                            .getContentAsString().equals("{}")) {
                        CommonBackBean cb = gson
                                .fromJson(
                                        requestEntityFragmentEntity
                                                .getResponseEntity()
                                                .getContentAsString(),
                                        CommonBackBean.class);
                        if (cb.getCode().equals("0")) {

                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            AppInfo.toast.show("网络请求失败", 500);
        }
    }

    public void onEventMainThread(ShareMsgBean shareMsgBean) {
        switch (shareMsgBean.getStatus()) {
            // Share statuses 2 and 4 each award points to a logged-in user, sending "2" and "1"
            // respectively as the last argument.
            case 2:// 分享赠送活动赠送积分
                if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                    IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"), "2");
                }
                break;
            case 4:// 分享赠送活动赠送积分
                if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                    IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"), "1");
                }
                break;
        }
    }
}
