/*
 * Shows a list of strings in an AlertDialog as soon as it is constructed and passes item clicks
 * straight to the caller's listener. It never closes itself on a click, so the listener must call
 * dismiss, as the listeners in AreaSelectDialog do.
 */
package com.garteno.sdgb.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garteno.sdgb.view.adapter.SelectTypeAdapter;
import com.garteno.shenghuo.R;

public class SelectTypeDialog {
    AlertDialog ad;
    Context context;
    ListView lv_types;
    SelectTypeAdapter adapter;
    LinearLayout buttonLayout;
    Button btn_yes;
    Button btn_no;

    public SelectTypeDialog(Context context, final AdapterView.OnItemClickListener clicklistener, final String[] type) {
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        // The content is set after show() so the AlertDialog's own layout, installed on first
        // show, does not replace it.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_select_type);
        adapter = new SelectTypeAdapter(context, type);
        lv_types = (ListView) window.findViewById(R.id.lv_types);
        lv_types.setAdapter(adapter);
        lv_types.setOnItemClickListener(clicklistener);
    }

    public void dismiss() {
        this.ad.dismiss();
    }
}
