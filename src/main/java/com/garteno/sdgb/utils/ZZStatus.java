/*
 * Stores and reads a first-run flag under IS_FIRST in the HSOA preferences.
 */
package com.garteno.sdgb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ZZStatus {

    public static void modifyIsFirst(Boolean event, Context c){
        SharedPreferences settings = c.getApplicationContext().getSharedPreferences("HSOA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("IS_FIRST",event);
        // commit writes before returning, so an isFirst call right after sees the new value.
        editor.commit();
    }

    public static boolean isFirst(Context c){
        SharedPreferences settings = c.getSharedPreferences("HSOA",Context.MODE_PRIVATE);
        // The flag defaults to true, so it reads true until modifyIsFirst stores false.
        boolean isFirst = settings.getBoolean("IS_FIRST",true);
        return isFirst;
    }
}
