/*
 * Keeps a capped, JSON-encoded list of shop visits in the MYCENTER preferences under FOOTER.
 * addFooter loads the list with Gson, refreshes the time of an existing shop id or appends a new
 * entry, trims the list to 30 and commits. getFooter returns the raw JSON, or "[]" when nothing is
 * stored. Both methods reopen the preferences from the given context and overwrite the singleton's
 * preference and editor fields.
 */
package com.garteno.sdgb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.garteno.sdgb.entity.center.RequestFoot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FooterModel {

    // 实例化对象
    private static FooterModel footerModel = null;

    private SharedPreferences mySharedPreferences;

    private SharedPreferences.Editor editor;

    // 工厂模式获取FooterModel实例化对象
    public synchronized static FooterModel getInstance() {
        if (footerModel == null)
            footerModel = new FooterModel();
        return footerModel;
    }

    public void addFooter(Context context, String shopid, String time) {

        mySharedPreferences = context.getSharedPreferences("MYCENTER",
                Context.MODE_PRIVATE);
        editor = mySharedPreferences.edit();

        Gson gson = new Gson();
        List<RequestFoot> userInfoDatas = gson.fromJson(mySharedPreferences.getString("FOOTER", "[]"), new TypeToken<List<RequestFoot>>() {
        }.getType());


        int isSame = -1;
        boolean hasSame = false;
        // The linear search stops at the first entry whose shop id equals shopid; a match updates
        // its time in place and keeps its position.
        for (int i = 0; i < userInfoDatas.size(); i++) {
            if (userInfoDatas.get(i).getShopid().equals(shopid)) {
                isSame = i;
                hasSame = true;
                break;
            }
        }

        if (hasSame) {
            userInfoDatas.get(isSame).setCreatedate(time);
        } else {
            RequestFoot info = new RequestFoot();
            info.setCreatedate(time);
            info.setShopid(shopid);
            userInfoDatas.add(info);
            // Only a new entry can grow the list; at 31 entries the one at index 0, the earliest
            // appended, is dropped, which leaves 30.
            if (userInfoDatas.size() > 30) {
                userInfoDatas.remove(0);
            }
        }
        editor.putString("FOOTER", gson.toJson(userInfoDatas));
        editor.commit();
    }

    public String getFooter(Context context) {

        mySharedPreferences = context.getSharedPreferences("MYCENTER",
                Context.MODE_PRIVATE);
        editor = mySharedPreferences.edit();

        String info = mySharedPreferences.getString("FOOTER", "[]");
        return info;
    }


}
