/*
 * Shows the user agreement: init sets the title, reveals the back button and loads a bundled HTML
 * page into the WebView, and click closes the screen when back is tapped.
 */
package com.garteno.sdgb.view.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.shenghuo.R;

// 用户协议页
@InjectLayer(value = R.layout.ac_user_agreement)
public class UserAgreementActivity extends BaseActivity {


    @InjectAll
    Views v;

    @InjectInit
    private void init() {
        v.tv_title.setText("用户协议");
        v.rl_back.setVisibility(View.VISIBLE);

        // The page comes from the app's assets folder, so no network access is needed to show it.
        v.wv_content.loadUrl("file:///android_asset/deal.htm");

    }


    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;//返回
        TextView tv_title;//标题
        WebView wv_content;//内容
    }

}
