/*
 * Stand-in for the com.android.pc framework's HTTP callback (com.android.pc.ioc.internet).
 * Written from its callers in this code.
 */
package com.android.pc.ioc.internet;

public interface AjaxTimeCallBack {

	/** The answer of the request, on the main thread. */
	void callBack(ResponseEntity entity);

	/** Asked before each further attempt: false stops retrying. */
	boolean getIsContinue();
}
