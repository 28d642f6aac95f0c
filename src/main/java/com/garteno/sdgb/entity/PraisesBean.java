/*
 * A set of PraiseBean rows with a code and message; rows is null when none were set.
 */
package com.garteno.sdgb.entity;

import java.util.List;

public class PraisesBean {

	private String code;
	private List<PraiseBean> rows;
	private String message;

	public String getCode() {
		return code;
	}
	public List<PraiseBean> getRows() {
		return rows;
	}
	public String getMessage() {
		return message;
	}

}
