/*
 * Starts a WeChat payment as soon as the object is built: PaymentService.pay runs on the
 * constructing thread, and only the message for its result is posted to the main looper, where
 * Toast can be shown.
 */
package com.garteno;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import payment.PaymentService;

/**
 * 微信支付：构造即开始付款（向支付服务付款），结果在主线程以 Toast 提示。
 */
public class WxPay {

	public WxPay(final Context context, String price, String orderIds) {
		final PaymentService.Result result = PaymentService.pay(PaymentService.WECHAT, "", orderIds, price);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String msg;
				// Any result other than PAID or PENDING, null included, gets the failure text.
				if (result == PaymentService.Result.PAID) {
					msg = "付款成功";
				} else if (result == PaymentService.Result.PENDING) {
					msg = "支付结果确认中，确认结果后将第一时间通知您";
				} else {
					msg = "付款失败";
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
