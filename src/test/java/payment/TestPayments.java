package payment;

/** Test code only: sets the answer of the payment stand-in (UNPAID restores the default). */
public final class TestPayments {
	private TestPayments() {
	}

	public static void answer(PaymentService.Result answer) {
		PaymentService.result = answer;
	}
}
