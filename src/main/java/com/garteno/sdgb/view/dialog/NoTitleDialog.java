package com.garteno.sdgb.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog with the given theme whose whole content is the given layout; callers find their views
 * in getView() and wire them up themselves.
 */
public class NoTitleDialog extends Dialog {

    private View view;

    public NoTitleDialog(Context context, int theme, int layoutResId) {
        super(context, theme);
        view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view);
    }

    /**
     * The inflated layout, the same view before and after show().
     */
    public View getView() {
        return view;
    }
}
