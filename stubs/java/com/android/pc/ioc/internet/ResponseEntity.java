/*
 * Stand-in for the com.android.pc framework's HTTP answer (com.android.pc.ioc.internet).
 * Written from its callers in this code.
 */
package com.android.pc.ioc.internet;

import java.util.Map;

public class ResponseEntity {

	private final int key;
	private final int status;
	private final String content;
	private final Map<String, String> params;

	ResponseEntity(int key, int status, String content, Map<String, String> params) {
		this.key = key;
		this.status = status;
		this.content = content;
		this.params = params;
	}

	/** The key of the request's InternetConfig. */
	public int getKey() {
		return key;
	}

	/** 0 = success, 1 = failure (network error, timeout or HTTP error). */
	public int getStatus() {
		return status;
	}

	/** The body of the answer; null on failure. */
	public String getContentAsString() {
		return content;
	}

	/** The parameters the request was sent with. */
	public Map<String, String> getParams() {
		return params;
	}
}
