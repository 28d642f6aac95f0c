/*
 * Lets the user fill in a delivery address and save it, either as a new address or over the "addr"
 * AddrBean passed in the intent extras. init() picks the mode and prefills the fields, and a tap
 * on the area text opens an AreaSelectDialog over the fixed province, city and district tables.
 * The submit button checks the fields in order and then calls requestSave(). Its answer is
 * reposted on the EventBus as a RequestEntityFragmentEntity, and onEventMainThread closes the
 * screen when the server returns code "0". The screen is registered on the bus only between
 * onResume and onPause, so events reach it only in that span.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.garteno.sdgb.entity.center.AddrBean;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.event.AreaCityBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.dialog.AreaSelectDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 新增/修改收货地址 (opened empty to add, or with the "addr" AddrBean to edit)
 */
@InjectLayer(R.layout.ac_addr_edit)
public class MyAddrEditActivity extends BaseActivity {
    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();

    /**
     * Null means adding, non-null means editing; the edit mode also selects the URL, the request
     * key and the title, and adds "id" to the form.
     */
    private AddrBean addr;

    private static final String[] PROVINCES = {"北京市", "上海市", "广东省"};
    /**
     * Cities are keyed by province name and districts by city name: 广东省 gives 广州市 and 深圳市, and 广州市
     * gives 越秀区 and 天河区. Every city listed here has a district entry.
     */
    private static final Map<String, String[]> CITIES = new HashMap<String, String[]>();
    private static final Map<String, String[]> DISTRICTS = new HashMap<String, String[]>();
    static {
        CITIES.put("北京市", new String[]{"北京市"});
        CITIES.put("上海市", new String[]{"上海市"});
        CITIES.put("广东省", new String[]{"广州市", "深圳市"});
        DISTRICTS.put("北京市", new String[]{"东城区", "朝阳区", "海淀区"});
        DISTRICTS.put("上海市", new String[]{"黄浦区", "徐汇区", "浦东新区"});
        DISTRICTS.put("广州市", new String[]{"越秀区", "天河区"});
        DISTRICTS.put("深圳市", new String[]{"福田区", "南山区"});
    }

    class Views {
        TextView tv_title, tv_area;
        EditText et_name, et_phone, et_pcnum, et_addr;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        @InjectBinder(listeners = OnClick.class, method = "click")
        Button btn_submit;
    }

    @InjectInit
    private void init() {
        // The extras are absent when the screen is opened for adding, so addr stays null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            addr = (AddrBean) getIntent().getExtras().getSerializable("addr");
        }
        v.tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AreaSelectDialog(MyAddrEditActivity.this, PROVINCES, CITIES, DISTRICTS);
            }
        });
        // The area text is filled only here or by onEventMainThread(AreaCityBean).
        if (addr == null) {
            v.tv_title.setText("新增收货地址");
        } else {
            v.tv_title.setText("修改收货地址");
            v.et_name.setText(addr.getReceivedname());
            v.et_phone.setText(addr.getPhone());
            v.et_pcnum.setText(addr.getPcnum());
            v.tv_area.setText(addr.getArea());
            v.et_addr.setText(addr.getAddress());
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_submit:
                // The checks stop at the first failure, so each tap shows at most one toast. The
                // area is compared untrimmed, and pcnum is never checked, so it may be sent empty.
                if (v.et_name.getText().toString().trim().equals("")) {
                    AppInfo.toast.show("请输入收货人", 500);
                } else if (!StringUtils.isM_PhoneNum(v.et_phone.getText().toString().trim())) {
                    AppInfo.toast.show("请输入正确的手机号码", 500);
                } else if (v.tv_area.getText().toString().equals("")) {
                    AppInfo.toast.show("请选择所在地区", 500);
                } else if (v.et_addr.getText().toString().trim().equals("")) {
                    AppInfo.toast.show("请输入详细地址", 500);
                } else {
                    requestSave();
                }
                break;
        }
    }

    public void onEventMainThread(AreaCityBean areaCityBean) {
        // The three parts are joined with single spaces, for example "广东省 深圳市 南山区", and this exact
        // string is later sent as "area".
        v.tv_area.setText(areaCityBean.getProvince() + " " + areaCityBean.getCity() + " " + areaCityBean.getDistrict());
    }

    private void requestSave() {
        String url_info = addr == null ? AppInfo.URL.mycenter_addAddrList_url : AppInfo.URL.mycenter_editAddrList_url;
        InternetConfig config_info = new InternetConfig();
        // Both handlers switch on this key to tell an add answer from an edit answer.
        config_info.setKey(addr == null ? AppInfo.KEY.KEY_MyCENTER_ADDR_ADDR : AppInfo.KEY.KEY_MyCENTER_ADDR_EDIT);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        // A LinkedHashMap keeps the form fields in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        if (addr != null) {
            params.put("id", addr.getId());
        }
        params.put("receivedname", v.et_name.getText().toString().trim());
        params.put("phone", v.et_phone.getText().toString().trim());
        params.put("pcnum", v.et_pcnum.getText().toString().trim());
        params.put("area", v.tv_area.getText().toString());
        params.put("address", v.et_addr.getText().toString().trim());

        DialogUtil.showLoading(MyAddrEditActivity.this);
        FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
            // Each request gets its own counter, because each call makes a new callback.
            int count = 0;

            @Override
            public void callBack(ResponseEntity status) {
                // When the status is 1, the loading dialog is dismissed here and nothing is
                // posted. Otherwise it is dismissed in the event handler.
                if (status.getStatus() == 1) {
                    DialogUtil.dismissLoading();
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_ADDR_ADDR:
                        case AppInfo.KEY.KEY_MyCENTER_ADDR_EDIT:
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            // The answer is handed to the bus rather than handled here; the
                            // handler runs on the main thread because of the onEventMainThread
                            // name.
                            eventBus.post(requestEntityFragmentEntity);
                            break;
                    }
                }
            }

            @Override
            public boolean getIsContinue() {
                // The first call returns true and raises count from 0 to 1; every later call
                // returns false.
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        });
    }

    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        DialogUtil.dismissLoading();
        ResponseEntity status = requestEntityFragmentEntity.getResponseEntity();
        // A failed status, another key or a "{}" body shows nothing, but the loading dialog is
        // still dismissed.
        if (status.getStatus() == 0 && (status.getKey() == AppInfo.KEY.KEY_MyCENTER_ADDR_ADDR || status.getKey() == AppInfo.KEY.KEY_MyCENTER_ADDR_EDIT)
                && !status.getContentAsString().equals("{}")) {
            CommonBackBean commonBackBean = new Gson().fromJson(status.getContentAsString(), CommonBackBean.class);
            // Code "0" shows a success toast and closes the screen. Any other code shows the
            // server's message, and the "" + prefix turns a null message into "null".
            if (commonBackBean.getCode().equals("0")) {
                AppInfo.toast.show("保存成功", 500);
                finish();
            } else {
                AppInfo.toast.show("" + commonBackBean.getMessage(), 500);
            }
        }
    }

    @Override
    public void onResume() {
        // The screen registers on each return to the front, so it receives answers only while it
        // is resumed.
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
        // The screen unregisters in both onPause and onDestroy, so it is off the bus whenever it
        // is not resumed.
        eventBus.unregister(this);
        super.onPause();
    }
}
