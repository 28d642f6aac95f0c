package com.garteno.sdgb.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 我要提问
 */
public class AddAskFragment extends Fragment{
    @InjectAll
    Views v;
    private boolean infoRequestFlag;//防止网络延迟导致数据加载重复

    private ProgressDialog proDialog;

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.ac_add_ask, container, false);
        Handler_Inject.injectOrther(this, rootView);
        proDialog =new ProgressDialog(getActivity());
        v.tv_title.setText("我要提问");
        v.rl_back.setVisibility(View.INVISIBLE);
        v.rl_right.setVisibility(View.VISIBLE);
        v.btn_right.setText("提交");

        return rootView;
    }

    public void click(View view) {//提问
        switch (view.getId()) {
            case R.id.rl_back:
                Handler_Ui.hideSoftKeyboard(v.et_title);
                getActivity().finish();
                break;
            case R.id.rl_right:
                Handler_Ui.hideSoftKeyboard(v.et_title);
                String title = v.et_title.getText().toString().trim();
                if (StringUtils.isEmpty(title)) {
                    AppInfo.toast.show("请填写问题您的问题",500);
                    return;
                }else {
                    if(AppInfo.LOGIN_INFO != null){
                        if(AppInfo.LOGIN_INFO.get("id") != null ){
                            addAskRequest(title);
                        }else {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
                break;
        }
    }

    private void addAskRequest(String content) {
        String url_info = AppInfo.URL.server_url + "mobile/question_add.do";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        params.put("content", content);
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY_ASK_ADD);
        config_info.setTimeout(10000);
        config_info.setTime(1);
        if(AppInfo.LOGIN_INFO!=null) {
            if(AppInfo.LOGIN_INFO.get("sid")!=null) {
                HashMap<String, Object> head = new HashMap<String, Object>();
                head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                config_info.setHead(head);
            }
        }
        infoRequestFlag = true;
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            @Override
            public boolean getIsContinue() {
                return infoRequestFlag;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getKey()) {
                    case AppInfo.KEY_ASK_ADD:
                        if (infoRequestFlag) {
                            infoRequestFlag = false;
                            if (status.getContentAsString() != null) {
                                Gson gson = new Gson();
                                Map<String, String> map = gson.fromJson(status.getContentAsString(), new TypeToken<Map<String, String>>() {}.getType());
                                String code = map.get("code");
                                if (StringUtils.isEquals("0", code)) {
                                    AppInfo.toast.show("提交成功", 500);

                                } else {
                                    String message1 = map.get("message");
                                    AppInfo.toast.show(message1, 500);
                                }
                            } else {
                                AppInfo.toast.show("连接超时", 500);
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
    class Views {

        @InjectBinder(listeners = {OnClick.class },method = "click")
        RelativeLayout rl_back;

        TextView tv_title;//标题

        @InjectBinder(listeners = {OnClick.class },method = "click")
        RelativeLayout rl_right;

        Button btn_right;//右键

        EditText et_title;
    }
}
