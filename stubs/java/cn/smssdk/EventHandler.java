// Stand-in for the SMS verification-code SDK's event callback (SMSSDK EventHandler): the app
// subclasses it and registers it with SMSSDK.registerEventHandler.
package cn.smssdk;

public class EventHandler {
	/**
	 * @param event  SMSSDK.EVENT_* (2 code sent, 3 code verified)
	 * @param result SMSSDK.RESULT_COMPLETE (-1) or SMSSDK.RESULT_ERROR (0, data is a Throwable)
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
