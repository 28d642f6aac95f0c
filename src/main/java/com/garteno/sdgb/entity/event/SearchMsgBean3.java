/*
 * Same shape as SearchMsgBean: msg can be set and read, while status is write-only.
 */
package com.garteno.sdgb.entity.event;

public class SearchMsgBean3 {

	private String msg;
	private int status;

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
