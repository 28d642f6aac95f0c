package com.garteno.sdgb.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 修改发票信息页面
 */
@InjectLayer(R.layout.ac_invoice_edit)
public class InvoiceEditActivity extends BaseActivity {
    @InjectAll
    Views v;
    private String orderid, position;

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_submit;
        TextView tv_title, tv_loginstate;
        RadioGroup rg_invoice_type;
        RadioButton rb_personal, rb_company;
        EditText et_invoice_title, et_invoice_desc;
    }

    @InjectInit
    private void init() {
        v.tv_title.setText("发票信息");
        v.tv_loginstate.setVisibility(View.GONE);
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
        position = intent.getStringExtra("position");
        v.rg_invoice_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                v.et_invoice_title.setVisibility(checkedId == R.id.rb_personal ? View.GONE : View.VISIBLE);
            }
        });
        v.rg_invoice_type.check(StringUtils.isEquals("1", intent.getStringExtra("type")) ? R.id.rb_personal : R.id.rb_company);
        if (intent.getStringExtra("title") != null) {
            v.et_invoice_title.setText(intent.getStringExtra("title"));
        }
        if (intent.getStringExtra("desc") != null) {
            v.et_invoice_desc.setText(intent.getStringExtra("desc"));
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        final String type = v.rb_personal.isChecked() ? "1" : "2";
        final String title = "1".equals(type) ? "" : v.et_invoice_title.getText().toString().trim();
        final String desc = v.et_invoice_desc.getText().toString().trim();
        if (!"1".equals(type) && title.length() == 0) {
            AppInfo.toast.show("请输入发票抬头", 500);
            return;
        }
        InternetConfig config = new InternetConfig();
        config.setKey(AppInfo.KEY_EDIT_INVOICE);
        config.setTimeout(20 * 1000);
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config.setHead(head);
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("orderid", orderid);
        params.put("tickettype", type);
        params.put("tickettitle", title);
        params.put("ticketdesc", desc);
        FastHttpHander.ajax(AppInfo.URL.edit_Invoice_url, params, config, new AjaxTimeCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                if (status.getStatus() == 1) {//网络异常
                    AppInfo.toast.show("请求失败", 500);
                    return;
                }
                CommonBackBean bean = new Gson().fromJson(status.getContentAsString(), CommonBackBean.class);
                if (bean == null || !"0".equals(bean.getCode())) {
                    AppInfo.toast.show(bean == null ? "请求失败" : "" + bean.getMessage(), 500);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("title", title);
                data.putExtra("desc", desc);
                data.putExtra("type", type);
                data.putExtra("position", position);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public boolean getIsContinue() {
                return false;
            }
        });
    }
}
