/*
 * Shows the help screen: once the views are injected, init sets the title to 帮助 and hides the
 * login-state label, and the back row closes the activity.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;

// 帮助页
@InjectLayer(R.layout.ac_my_help)
public class MyHelpActivity extends BaseActivity {

    @InjectAll
    Views v;

    @InjectInit
    private void init() {
        v.tv_title.setText("帮助");
        v.tv_loginstate.setVisibility(View.GONE);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        TextView tv_title;
        TextView tv_loginstate;
    }

}
