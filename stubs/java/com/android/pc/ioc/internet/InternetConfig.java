/*
 * Stand-in for the com.android.pc framework's request settings (com.android.pc.ioc.internet).
 * Written from its callers in this code.
 */
package com.android.pc.ioc.internet;

import java.util.HashMap;

public class InternetConfig {

	private int key;
	private int timeout = 10000;
	private int time = 1;
	private HashMap<String, Object> head;

	/** Opaque key handed back in ResponseEntity.getKey(). */
	public void setKey(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}

	/** Timeout of one attempt, in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	/** Number of attempts. */
	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	/** Request headers. */
	public void setHead(HashMap<String, Object> head) {
		this.head = head;
	}

	public HashMap<String, Object> getHead() {
		return head;
	}
}
