/*
 * A bottom-anchored dialog that shows a vertical stack of buttons, each with a caller-supplied
 * label and click listener, plus a back button that closes it. addButton only queues buttons, and
 * onCreate turns them into views when the dialog is first shown, so every addButton call must come
 * before the first show.
 */
package com.garteno.sdgb.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garteno.shenghuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对话框
 */
public class ChoiceDialog extends Dialog implements View.OnClickListener {

    public static final String TAG = "--ljj-- ChoiceDialog";

    private LinearLayout addButtonLinearLayout;

    private Context context;

    /**
     * Buttons are queued in call order, and onCreate adds them to the layout in that same order.
     */
    private List<ButtonHolder> list;

    public ChoiceDialog(Context context) {
        super(context, R.style.ButtonDialog);
        this.context = context;
        init();
    }

    private void init() {
        list = new ArrayList<ChoiceDialog.ButtonHolder>();
    }

    /**
     * 添加按钮
     *
     * @param name             按钮名称
     * @param onClickListener  按钮监听
     */
    public void addButton(String name, View.OnClickListener onClickListener) {
        ButtonHolder buttonHolder = new ButtonHolder();
        buttonHolder.name = name;
        buttonHolder.onClickListener = onClickListener;
        list.add(buttonHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_button);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dialog_button_back_button).setOnClickListener(this);
        addButtonLinearLayout = (LinearLayout) findViewById(R.id.dialog_button_add_button_linearLayout);

        // Sizes are given in dp and converted to pixels: at density 2.0 each button is 90 px tall
        // with a 10 px top margin. All buttons share this one params object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(45 * context.getResources().getDisplayMetrics().density));
        layoutParams.setMargins(0, Math.round(5 * context.getResources().getDisplayMetrics().density), 0, 0);
        for (ButtonHolder bh : list) {
            Button button = new Button(context);
            button.setOnClickListener(bh.onClickListener);
            button.setText(bh.name);
            button.setTextColor(Color.parseColor("#959595"));
            button.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_right_straight);
            button.setLayoutParams(layoutParams);
            addButtonLinearLayout.addView(button);
        }
        // Places the window at the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public class ButtonHolder {

        public String name;

        public View.OnClickListener onClickListener;

    }

}
