/*
 * Lets the user pick a province, then a city, then a district, each from a pop-up list, and
 * broadcasts the result. Tapping a level's text view opens a SelectTypeDialog filled from the
 * province array, or from the city or district map keyed by the name chosen one level up. Picking
 * an item stores that name and shows it, and changing a higher level clears the text of the levels
 * below it. Submit checks all three texts and posts an AreaCityBean on the default EventBus.
 */
package com.garteno.sdgb.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.event.AreaCityBean;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.adapter.SelectTypeAdapter;
import com.garteno.shenghuo.R;

import java.util.HashMap;
import java.util.Map;

public class AreaSelectDialog {
    EventBus eventBus = EventBus.getDefault();
    AlertDialog ad;
    Context context;
    ListView lv_types;
    SelectTypeAdapter adapter;
    LinearLayout buttonLayout;
    Button btn_yes;
    Button btn_no;
    /**
     * Holds the list dialog opened most recently, so the item listener can dismiss it after a
     * pick; each tap on a level replaces it with a new one.
     */
    private SelectTypeDialog selectTypeDialog;

    /**
     * 主界面 省份
     */
    private String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区县
     */
    private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

    /**
     * 当前选择的省份
     */
    private String mCurrentProviceName = "";
    /**
     * 当前选择的市
     */
    private String mCurrentCityName = "";

    /**
     * 当前选择的区
     */
    private String mCurrentDistrictName = "";

    private TextView tv_p;
    private TextView tv_d;
    private TextView tv_c;
    private Button btn_submit;

    /**
     * The dialog is shown as soon as it is constructed, so no separate show call is needed.
     * CitisDatasMap is keyed by province name and DistrictDatasMap by city name, and both are read
     * with the names chosen earlier.
     */
    public AreaSelectDialog(Context context, final String[] ProvinceDatas,
                            Map<String, String[]> CitisDatasMap, final Map<String, String[]> DistrictDatasMap) {
        this.context = context;
        this.mProvinceDatas = ProvinceDatas;
        this.mCitisDatasMap = CitisDatasMap;
        this.mDistrictDatasMap = DistrictDatasMap;
        ad = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because the AlertDialog installs its own layout when
        // first shown, and that layout would replace content set earlier.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_select_area);
        tv_p = (TextView) window.findViewById(R.id.tv_p);
        tv_d = (TextView) window.findViewById(R.id.tv_d);
        tv_c = (TextView) window.findViewById(R.id.tv_c);
        btn_submit = (Button) window.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks read the text views, not the stored names, because a change clears
                // lower-level texts while the name fields keep their old values; for example,
                // after switching province the city text is empty, so submit stops at the city
                // prompt.
                if (tv_p.getText().toString().equals("")) {
                    AppInfo.toast.show("请选择省份", 500);
                } else if (tv_c.getText().toString().equals("")) {
                    AppInfo.toast.show("请选择城市", 500);

                } else if (tv_d.getText().toString().equals("")) {
                    AppInfo.toast.show("请选择地区", 500);
                } else {
                    AreaCityBean cityBean = new AreaCityBean();
                    cityBean.setCity(mCurrentCityName);
                    cityBean.setDistrict(mCurrentDistrictName);
                    cityBean.setProvince(mCurrentProviceName);
                    // Subscribers of the default EventBus receive the chosen province, city and
                    // district, and the dialog closes only on this path.
                    eventBus.post(cityBean);
                    dismiss();
                }
            }
        });

        tv_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectType(mProvinceDatas, new AdapterView.OnItemClickListener(

                ) {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        // Picking a different province blanks the city and district text so a city
                        // from the old province cannot be submitted; picking the same province
                        // again keeps both.
                        if (!mCurrentProviceName.equals(mProvinceDatas[index])) {
                            tv_c.setText("");
                            tv_d.setText("");
                        }
                        mCurrentProviceName = mProvinceDatas[index];
                        tv_p.setText(mCurrentProviceName + "");
                        selectTypeDialog.dismiss();
                    }
                });

            }
        });
        tv_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cities are looked up by the current province name, so a province has to be
                // chosen first.
                if (tv_p.getText().toString().equals("")) {
                    AppInfo.toast.show("请选择省份", 500);
                } else {
                    showSelectType(mCitisDatasMap.get(mCurrentProviceName), new AdapterView.OnItemClickListener(
                    ) {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            // Same rule one level down: a new city clears only the district text.
                            if (!mCurrentCityName.equals(mCitisDatasMap.get(mCurrentProviceName)[index])) {
                                tv_d.setText("");
                            }
                            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[index];
                            tv_c.setText(mCurrentCityName + "");
                            selectTypeDialog.dismiss();
                        }
                    });

                }
            }
        });
        tv_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Districts are keyed by the current city name; checking the city text stops a
                // cleared city from opening the list for the previous city.
                if (tv_c.getText().toString().equals("")) {
                    AppInfo.toast.show("请选择城市", 500);
                } else {
                    showSelectType(mDistrictDatasMap.get(mCurrentCityName), new AdapterView.OnItemClickListener(

                    ) {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[index];
                            tv_d.setText(mCurrentDistrictName + "");
                            selectTypeDialog.dismiss();
                        }
                    });

                }
            }
        });
    }

    /**
     * Opens a new list dialog at once and keeps it in selectTypeDialog. The listener receives the
     * clicked position, which every caller here uses as an index into the same strings array.
     */
    private void showSelectType(String[] strings, AdapterView.OnItemClickListener clicklistener) {

        selectTypeDialog = new SelectTypeDialog(context, clicklistener, strings);

    }


    /**
     * Closes only the area dialog; list dialogs are closed by their own item listeners.
     */
    public void dismiss() {
        this.ad.dismiss();
    }
}
