/*
 * Shows one order's shop with its average rating, praise count and past comments, and lets the
 * user rate and comment on the order or toggle a praise of the shop. init reads the order from the
 * intent and calls initData, whose response comes back through EventBus to onEventMainThread,
 * which fills the header, the three tab counts and the full comment list. click filters
 * commentList into tempList, the list the adapter shows, by score, and the save button calls
 * savaData, whose reply also arrives in onEventMainThread. The praise icon calls RequestUtil, and
 * MyRequestCallback updates the cached CommentsListBean and the icon locally on success.
 */
package com.garteno.sdgb.view.activity.myOrder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.entity.center.CommentBean;
import com.garteno.sdgb.entity.center.CommentsListBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.RequestUtil;
import com.garteno.sdgb.utils.Utility;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.adapter.mycenter.CommentListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 订单评论界面
 */
@InjectLayer(R.layout.ac_myorder_comment)
public class MyOrderCommentActivity extends BaseActivity {
    /**
     * Filled by the injection framework, which matches each field in Views to the view with the
     * same id; init then reads and writes these fields.
     */
    @InjectAll
    Views v;
    /**
     * Both network callbacks post their responses here, and this activity only receives them while
     * registered, between onResume and onPause.
     */
    EventBus eventBus = EventBus.getDefault();

    /**
     * The order passed in under the "order" extra; its shop id and order id feed both requests.
     */
    private OrdersBean ordersBean;
    /*服务器返回的全部评论*/
    private ArrayList<CommentBean> commentList;
    /*按当前标签筛选后显示的评论*/
    private ArrayList<CommentBean> tempList;
    /**
     * Bound to tempList, so changing tempList and calling notifyDataSetChanged is what updates the
     * visible list.
     */
    private CommentListAdapter adapter;
    //1好评，2中评，3差评
    private int type = 1;
    /**
     * Set from the shop comment response; the praise click handler and MyRequestCallback both read
     * and change it, so they rely on that response having arrived first.
     */
    private CommentsListBean ordersListBean;
    /**
     * Sends the add-praise and delete-praise requests, which report back through callback.
     */
    private RequestUtil ru;
    private MyRequestCallback callback;


    /**
     * Runs once the layout and views are injected; builds the header from the order, selects the
     * good-review tab and starts loading the shop's comments.
     */
    @InjectInit
    private void init() {
        ru = new RequestUtil(MyOrderCommentActivity.this);
        // 获取订单数据
        Intent intent = getIntent();
        // Expects the starting intent to carry extras with a serializable OrdersBean under
        // "order".
        ordersBean = (OrdersBean) intent.getExtras().getSerializable("order");
        // The two rating bars are looked up by id explicitly rather than relying on field-name
        // injection.
        v.ratingBar = (RatingBar) findViewById(R.id.RatingBar01);
        v.ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
        callback = new MyRequestCallback();
        // Shop names longer than eleven characters are shown as their first twelve characters
        // followed by "..."; shorter or null names are set as they are.
        v.TextView02.setText(ordersBean.getShopname() != null && ordersBean.getShopname().length() > 11 ? ordersBean.getShopname().substring(0, 12) + "..." : ordersBean.getShopname());

        // The praise count and praise icon are shown only for orders whose type equals 1; any
        // other or null type hides them.
        if (ordersBean.getType() != null && ordersBean.getType().equals(1)) {
            v.textView1.setVisibility(View.VISIBLE);
            v.imageView1.setVisibility(View.VISIBLE);
        } else {
            v.textView1.setVisibility(View.GONE);
            v.imageView1.setVisibility(View.GONE);
        }
        v.tv_title.setText("评论中心");
        v.tv_loginstate.setText("保存");
        // Tab 1 is selected here to match the good-review filter that onEventMainThread applies
        // when the comments first load.
        setSelected(1);
        initData(ordersBean.getShopid());
        //筛选后的评论
        tempList = new ArrayList<>();
        //全部评论
        commentList = new ArrayList<>();
        // The adapter keeps a reference to tempList, so the list must be cleared and refilled in
        // place, not replaced.
        adapter = new CommentListAdapter(this, tempList);
        v.lv_comment.setAdapter(adapter);
    }


