/*
 * Displays the user agreement from the bundled asset deal.htm in a WebView under a
 * terms-of-service header. It hides the header's right-hand label, closes on back, and listens on
 * the event bus only between onResume and onPause.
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

@InjectLayer(R.layout.ac_help)
public class UserDealActivity extends BaseActivity {

    EventBus eventBus = EventBus.getDefault();
    @InjectAll
    Views v;
    
    private WebView webView;
    
    @InjectInit
    private void init() {
        v.tv_title.setText("服务条款");
        v.tv_loginstate.setVisibility(View.GONE);
        
        WebView webView = (WebView) findViewById(R.id.wv_content);
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        // The single-column layout fits the page content to the view's width.
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl("file:///android_asset/deal.htm"); 
        
    }
    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
            	finish();
                break;
        }
    }

    public void onEvent(int caseInt) {
    }

    @Override
    public void onResume() {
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

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        TextView tv_title;
        TextView tv_loginstate;
    }

}
