/*
 * Shows the detail of one photo-show item. init reads the item id from the launching intent and
 * requests the detail JSON. A parsed response goes to setData, which fills the header views and
 * passes the image list to initViewPager to build a carousel of at most five images. A daemon
 * Timer posts an event every five seconds, and onEventMainThread advances the pager on the main
 * thread. Both heart views run the same praise toggle, and MyRequestCallback applies its result to
 * the first contentpic entry of the shared bean.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.garteno.sdgb.entity.PhotoShowInfoBean;
import com.garteno.sdgb.entity.event.OfferInfoEntity;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.utils.RequestUtil;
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
 * 摄影展示 - 详情
 */
@InjectLayer(R.layout.ac_photoshow_info)
public class PhotoShowInfoActivity extends BaseActivity {

    @InjectAll
    Views v;

    /**
     * Item id from the "id" intent extra, sent as the detail request's id parameter; it stays null
     * if the extra is absent.
     */
    private String id;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Created in initViewPager once a detail response succeeds and cancelled in onDestroy, so it
     * is null if the detail never loaded.
     */
    private Timer timer;
    private ProgressDialog proDialog;
    /*是否请求详情*/
    private boolean infoRequestFlag;
    /**
     * Parsed detail response, or null before it arrives or after a parse failure; the praise code
     * reads and rewrites its first contentpic entry in place.
     */
    PhotoShowInfoBean bean;

