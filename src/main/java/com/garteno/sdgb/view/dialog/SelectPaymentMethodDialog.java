/*
 * A payment-method chooser built on ChoiceDialog: one button passes the order to PayUtil with the
 * optional listener, the other starts a WxPay, and each then closes the chooser. Construction also
 * checks the local clock against fixed business hours. Inside those hours it shows the chooser,
 * and outside them it shows a MyIntentSureCollectDataDialog instead. The order fields are read
 * only when a button is pressed, so the longer constructors can still set them after this(context)
 * has shown the dialog.
 */
package com.garteno.sdgb.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.garteno.WxPay;
import com.garteno.sdgb.utils.pay.PayUtil;

import java.util.Calendar;

/**
 * 支付方式选择弹出框
 */
public class SelectPaymentMethodDialog extends ChoiceDialog {

    public static final String TAG = "--ljj-- SelectPaymentMethodDialog";


    /*上下文*/
    private Context mContext;
    /*标题*/
    private String title;
    /*ID*/
    private String ids;
    /*支付价格*/
    private String payPrice;

    /*营业开始小时*/
    private int businessStartHour = 8;
    /*营业开始分钟*/
    private int businessStartMinute = 30;
    /*营业结束小时*/
    private int businessEndHour = 23;
    /*营业结束分钟*/
    private int businessEndMinute = 00;

    /*支付宝支付监听*/
    private PayUtil.PayListener listener = null;

    private ProgressDialog proDialog;

    public SelectPaymentMethodDialog(Context context) {
        super(context);
        proDialog = new ProgressDialog(context);
        proDialog.setCancelable(false);
        // Both buttons are queued before show() below, because ChoiceDialog builds them only on
        // its first show.
        addButton("支付宝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayUtil pay = new PayUtil(mContext, listener);
                pay.pay(title, ids, payPrice);
                dismiss();
            }
        });

        addButton("微信", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WxPay(mContext, payPrice, ids);
                dismiss();
            }
        });

        //判断当前时间是否在营业时间内
        Calendar c = Calendar.getInstance();
        // Times are compared as fractional hours, so opening is 8.5 and closing is 23.0. A time of
        // 8:29 gives about 8.48 and 23:01 about 23.02, so both fall outside. Both ends are
        // inclusive, so at 23:00 the chooser still shows.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minuter = c.get(Calendar.MINUTE);
        Double aDouble = hour + (Double.valueOf(minuter) / 60);
        Double businessStart = businessStartHour + (Double.valueOf(businessStartMinute) / 60);
        Double businessEnd = businessEndHour + (Double.valueOf(businessEndMinute) / 60);
        if (aDouble >= businessStart && aDouble <= businessEnd) {
            show();
        } else {
            // Outside business hours the chooser itself is never shown.
            MyIntentSureCollectDataDialog myIntentSureCollectDataDialog = new MyIntentSureCollectDataDialog(context);
            myIntentSureCollectDataDialog.show();
        }
    }

    /**
     * @param context    上下文
     * @param title      订单名称
     * @param ids        商品ID
     * @param payPrice   支付金额
     * @param listener   支付宝支付监听
     */
    public SelectPaymentMethodDialog(Context context, String title, String ids, String payPrice, PayUtil.PayListener listener) {
        this(context);
        this.mContext = context;
        this.title = title;
        this.ids = ids;
        this.payPrice = payPrice;
        this.listener = listener;
    }

    /**
     * @param context    上下文
     * @param title      订单名称
     * @param ids        商品ID
     * @param payPrice   支付金额
     */
    public SelectPaymentMethodDialog(Context context, String title, String ids, String payPrice) {
        this(context);
        this.mContext = context;
        this.title = title;
        this.ids = ids;
        this.payPrice = payPrice;
    }
}
