/*
 * A confirmation dialog with a cancel action, a confirm action and an area where callers stack
 * centred lines of text. The content view is set in the constructor, so the add methods can be
 * chained right after construction and before show(). Cancel closes the dialog, and confirm opens
 * the phone dialer with a fixed number unless setConfirmlClicListener replaces that action.
 */
package com.garteno.sdgb.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteno.shenghuo.R;

public class MyIntentSureCollectDataDialog extends Dialog {


    /*Activity*/
    private Context context;
    /*添加文本的线性布局*/
    private LinearLayout linearLayout;
    /*确定文本*/
    private TextView determineTextView;

    public MyIntentSureCollectDataDialog(Context context) {
        super(context, R.style.ButtonDialog);
        this.context = context;
        // Setting the content here, not in onCreate, means the views exist as soon as the object
        // is built.
        setContentView(R.layout.dialog_sure_collect);

        findViewById(R.id.dialog_sure_collect_cancel_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_sure_collect_sure_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(String.format("tel:%s", "10000000000")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) context).startActivity(intent);
            }
        });
        linearLayout = (LinearLayout) findViewById(R.id.dialog_sure_collect_linearLayout);
        // This is the same view as the confirm button above; it is kept so setConfirmlClicListener
        // can replace the dialer listener.
        determineTextView = (TextView) findViewById(R.id.dialog_sure_collect_sure_textView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 添加标题文本
     *
     * @param text 文本内容
     * @param size 字体大小
     */
    public MyIntentSureCollectDataDialog addHeadText(String text, int size) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.RED);
        // Size is in sp: setTextSize scales it by the screen's font density itself.
        textView.setTextSize(size);
        // Lines appear in the order of the add calls, with head lines and plain lines mixed.
        linearLayout.addView(textView);
        return this;
    }

    /**
     * @param text 文本内容
     * @param size 字体大小
     */
    public MyIntentSureCollectDataDialog addLineText(String text, int size) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        // Differs from addHeadText only in its grey colour, and the size is again in sp.
        textView.setTextColor(Color.parseColor("#555555"));
        textView.setTextSize(size);
        linearLayout.addView(textView);
        return this;
    }

    /**
     * 设置确定按钮点击监听
     */
    public MyIntentSureCollectDataDialog setConfirmlClicListener(View.OnClickListener listener) {
        // A view holds a single click listener, so this replaces the dialer action set in the
        // constructor instead of adding to it.
        determineTextView.setOnClickListener(listener);
        return this;
    }
}