    /**
     * Image paths relative to server_url, capped at five; the adapter's getCount and
     * getViewForPage read this list, so it must be filled before setAdapter is called.
     */
    private List<String> imgs = null;
    /**
     * indecatorViewPager的适配器，提供各个View以及各个Tab
     */
    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public View getViewForTab(final int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_guide, container, false);
            }
            return convertView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getViewForPage(final int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ac_index_viewpaper, null);
            }

            // mainImage is reassigned for every page built, so afterwards it holds the most
            // recently built page's view, not the visible one.
            mainImage = (ImageView) convertView.findViewById(R.id.iv_main);
            AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + imgs.get(position), mainImage, AppInfo.displayOption4_3);

            return convertView;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }
    };
    private IndicatorViewPager indicatorViewPager;
    private Indicator indicator;

    private ImageView mainImage;

    Handler handler;
    MyRequestCallback callback;
    RequestUtil ru;

    /**
     * Registers on the event bus before any carousel tick can be posted, builds the callback and
     * request helper the heart listeners need, and only then requests the detail.
     */
    @InjectInit
    private void init() {
        handler = new Handler();
        eventBus.register(this);
        id = getIntent().getStringExtra("id");
        proDialog = new ProgressDialog(this);
        v.tv_title.setText("萌图详情");
        v.rl_back.setVisibility(View.VISIBLE);
        callback = new MyRequestCallback();
        ru = new RequestUtil(this);
        v.ll_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both heart views are disabled together so a second tap cannot send another
                // praise request while one is pending; they come back either in the login branch
                // below or from MyRequestCallback after 500 ms.
                v.ll_heart.setClickable(false);
                v.iv_heart.setClickable(false);

                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    v.ll_heart.setClickable(true);
                    v.iv_heart.setClickable(true);
                    startActivity(new Intent(PhotoShowInfoActivity.this, LoginActivity.class));
                    return;
                }
                // An item that did not load has nothing to praise; the hearts stay disabled.
                if (bean == null || bean.getContentpic() == null || bean.getContentpic().isEmpty()) return;
                // An is_praised value of "1" means the item is currently praised, so the praise is
                // deleted; a missing or any other value adds one.
                if (bean.getContentpic().get(0).get("is_praised") != null && "1".equals(bean.getContentpic().get(0).get("is_praised"))) {
                    ru.deletePraiseRequest(bean.getContentpic().get(0).get("id"), "3", null, callback);
                } else {
                    ru.addPraiseRequest(bean.getContentpic().get(0).get("id"), "3", null, callback);
                }
            }
        });
        v.iv_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same toggle as the ll_heart listener, with the two setClickable calls in the
                // other order.
                v.iv_heart.setClickable(false);
                v.ll_heart.setClickable(false);
                if (AppInfo.LOGIN_INFO == null || AppInfo.LOGIN_INFO.get("id") == null) {
                    v.iv_heart.setClickable(true);
                    v.ll_heart.setClickable(true);
                    startActivity(new Intent(PhotoShowInfoActivity.this, LoginActivity.class));
                    return;
                }
                if (bean == null || bean.getContentpic() == null || bean.getContentpic().isEmpty()) return;
                if (bean.getContentpic().get(0).get("is_praised") != null && "1".equals(bean.getContentpic().get(0).get("is_praised"))) {
                    ru.deletePraiseRequest(bean.getContentpic().get(0).get("id"), "3", null, callback);
                } else {
                    ru.addPraiseRequest(bean.getContentpic().get(0).get("id"), "3", null, callback);
                }
            }
        });
        requestInfo();
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * 请求详情
     */
    private void requestInfo() {
        // The dialog cannot be cancelled by the user and is dismissed only inside the first
        // matching callback.
        showProDialog();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", id);
        // currentUserid is sent only when a logged-in user id exists; otherwise the request
        // carries just the item id.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null)
            params.put("currentUserid", AppInfo.LOGIN_INFO.get("id"));
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_PHOTO_SHOW_INFO);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        // Set just before the call and cleared by the first callback for this key; getIsContinue
        // returns it, so any later callback for the same key is ignored.
        infoRequestFlag = true;
        FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/contentpicDetail.do", params, config_info, new AjaxTimeCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_PHOTO_SHOW_INFO:
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            // A null body is reported with the timeout toast, while a body that
                            // cannot be used gets the load-failure toast below.
                            if (status.getContentAsString() != null) {
                                System.out.println(status.getContentAsString());
                                Gson gson = new Gson();
                                try {
                                    bean = gson.fromJson(status.getContentAsString(),
                                            new TypeToken<PhotoShowInfoBean>() {
                                            }.getType());
                                } catch (JsonSyntaxException e) {
                                    bean = null;
                                }
                                // setData reads index 0 of contentpic, so it is only called when
                                // the list has at least one entry; an empty or non-JSON body fails too.
                                if (bean == null || bean.getContentpic() == null || bean.getContentpic().size() <= 0) {
                                    AppInfo.toast.myToast("加载失败", 500);
                                } else {
                                    setData(bean);
                                }
                            } else {
                                AppInfo.toast.myToast("连接超时", 500);
                            }
                            // Reached on success, failure and timeout alike, but only on the first
                            // callback.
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
     * Called only with a bean that has at least one contentpic entry. It builds the carousel
     * first, then fills avatar, time, name, text, count and heart icon from entry 0.
     */
    private void setData(PhotoShowInfoBean bean) {
        initViewPager(bean.getImgList());
        // The avatar is the first avatarUrl entry's url prefixed with server_url; without one, an
        // empty string is passed to the loader for the head view.
        if (bean.getAvatarUrl() != null && bean.getAvatarUrl().size() > 0) {
            AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + bean.getAvatarUrl().get(0).get("url"), v.iv_user_head,
                    AppInfo.displayOptionH);
        } else {
            AppInfo.imageLoader.displayImage("", v.iv_user_head, AppInfo.displayOptionH);
        }
        v.tv_time.setText(bean.getContentpic().get(0).get("createdate"));
        v.tv_user_name.setText(bean.getContentpic().get(0).get("username"));
        v.tv_content.setText(bean.getContentpic().get(0).get("content"));
        // A null praisenum leaves the count text as it was.
        if (bean.getContentpic().get(0).get("praisenum") != null)
            v.tv_heart_count.setText(bean.getContentpic().get(0).get("praisenum"));
        // Only the praised state changes the icon here; an unpraised item keeps the icon it
        // already has.
        if (StringUtils.isEquals(bean.getContentpic().get(0).get("is_praised"), "1")) {
            v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
        }
    }

    /**
     * Iterates the list directly, so getImgList must not return null here.
     */
    private void initViewPager(List<Map<String, String>> list) {
        if (imgs == null)
            imgs = new ArrayList<String>();
        // Clearing the existing list, rather than replacing it, keeps the list instance the
        // adapter reads and stops a repeated call from appending.
        imgs.clear();
        for (Map<String, String> url : list) {
            // With eight images in the response, only the first five are kept.
            if (imgs.size() >= 5) {
                //限制轮播条数在5条内
                break;
            }
            imgs.add(url.get("url"));
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        WindowManager wm = this.getWindowManager();
        // Integer division happens before the multiply: a width of 1080 gives 270 * 3 = 810, and
        // 1081 also gives 810.
        int width = wm.getDefaultDisplay().getWidth();
        //设置ViewPager的高度为屏幕宽度的3/4
        viewPager.getLayoutParams().height = (width / 4) * 3;

        indicator = (Indicator) findViewById(R.id.indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(adapter);

        // The timer is created as a daemon. Its task runs on the timer thread and only posts an
        // event with code 1, so the pager is moved in onEventMainThread; the first tick comes
        // after 5000 ms, then every 5000 ms.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                OfferInfoEntity entity = new OfferInfoEntity();
                entity.setCode(1);
                eventBus.post(entity);
            }
        };
        timer.schedule(task, 5000, 5000);
    }

    /**
     * 事件接收
     *
     * @param entity
     */
    public void onEventMainThread(OfferInfoEntity entity) {
        // Code 1 is the carousel tick posted by the timer task.
        switch (entity.getCode()) {
            case 1:
                // With zero or one image the carousel does not move.
                if (imgs.size() > 1) {
                    if (indicator.getCurrentItem() < imgs.size()) {
                        indicator.setCurrentItem(indicator.getCurrentItem() + 1);
                        int cur = indicatorViewPager.getCurrentItem();
                        int count = imgs == null ? 0 : imgs.size();
                        // Wraps around: with five images, page 2 goes to 3 and page 4 goes back to
                        // 0, animated through setCurrentItem(cur, true).
                        if (cur < count - 1) {
                            cur++;
                        } else {
                            cur = 0;
                        }
                        indicatorViewPager.setCurrentItem(cur, true);
                    }
                }
                break;
        }
    }

    private void showProDialog() {
        proDialog.setMessage("请稍后");
        proDialog.setCancelable(false);
        proDialog.show();
    }

    /**
     * Unregisters from the bus and stops the timer so no further carousel tick arrives after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        // 解除事件绑定
        eventBus.unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    class Views {
        TextView tv_title;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        ImageView iv_heart;
        LinearLayout ll_heart;
        CircleImageView iv_user_head;
        TextView tv_user_name;
        TextView tv_time;
        TextView tv_content;
        TextView tv_heart_count;
    }

    /**
     * 点赞回调
     */
    class MyRequestCallback implements RequestUtil.RequestCallBack {

        /**
         * Decides the new state from the local is_praised, not from the response content. It flips
         * that value in entry 0 and adjusts the count: praisenum "7" while praised becomes "0" and
         * 6, while unpraised "1" and 8. An empty praisenum counts as 0, and the count never drops
         * below 0. Both values are written back so the next tap chooses the right request.
         */
        @Override
        public void OnSuccess(String... content) {
            String praisenum = bean.getContentpic().get(0).get("praisenum");
            int praise_num = StringUtils.isEmpty(praisenum) ? 0 : Integer.parseInt(praisenum);
            if (bean.getContentpic().get(0).get("is_praised") != null
                    && "1".equals(bean.getContentpic().get(0).get("is_praised"))) {
                //取消点赞

                bean.getContentpic().get(0).put("is_praised", "0");
                v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d);
                if (praise_num > 0) {
                    praise_num = praise_num - 1;
                }
            } else {
                //点赞
                bean.getContentpic().get(0).put("is_praised", "1");
                v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
                praise_num = praise_num + 1;
            }
            v.tv_heart_count.setText(praise_num + "");
            bean.getContentpic().get(0).put("praisenum", String.valueOf(praise_num));
            // The hearts are re-enabled only after 500 ms, giving a short pause before the next
            // toggle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.ll_heart.setClickable(true);
                    v.iv_heart.setClickable(true);
                }
            }, 500);
        }

        /**
         * On failure, bean, count and icon are left unchanged; only the hearts are re-enabled
         * after the same 500 ms.
         */
        @Override
        public void OnFailed(String... content) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.ll_heart.setClickable(true);
                    v.iv_heart.setClickable(true);
                }
            }, 500);

        }
    }

}
