// Stand-in for the outside payment services the app pays through (Alipay for PayUtil, WeChat Pay
// for WxPay). No payment is made: every payment answers UNPAID, unless a test has set another
// answer with setResultForTests (tests only; the app never calls it).
package payment;

public class PaymentService {
	public enum Result {
		PAID, PENDING, UNPAID
	}

	public static final String ALIPAY = "alipay";
	public static final String WECHAT = "wechat";

	private static volatile Result result = Result.UNPAID;

	/** Tests only: the answer of the following payments (UNPAID restores the default). */
	public static void setResultForTests(Result answer) {
		result = answer;
	}

	/**
	 * Pays price ("0.00") for the orders ids (comma list) through channel (ALIPAY or WECHAT).
	 * Called off the main thread, as a payment service call would be.
	 */
	public static Result pay(String channel, String title, String ids, String price) {
		return result;
	}
}
