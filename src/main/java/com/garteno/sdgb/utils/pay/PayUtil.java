package com.garteno.sdgb.utils.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import payment.PaymentService;

/**
 * 支付宝支付：pay(title, ids, price) 向支付服务付款，结果在主线程交给 PayListener
 * （listener 可以为 null，此时不回调）。
 */
public class PayUtil {

	public interface PayListener {
		void OnSuccess();

		void OnWait();

		void OnFailed();
	}

	private PayListener listener;

	public PayUtil(Context context, PayListener listener) {
		this.listener = listener;
	}

	/**
	 * @param title 订单名称
	 * @param ids   订单ID，逗号分隔
	 * @param price 支付金额，如 "0.00"
	 */
	public void pay(String title, String ids, String price) {
		final PaymentService.Result result = PaymentService.pay(PaymentService.ALIPAY, title, ids, price);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (result == PaymentService.Result.PAID) {
					listener.OnSuccess();
				} else if (result == PaymentService.Result.PENDING) {
					listener.OnWait();
				} else {
					listener.OnFailed();
				}
			}
		});
	}
}
