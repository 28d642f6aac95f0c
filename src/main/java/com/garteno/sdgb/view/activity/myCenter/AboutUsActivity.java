/*
 * Shows the company introduction by loading a bundled HTML page into a WebView, and closes when
 * back is tapped. The bus subscription is held only between onResume and onPause, and onDestroy
 * unregisters again as its first step.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;

// 关于我们页
@InjectLayer(value = R.layout.ac_help)
public class AboutUsActivity extends BaseActivity {


    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();
    private WebView webView;

    @InjectInit
    private void init() {
        v.tv_title.setText("公司基本介绍");
        v.tv_loginstate.setVisibility(View.GONE);//右侧按钮不显示

        // The WebView is looked up directly by id rather than through Views, which lists only the
        // title, back and right-hand views.
        webView = (WebView) this.findViewById(R.id.wv_content);

        WebSettings wSet = webView.getSettings();
        // JavaScript is enabled for the asset page, and SINGLE_COLUMN lays content out in one
        // column fitted to the view width.
        wSet.setJavaScriptEnabled(true);
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// WebKit引擎排版
        webView.loadUrl("file:///android_asset/about.htm");

    }


    public void click(View view) {
        switch (view.getId()) {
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
        eventBus.register(this);
        super.onResume();
    }

    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;//返回
        TextView tv_title;//标题
        TextView tv_loginstate;
    }
}
