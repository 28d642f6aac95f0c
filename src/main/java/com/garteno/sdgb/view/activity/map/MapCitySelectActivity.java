package com.garteno.sdgb.view.activity.map;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.android.pc.ioc.view.listener.OnItemClick;
import com.garteno.sdgb.entity.event.MapCitySelectBean;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

// 地图选择城市：点击城市后以 MapCitySelectBean 通知地图页
@InjectLayer(R.layout.ac_map_city_select)
public class MapCitySelectActivity extends BaseActivity {

    @InjectAll
    Views v;
    EventBus eventBus = EventBus.getDefault();

    private ArrayList<String> cities = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @InjectInit
    private void init() {
        v.tv_title.setText("选择城市");
        v.tv_loginstate.setVisibility(View.GONE);
        String city = getIntent().getStringExtra("city");
        v.tv_city.setText("当前城市：" + (city == null ? "" : city));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities);
        v.lv_city.setAdapter(adapter);
        getCities();
    }

    private void getCities() {
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_CITY_ALL);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        FastHttpHander.ajax(AppInfo.URL.mycenter_cityListAll, new LinkedHashMap<String, String>(), config_info, new AjaxTimeCallBack() {
            int count = 0;

            @Override
            public void callBack(ResponseEntity status) {
                if (status.getKey() != AppInfo.KEY.KEY_MyCENTER_CITY_ALL) {
                    return;
                }
                if (status.getStatus() != 0 || status.getContentAsString() == null) {
                    AppInfo.toast.show("请求失败", 500);
                    return;
                }
                CityNamesBean bean = new Gson().fromJson(status.getContentAsString(), CityNamesBean.class);
                if (bean.cities == null || bean.cities.size() == 0) {
                    AppInfo.toast.show("暂无门店城市", 500);
                    return;
                }
                for (CityNamesBean.CityName c : bean.cities) {
                    cities.add(c.name);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean getIsContinue() {
                if (count > 0) return false;
                count++;
                return true;
            }
        });
    }

    public void clickItem(AdapterView<?> parent, View view, int position, long id) {
        MapCitySelectBean bean = new MapCitySelectBean();
        bean.setMsg(cities.get(position));
        eventBus.post(bean);
        finish();
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    static class CityNamesBean {
        List<CityName> cities;

        static class CityName {
            String name;
        }
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        TextView tv_title;
        TextView tv_loginstate;
        TextView tv_city;
        @InjectBinder(listeners = OnItemClick.class, method = "clickItem")
        ListView lv_city;
    }

}
