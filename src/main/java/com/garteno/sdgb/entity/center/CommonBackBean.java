/*
 * A generic reply of code and message, plus an img string that stays null when absent.
 */
package com.garteno.sdgb.entity.center;

public class CommonBackBean {

	private String code;
	private String message;
	private String img;

	public String getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public String getImg() {
		return img;
	}

}