    /**
     * 云评论，点赞数据
     */
    private void initData(String shopid) {
        // Any open loading dialog is closed before a new one opens, so at most one spinner is on
        // screen.
        DialogUtil.dismissLoading();
        DialogUtil.showLoading(this);
        String url_info = AppInfo.URL.server_url + "mobile/getPraiseByShopId.do";
        InternetConfig config_info = new InternetConfig();
        // This key tags the response so the callback and onEventMainThread can tell it from the
        // save request.
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_COMMENT_INFO);
        config_info.setTimeout(20000);       //设置请求超时的时间 单位:毫秒
        config_info.setTime(20);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        // 填充head集合
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie",
                    "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }

        // 填充请求参数集合
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("shopid", shopid);
        // 使用FastHttpHander方法ajax请求

        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {

            // State for this single request only, since each call creates a fresh callback object.
            int count = 0;

            @Override
            public void callBack(ResponseEntity arg0) {
                DialogUtil.dismissLoading();
                // Status 1 means the request failed; the user gets a short toast and nothing is
                // posted.
                if (arg0.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (arg0.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_COMMENT_INFO:
                            // Wrapping the response in an event hands its parsing to
                            // onEventMainThread instead of doing it in this callback.
                            RequestEntityFragmentEntity event = new RequestEntityFragmentEntity();
                            event.setResponseEntity(arg0);
                            eventBus.post(event);
                            break;
                    }
                }
            }

            @Override
            public boolean getIsContinue() {
                // The first call answers true and counts itself; every later call answers false.
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        });
    }


    /**
     * 提交订单评论
     */
    private void savaData() {
        // Submits the user's score and comment for this order; the reply is handled in
        // onEventMainThread under the save key.
        DialogUtil.dismissLoading();
        DialogUtil.showLoading(this);
        String url_info = AppInfo.URL.server_url + "mobile/praiseOrder.do";
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_COMMENT_SET);
        config_info.setTimeout(20000);       //设置请求超时的时间 单位:毫秒
        config_info.setTime(20);
        // 填充head集合
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie",
                    "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // 填充请求参数集合
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("shopid", ordersBean.getShopid());
        params.put("orderid", ordersBean.getId());
        // The rating is cast to int, which drops any fraction, so a rating of 3.5 is sent as "3".
        params.put("score", ((int) v.ratingBar.getRating()) + "");
        // Concatenating with "" turns the editor text into a String, and an empty editor sends an
        // empty content value.
        params.put("content", "" + v.editText1.getText());
        // 使用FastHttpHander方法ajax请求
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {

            int count = 0;

            @Override
            public void callBack(ResponseEntity arg0) {
                DialogUtil.dismissLoading();
                if (arg0.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (arg0.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_COMMENT_SET:
                            RequestEntityFragmentEntity event = new RequestEntityFragmentEntity();
                            event.setResponseEntity(arg0);
                            eventBus.post(event);
                            break;
                    }
                }
            }


            @Override
            public boolean getIsContinue() {
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        });
    }


    /**
     * Handles clicks for every view bound in Views; ids without a case are ignored, and v here is
     * the clicked view, so the Views field is reached through this.v.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                Handler_Ui.hideSoftKeyboard(this.v.editText1);
                finish();
                break;
            // Good tab: keeps scores of 4 or more. With scores 5, 3, 1 and 4 in commentList,
            // tempList becomes 5 and 4.
            case R.id.textView2:
                type = 1;
                setSelected(1);
                tempList.clear();
                for (int i = 0; i < commentList.size(); i++) {
                    if (commentList.get(i).getScore() >= 4) {
                        tempList.add(commentList.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                Utility.setListViewHeightBasedOnChildren(this.v.lv_comment);
                break;
            // Middle tab: keeps only comments scored exactly 3.
            case R.id.textView3:
                type = 2;
                setSelected(2);
                tempList.clear();
                for (int i = 0; i < commentList.size(); i++) {
                    if (commentList.get(i).getScore() == 3) {
                        tempList.add(commentList.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                Utility.setListViewHeightBasedOnChildren(this.v.lv_comment);
                break;
            // Bad tab: keeps scores below 3, so 1, 2 and also 0.
            case R.id.textView4:
                type = 3;
                setSelected(3);
                tempList.clear();
                for (int i = 0; i < commentList.size(); i++) {
                    if (commentList.get(i).getScore() < 3) {
                        tempList.add(commentList.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                // Height is recomputed from the children after each refill, since the list is
                // sized to its content.
                Utility.setListViewHeightBasedOnChildren(this.v.lv_comment);
                break;
            case R.id.tv_loginstate:
                savaData();
                break;
        }
    }

    /**
     * Called by EventBus on the main thread for both the shop comment response and the save
     * response, which are told apart by key; status 0 means the data arrived.
     */
    public void onEventMainThread(RequestEntityFragmentEntity event) {
        DialogUtil.dismissLoading();
        //判断是否获取网络数据
        if (event.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();
            //获取服务器数据
            if (event.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_COMMENT_INFO) {
                // An empty JSON object "{}" means no data, and the whole update is skipped.
                if (!event.getResponseEntity().getContentAsString().equals("{}")) {
                    ordersListBean = gson.fromJson(event.getResponseEntity().getContentAsString(), CommentsListBean.class);
                    // An ispraise_count of "1" means the user has already praised the shop, and it
                    // picks the praised icon; any other value picks the other icon.
                    if (ordersListBean.getIspraise_count().equals("1")) {
                        v.imageView1.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
                    } else {
                        v.imageView1.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_parking_normal);
                    }

                    // The listener is attached only after the comment data has loaded, so
                    // ordersListBean is set when it runs.
                    v.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                                // Inside this listener v is the clicked icon, not the Views field;
                                // it stays unclickable until MyRequestCallback re-enables it,
                                // which blocks repeated taps while a request is open.
                                v.setClickable(false);
                                if (ordersListBean.getIspraise_count() != null && "1".equals(ordersListBean.getIspraise_count())) {
                                    ru.deletePraiseRequest(ordersBean.getShopid(), "1", String.valueOf(0), callback);
                                } else {
                                    ru.addPraiseRequest(ordersBean.getShopid(), "1", String.valueOf(0), callback);
                                }
                            } else {
                                startActivity(new Intent(MyOrderCommentActivity.this, LoginActivity.class));
                            }
                        }
                    });
                    // The average score string is parsed as a float, so "4.5" shows four and a
                    // half stars.
                    v.ratingBar1.setRating(Float.parseFloat(ordersListBean.getAvg_score()));
                    v.textView1.setText(ordersListBean.getPraise_num() + "");
                    v.TextView04.setText(ordersListBean.getAvg_score() + "");
                    v.textView2.setText("好评( " + ordersListBean.getGood_count() + " )");
                    v.textView3.setText("中评( " + ordersListBean.getMiddle_count() + " )");
                    v.textView4.setText("差评( " + ordersListBean.getBad_count() + " )");
                    // Every returned row is appended to the full list, and tempList gets the
                    // good-review subset because tab 1 is selected at this point.
                    commentList.addAll(ordersListBean.getRows());
                    for (int i = 0; i < commentList.size(); i++) {
                        if (commentList.get(i).getScore() >= 4) {
                            tempList.add(commentList.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Utility.setListViewHeightBasedOnChildren(v.lv_comment);
                }
            } else if (event.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_COMMENT_SET) {
                if (!event.getResponseEntity().getContentAsString().equals("{}")) {
                    CommonBackBean bean = gson.fromJson(event.getResponseEntity().getContentAsString(), CommonBackBean.class);
                    // A code of "0" means the comment was saved, and the screen closes; any other
                    // code shows the server's message and keeps the screen open.
                    if (bean.getCode().equals("0")) {
                        //0表示成功
                        AppInfo.toast.show("评论成功", 500);
                        Handler_Ui.hideSoftKeyboard(this.v.editText1);
                        finish();

                    } else {
                        AppInfo.toast.show("" + bean.getMessage(), 500);
                    }
                }
            }
        } else {
            //获取网络数据失败
            AppInfo.toast.show("网络请求失败", 500);
        }
    }


    @Override
    public void onResume() {
        // Registration happens on each resume because onPause unregisters, so events posted while
        // paused are not delivered here.
        eventBus.register(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    /**
     * Marks one of the three review tabs as selected and the other two as not; values other than
     * 1, 2 or 3 change nothing.
     */
    public void setSelected(int select) {
        switch (select) {
            case 1:
                setSelected(this.v.textView2);
                setEnSelected(this.v.textView3);
                setEnSelected(this.v.textView4);
                break;
            case 2:
                setSelected(this.v.textView3);
                setEnSelected(this.v.textView2);
                setEnSelected(this.v.textView4);
                break;
            case 3:
                setSelected(this.v.textView4);
                setEnSelected(this.v.textView2);
                setEnSelected(this.v.textView3);
                break;
        }
    }

    /**
     * Sets both the selected state and the selected text color so the tab looks active.
     */
    public void setSelected(TextView view) {
        view.setSelected(true);
        view.setTextColor(MyOrderCommentActivity.this.getResources().getColor(R.color.comment_tab_selected));
    }

    private void setEnSelected(TextView view) {
        view.setSelected(false);
        view.setTextColor(MyOrderCommentActivity.this.getResources().getColor(R.color.comment_tab_unselected));
    }

    /**
     * Each field name matches a view id in the layout; the annotated fields send their clicks to
     * click().
     */
    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView TextView02;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView TextView04;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_loginstate;
        EditText editText1;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView textView2;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView textView1;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView textView3;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView textView4;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_title;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_code;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_submit;
        ListView lv_comment;
        @InjectBinder(listeners = OnClick.class, method = "click")
        ImageView imageView1;
        RatingBar ratingBar;
        RatingBar ratingBar1;

    }


    /**
     * Handles the reply to the add-praise and delete-praise requests and keeps the icon and count
     * on screen in step without reloading.
     */
    class MyRequestCallback implements RequestUtil.RequestCallBack {

        @Override
        public void OnSuccess(String... result) {
            // Throws if praise_num is not a number, because parseInt has no fallback here.
            int praise = Integer.parseInt(ordersListBean.getPraise_num());
            // The flag is flipped to the opposite of its value before the request. For example,
            // with count "5" and flag "1" the result is flag "0" and count "4"; with flag "0" it
            // becomes "1" and "6".
            if (ordersListBean.getIspraise_count() != null && "1".equals(ordersListBean.getIspraise_count())) {
                ordersListBean.setIspraise_count("0");
                // The count never goes below zero when a praise is removed.
                if (praise > 0) {
                    praise--;
                }
            } else {
                ordersListBean.setIspraise_count("1");
                praise++;
            }
            ordersListBean.setPraise_num(String.valueOf(praise));
            if (ordersListBean.getIspraise_count().equals("1")) {
                v.imageView1.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
            } else {
                v.imageView1.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_parking_normal);
            }
            v.textView1.setText(ordersListBean.getPraise_num() + "");
            v.imageView1.setClickable(true);
        }

        @Override
        public void OnFailed(String... result) {
            // A failed request only re-enables the icon, leaving the flag and count as they were.
            v.imageView1.setClickable(true);
        }
    }

}
