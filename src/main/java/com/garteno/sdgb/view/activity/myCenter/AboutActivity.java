/*
 * Shows the about screen with the installed version name, links to the user agreement and company
 * pages, and two share buttons. Share taps go through ZZMobUtil. Share outcomes arrive as
 * ShareMsgBean events on the default bus, and for a logged-in user they trigger a points request
 * through IntegralModel, whose reply comes back as a RequestEntityFragmentEntity event. The bus
 * registration lasts from init to onDestroy, so both event handlers keep working while the screen
 * is paused.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.application.App;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.entity.event.ShareMsgBean;
import com.garteno.sdgb.model.IntegralModel;
import com.garteno.sdgb.utils.ZZMobUtil;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

// 关于软件页
@InjectLayer(value = R.layout.ac_about)
public class AboutActivity extends BaseActivity {


    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();

    @InjectInit
    private void init() {
        // Registering here rather than in onResume keeps events arriving while another activity is
        // in front of this one.
        eventBus.register(this);
        v.tv_title.setText("关于软件");
        v.tv_loginstate.setVisibility(View.GONE);//右侧按钮不显示

        // 版本号
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            // versionName comes from the installed package info; if the lookup fails, the stack
            // trace is printed and the version view keeps its layout text.
            v.tv_version.setText("" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void click(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_penyou://朋友圈
                // 分享页面
                sharePenyou();
                break;
            case R.id.iv_sina://新浪
                // 分享页面
                shareSina();
                break;
            case R.id.ll_about:
                intent = new Intent(this, UserDealActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_we:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.rl_back: // 返回
                finish();
                break;
            default:
                break;
        }
    }

    public void onEvent(int caseInt) {

    }

    public void onResume() {

        super.onResume();
    }

    public void onDestroy() {

        eventBus.unregister(this);
        super.onDestroy();
    }

    public void onPause() {

        super.onPause();
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;//返回
        TextView tv_title;//标题
        TextView tv_loginstate;
        @InjectBinder(listeners = OnClick.class, method = "click")
        ImageView iv_sina;//新浪分享
        @InjectBinder(listeners = OnClick.class, method = "click")
        ImageView iv_penyou;//朋友圈
        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_about;
        @InjectBinder(listeners = OnClick.class, method = "click")
        LinearLayout ll_we;
        TextView tv_version;//版本号
    }

    // ----------------------
    // 分享方法
    private void shareSina() {
        AppInfo.toast.show("新浪微博分享", 500);

        String msg = "爱TA,就来萌爪宠友app!美食试吃,社区活动,互动百科,积分兑换,来玩就有好礼拿!";
        ZZMobUtil.ShareBySinaWeibo(App.app, msg, "",
                "http://fir.im/8q8j");
    }

    // 朋友圈
    private void sharePenyou() {
        AppInfo.toast.show("朋友圈分享", 500);

        String msg = "爱TA,就来萌爪宠友app!美食试吃,社区活动,互动百科,积分兑换,来玩就有好礼拿!";
        ZZMobUtil.ShareByFriend(App.app, msg, "", "",
                "http://fir.im/8q8j");
    }

    // ----------------------

    public void onEventMainThread(ShareMsgBean shareMsgBean) {
        // Status 2, the friend-circle share, requests points with channel "2", and status 4, the
        // Sina share, requests them with channel "1"; other statuses earn nothing.
        switch (shareMsgBean.getStatus()) {
            case 2: // 朋友圈
                // Both the login map and its id are checked, so a user who is not logged in gets
                // no points request at all.
                if (AppInfo.LOGIN_INFO != null) {
                    if (AppInfo.LOGIN_INFO.get("id") != null) {
                        IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"), "2");
                    }
                }

                break;
            case 4: // 分享成功新浪拉取服务器积分接口
                if (AppInfo.LOGIN_INFO != null) {
                    if (AppInfo.LOGIN_INFO.get("id") != null) {
                        IntegralModel.getInstance().getIntegralByShare(this, AppInfo.LOGIN_INFO.get("id"), "1");
                    }
                }
                break;
            default:
                break;
        }
    }

    // 返回结果数据
    public void onEventMainThread(RequestEntityFragmentEntity message) {
        // Status 0 marks a successful request. Any other status shows the failure toast, whichever
        // request posted the event, because this handler receives every
        // RequestEntityFragmentEntity on the bus while registered.
        if (message.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();
            CommonBackBean commonBackBean;
            switch (message.getResponseEntity().getKey()) {
                case AppInfo.KEY.KEY_MyCENTER_SHARE:// 分享
                    // A body of exactly "{}" is skipped before parsing; for the share key, a
                    // parsed code of "0" leads to no further action on this screen.
                    if (!message.getResponseEntity().getContentAsString().equals("{}")) {
                        commonBackBean = gson.fromJson(message.getResponseEntity().getContentAsString(), CommonBackBean.class);
                        if (commonBackBean.getCode().equals("0")) {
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

}
