/*
 * Shows one forum post with its images and answers, and lets a logged-in user toggle a like on it
 * and add a reply. Each onResume registers the activity on the event bus and calls
 * requestMoreList, which fetches the post for the intent's "bbsid" extra. The network callback
 * does not touch views: it wraps the response in a RequestEntityFragmentEntity and posts it to the
 * bus, and onEventMainThread parses it into indexBean and fills the screen. Like taps go through
 * RequestUtil with MyRequestCallback, which updates indexBean and the heart locally without
 * refetching. A successful reply calls requestMoreList again, so the answer list is rebuilt from
 * the server. infoRequestListFlag is shared by the requests: each sets it, their getIsContinue
 * returns it, and handlers clear it.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.entity.PostAnswerBean;
import com.garteno.sdgb.entity.PostContentBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.utils.RequestUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.adapter.mycenter.PostCommentListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 帖子详情
 */
@InjectLayer(R.layout.ac_post_info)
public class PostInfoActivity extends BaseActivity {

    @InjectAll
    Views v;

    EventBus eventBus = EventBus.getDefault();
    /**
     * Set to true when a request starts and read by each request's getIsContinue; the detail
     * handler, the delete handler and the reply callback clear it, and the reply callback acts
     * only while it is still true.
     */
    private boolean infoRequestListFlag = false;
    private ProgressDialog proDialog;
    protected LayoutInflater inflater;
    private CircleImageView circleImageView;
    //帖子列表
    private ArrayList<PostAnswerBean> picShowList;
    private PostCommentListAdapter picShowListAdapter;
    private Timer timer;

    /**
     * Latest parsed post; null until the first detail response with a body other than "{}" parses,
     * and a response that fails to parse leaves the previous value in place.
     */
    PostContentBean indexBean;

    public static final String INTENT_INT_INDEX = "intent_int_index";

