// Stand-in for the outside payment services the app pays through (Alipay for PayUtil, WeChat Pay
// for WxPay). No payment is made: every payment answers UNPAID. Only test code (package payment
// under src/test) may set another answer in the field result.
package payment;

public class PaymentService {
	public enum Result {
		PAID, PENDING, UNPAID
	}

	public static final String ALIPAY = "alipay";
	public static final String WECHAT = "wechat";

	static volatile Result result = Result.UNPAID;

	/** Pays price ("0.00") for the orders ids (comma list) through channel (ALIPAY or WECHAT). */
	public static Result pay(String channel, String title, String ids, String price) {
		return result;
	}
}
