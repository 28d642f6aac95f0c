/*
 * Shows and hides one static spinner ProgressDialog for the app. Each showLoading overload builds
 * a new dialog that ignores outside touches and stores it in the same field.
 */
package com.garteno.sdgb.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
    private static ProgressDialog dialog;

    public static void showLoading(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置对话框的样式为滚轮式样
        dialog.setTitle("等待");
        dialog.setMessage("加载中");
        dialog.setIndeterminate(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showLoading(Context context, String title, String mes) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置对话框的样式为滚轮式样
        dialog.setTitle(title);
        dialog.setMessage(mes);
        dialog.setIndeterminate(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismissLoading() {
        // Each show replaces the stored reference, so only the latest dialog is dismissed; before
        // any show the field is null and this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