    @InjectInit
    private void init() {
        // Created before any request, so showProDialog and the dismiss checks in the callbacks
        // find a dialog.
        proDialog = new ProgressDialog(this);
        v.tv_title.setText("帖子详情");
        v.tv_loginstate.setVisibility(View.GONE);
        circleImageView = (CircleImageView) findViewById(R.id.iv_1);
        picShowList = new ArrayList<PostAnswerBean>();
        picShowListAdapter = new PostCommentListAdapter(this, picShowList);
        v.lv_posts.setAdapter(picShowListAdapter);
        // On finger lift, hands the scroll state to doOnBorderListener.
        v.sv_main.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Passes the first child, the current scrollY and the ScrollView's own
                        // height; the parameter named childHeight therefore receives the visible
                        // viewport height, not the child's.
                        doOnBorderListener(PostInfoActivity.this.v.sv_main.getChildAt(0), PostInfoActivity.this.v.sv_main.getScrollY(), PostInfoActivity.this.v.sv_main.getHeight(), event);
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
        // The callback and RequestUtil are created here, before either heart listener can fire.
        callback = new MyRequestCallback();
        ru = new RequestUtil(this);

        v.ll_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabled before any request so a second tap cannot send a second like request;
                // OnSuccess, OnFailed or the missing-detail branch turn it back on.
                v.ll_heart.setClickable(false);
                // A stored user id is required; guests are sent to LoginActivity instead.
                if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                    if (indexBean == null || indexBean.getBbsDetail() == null) // 帖子详情未到或被拒，无可点赞
                        v.ll_heart.setClickable(true);
                    else if (indexBean.getBbsDetail().getIspraise_count() != null && "1".equals(indexBean.getBbsDetail().getIspraise_count()))
                        ru.deletePraiseRequest(indexBean.getBbsDetail().getId(), "2", null, callback);
                    else
                        ru.addPraiseRequest(indexBean.getBbsDetail().getId(), "2", null, callback);
                } else {
                    startActivity(new Intent(PostInfoActivity.this, LoginActivity.class));
                }
            }
        });

        // Same steps as the ll_heart listener, and it also disables ll_heart while the request
        // runs.
        v.iv_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                v.ll_heart.setClickable(false);
                if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                    if (indexBean == null || indexBean.getBbsDetail() == null) // 帖子详情未到或被拒，无可点赞
                        v.ll_heart.setClickable(true);
                    else if (indexBean.getBbsDetail().getIspraise_count() != null && "1".equals(indexBean.getBbsDetail().getIspraise_count()))
                        ru.deletePraiseRequest(indexBean.getBbsDetail().getId(), "2", null, callback);
                    else
                        ru.addPraiseRequest(indexBean.getBbsDetail().getId(), "2", null, callback);
                } else {
                    startActivity(new Intent(PostInfoActivity.this, LoginActivity.class));
                }
            }
        });
    }

    /**
     * ScrollView滑倒停止监听
     *
     * @param childView    子布局
     * @param scrollY      当前滑动距离
     * @param childHeight  子布局Height
     * @param motionEvent
     */
    private void doOnBorderListener(View childView,float scrollY, float childHeight, MotionEvent motionEvent) {
        // True when the content's measured height fits within scrollY plus the viewport height,
        // e.g. content 2000, viewport 800, scrollY 1200 gives 2000 <= 2000, the bottom.
        if(childView!=null && childView.getMeasuredHeight()<=scrollY+childHeight) {//滚动到底
        }

    }

    RequestUtil ru;

    /**
     * Applies the like toggle to indexBean and the views; it ignores the response content and
     * relies on indexBean being set, since the listeners only send a request when it is.
     */
    class MyRequestCallback implements
            RequestUtil.RequestCallBack {

        @Override
        public void OnSuccess(String... content) {
            String praiseNum = indexBean.getBbsDetail().getPraise_num();
            // An empty count counts as 0.
            int praise_num = StringUtils.isEmpty(praiseNum) ? 0 : Integer.parseInt(praiseNum);

            // The direction is read from the flag as it was before the request: "1" means a delete
            // was sent. Example: count "5" with flag "1" becomes flag "0" and count 4; with flag
            // "0" it becomes "1" and 6.
            if (indexBean.getBbsDetail().getIspraise_count() != null && "1".equals(indexBean.getBbsDetail().getIspraise_count())) {
                indexBean.getBbsDetail().setIspraise_count("0");

                v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d);
                // Kept at zero or above.
                if (praise_num > 0)
                    praise_num--;

            } else {
                indexBean.getBbsDetail().setIspraise_count("1");
                v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);

                praise_num++;
            }

            // Label and bean both get the new count, so the next tap and the next OnSuccess start
            // from it.
            v.tv_heart_count.setText("" + praise_num);

            indexBean.getBbsDetail().setPraise_num(String.valueOf(praise_num));

            v.ll_heart.setClickable(true);


        }

        @Override
        public void OnFailed(String... content) {
            // On failure the flag, count and icon stay as they were; only the button is
            // re-enabled.
            v.ll_heart.setClickable(true);
        }
    }

    MyRequestCallback callback;


    /**
     * 网络请求后台数据
     */
    protected void requestMoreList() {
        // Also called after a successful reply, so it reloads the whole post and its answer list.
        showProDialog();
        String url_info = AppInfo.URL.server_url + "mobile/getBbsDetail.do";

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_POST_CONTENT);
        // 20 second timeout, in milliseconds.
        config_info.setTimeout(20000);
        config_info.setTime(20);
        // Must be true before the request so getIsContinue lets the callback run.
        infoRequestListFlag = true;

        LinkedHashMap<String, String> param_info = new LinkedHashMap<String, String>();

        // userid is optional; a guest sends only bbsid.
        if(AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null){
            param_info.put("userid", AppInfo.LOGIN_INFO.get("id"));
        }
        // The post id comes from the launching intent's "bbsid" extra.
        param_info.put("bbsid", getIntent().getExtras().getString("bbsid"));

        // Callback hands the response to the bus; view updates happen in onEventMainThread.
        FastHttpHander.ajax(url_info, param_info, config_info, new AjaxTimeCallBack() {
            @Override
            public boolean getIsContinue() {
                return infoRequestListFlag;
            }

            @Override
            public void callBack(ResponseEntity entity) {

                switch (entity.getKey()) {
                    case AppInfo.KEY.KEY_MyCENTER_POST_CONTENT:
                        RequestEntityFragmentEntity framentEntity = new RequestEntityFragmentEntity();
                        framentEntity.setResponseEntity(entity);
                        eventBus.post(framentEntity);
                        break;

                    default:
                        break;
                }
                // The dialog is dismissed for every key, after the event has been posted.
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
            }
        });
    }


    public void onEvent(int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus events reach the activity only while
        // it is in the foreground; each return to the screen also reloads the post.
        eventBus.register(this);
        requestMoreList();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        // Cancelled only if a timer exists.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    public void onEventMainThread(
            RequestEntityFragmentEntity responseEntityEntity) {
        // Only responses whose status is 0 are handled; others are dropped and infoRequestListFlag
        // stays set.
        if (responseEntityEntity.getResponseEntity() != null && responseEntityEntity.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();
            //帖子详情
            if (responseEntityEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_POST_CONTENT) {
                // An empty "{}" body leaves the screen unchanged but still clears the flag below.
                if (!responseEntityEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    try {
                        indexBean = gson.fromJson(responseEntityEntity.getResponseEntity().getContentAsString(), PostContentBean.class);
                    } catch (JsonSyntaxException e) {
                        // 非 JSON 的回答（如错误页）同失败的请求：帖子不变
                    }
                    // Views are filled only when the post body itself is present.
                    if (indexBean != null && indexBean.getBbsDetail() != null) {
                        if (!(StringUtils.isEmpty(indexBean.getBbsDetail().getPraise_num()))) {
                            v.tv_heart_count.setText(indexBean.getBbsDetail().getPraise_num());
                        }
                        // Only the liked icon is set here; when the flag is not "1" the icon is
                        // left as it is.
                        if ("1".equals(indexBean.getBbsDetail().getIspraise_count())) {
                            v.iv_heart.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
                        }


                        // Keeps the id returned by the server.
                        bbsid = indexBean.getBbsDetail().getId();
                        // Cleared before re-adding so a reload after a reply does not duplicate
                        // answers.
                        picShowList.clear();
                        v.tv_name.setText(indexBean.getBbsDetail().getUsername());
                        v.tv_post_title.setText("" + indexBean.getBbsDetail().getTitle());
                        // Image paths in the response are relative to server_url.
                        AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + indexBean.getBbsDetail().getImg(), circleImageView, AppInfo.displayOptionH);
                        v.tv_time.setText("" + indexBean.getBbsDetail().getCreatetime());
                        v.tv_num.setText("" + indexBean.getBbsDetail().getAnswer_num());
                        v.tv_content.setText("" + indexBean.getBbsDetail().getContent());
                        // An empty position shows the placeholder text instead.
                        if (!StringUtils.isEmpty(indexBean.getBbsDetail().getPosition())) {
                            v.tv_position.setText(indexBean.getBbsDetail().getPosition());
                        } else {
                            v.tv_position.setText("已隐藏");
                        }

                        // Each image is full screen width at 4:3 with a spacer of width/30 below
                        // it; width 1082 gives 1082/4 = 270, times 3 = 810 px high, and a 36 px
                        // spacer, because integer division runs before the multiply.
                        if(indexBean.getImgList().size()==0){
                            v.ll_images.setVisibility(View.GONE);
                        }else {
                            // Old image views are removed so a reload does not stack a second set.
                            v.ll_images.removeAllViews();
                            // Rebuilt on each load with the relative image paths.
                            imgs = new ArrayList<String>();
                            WindowManager wm = this.getWindowManager();
                            int width = wm.getDefaultDisplay().getWidth();
                            for(int i=0;i<indexBean.getImgList().size();i++) {
                                imgs.add(indexBean.getImgList().get(i).getUrl());
                                ImageView iv = new ImageView(this);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width/4*3);
                                iv.setLayoutParams(params);
                                AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + indexBean.getImgList().get(i).getUrl(), iv, AppInfo.displayOption4_3);
                                v.ll_images.addView(iv);
                                ImageView ivSpace = new ImageView(this);
                                ViewGroup.LayoutParams paramsSpace = new ViewGroup.LayoutParams(width, width / 30);
                                ivSpace.setLayoutParams(paramsSpace);
                                v.ll_images.addView(ivSpace);
                            }
                        }


                        // Answers are added only when present; the list was already cleared above.
                        if (indexBean.getAnswerList().size() > 0) {
                            picShowList.addAll(indexBean.getAnswerList());
                            picShowListAdapter.notifyDataSetChanged();
                        }
                        // Sets the list's height to the sum of its rows, then returns the scroll
                        // to the top.
                        setListViewHeightBasedOnChildren(v.lv_posts);
                        v.sv_main.smoothScrollTo(0,0);
                    }
                }

                // Cleared after the detail is handled, whether or not the body was "{}".
                infoRequestListFlag = false;

            }
            //删除
            if (responseEntityEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_POST_DEL) {
                if (!responseEntityEntity.getResponseEntity().getContentAsString().equals("{}")) {
                    CommonBackBean d = gson.fromJson(responseEntityEntity.getResponseEntity().getContentAsString(), CommonBackBean.class);
                    if (d.getCode().equals("0")) {
                        AppInfo.toast.show("删除成功", 500);
                        finish();
                    } else {
                        AppInfo.toast.show("" + d.getMessage(), 500);
                    }
                }
                infoRequestListFlag = false;
            }

        }


    }


    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.tv_reply_btn://回复
                // Replying needs a stored user id; guests are sent to LoginActivity.
                if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
                    String content = v.et_reply.getText().toString().trim();
                    // The text is trimmed first, so whitespace-only input is rejected too.
                    if (StringUtils.isEmpty(content)) {
                        AppInfo.toast.show("请输入跟帖内容", 500);
                    } else {
                        // The dialog shown here is dismissed by addReplyRequest on failure, or on
                        // success by the reload's callback.
                        showProDialog();
                        addReplyRequest(content);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Sends the reply; the caller has already checked the login and that content is not empty.
     */
    private void addReplyRequest(String content) {
        String url_info = AppInfo.URL.server_url + "mobile/reply_add.do";

        LinkedHashMap<String, String> param_info = new LinkedHashMap<String, String>();
        // The post id goes under "id", read from the same "bbsid" extra as the detail request.
        param_info.put("id", getIntent().getStringExtra("bbsid"));
        param_info.put("userid", AppInfo.LOGIN_INFO.get("id"));
        param_info.put("content", content);

        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_REPLY_ADD);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        // With a session id, it is sent as a JSESSIONID cookie.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head_info = new HashMap<String, Object>();
            head_info.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head_info);
          }
        // Must be true or the callback below ignores the response.
        infoRequestListFlag = true;

        FastHttpHander.ajax(url_info, param_info, config_info, new AjaxTimeCallBack() {
            @Override
            public boolean getIsContinue() {
                return infoRequestListFlag;
            }

            @Override
            public void callBack(ResponseEntity entity) {

                switch (entity.getKey()) {
                    case AppInfo.KEY_REPLY_ADD:
                        // Cleared first, so a repeated callback for this request is ignored.
                        if (infoRequestListFlag) {
                            infoRequestListFlag = false;

                            if (entity.getContentAsString() != null) {
                                Gson gson = new Gson();
                                Map<String, String> result;
                                try {
                                    // Parsed as a flat string map; non-JSON content gives null and
                                    // falls to the failure branch.
                                    result = gson.fromJson(
                                            entity.getContentAsString(),
                                            new TypeToken<Map<String, String>>() {
                                            }.getType());
                                } catch (JsonSyntaxException e) {
                                    result = null;
                                }
                                String code = result != null ? result.get("code") : null;
                                // Code "0" reloads the post, clears the input and hides the
                                // keyboard; showProDialog in the reload is a no-op while the
                                // dialog is still up, so it stays until the detail arrives.
                                if (StringUtils.isEquals("0", code)) {
                                    requestMoreList();
                                    v.et_reply.setText("");
                                    Handler_Ui.hideSoftKeyboard(v.et_reply);

                                } else {
                                    // Shows the server's message, or the timeout text when the
                                    // body could not be parsed.
                                    AppInfo.toast.show(result != null ? result.get("message") : "连接超时", 500);
                                    if (proDialog != null && proDialog.isShowing()) {
                                        proDialog.dismiss();
                                    }
                                }
                            } else {
                                // A null body is reported as a timeout.
                                AppInfo.toast.show("连接超时", 500);
                                if (proDialog != null && proDialog.isShowing()) {
                                    proDialog.dismiss();
                                }
                            }

                        }
                        break;

                }

            }
        });
    }


    /**
     * Set from the id in the latest detail response.
     */
    private String bbsid;


    class Views {

        ListView lv_posts;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        ImageView iv_heart;

        TextView tv_name;
        TextView tv_loginstate;
        TextView tv_heart_count;
        TextView tv_post_title;
        TextView tv_time;
        TextView tv_num;
        TextView tv_content;
        TextView tv_position;
        TextView tv_title;

        LinearLayout ll_heart;

        LinearLayout ll_images;
        ScrollView sv_main;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        RelativeLayout rl_bottom;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        RelativeLayout rl_back;

        @InjectBinder(listeners = {OnClick.class}, method = "click")
        TextView tv_reply_btn;
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        EditText et_reply;

    }

    private void showProDialog() {
        // Only shows when not already showing, so repeated calls do not stack; non-cancelable, so
        // it stays until a callback dismisses it.
        if (proDialog != null && !proDialog.isShowing()) {
            proDialog.setMessage("请稍后");
            proDialog.setCancelable(false);
            proDialog.show();
        }
    }

    /**
     * Null until the first post with images is loaded.
     */
    private List<String> imgs = null;

    /**
     * 按子项总高度设置ListView的高度
     *
     * @param listView void
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        if (listView != null) {
            // Without an adapter there are no rows to measure, so the height is left alone.
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // Passing 0 for both specs measures each row unconstrained, giving its natural
                // height.
                listItem.measure(0, 0); // 计算子项View的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Row heights plus one divider between each pair: three rows of 100 px with a 2 px
            // divider give 300 + 2 * 2 = 304 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }
}
