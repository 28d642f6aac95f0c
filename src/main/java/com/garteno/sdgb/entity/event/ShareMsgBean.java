/*
 * A status and a message; here msg is the field with a setter but no getter.
 */
package com.garteno.sdgb.entity.event;

public class ShareMsgBean {

	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
