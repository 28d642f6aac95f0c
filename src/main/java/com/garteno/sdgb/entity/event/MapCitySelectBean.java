/*
 * Holds a single message string, which is null until set.
 */
package com.garteno.sdgb.entity.event;

public class MapCitySelectBean {

	private String msg;

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
