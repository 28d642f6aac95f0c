/*
 * A credit total as a string, with the IntegralBean rows beside it.
 */
package com.garteno.sdgb.entity.center;

import java.util.List;

public class IntegralListBean {

	private String credits;
	private List<IntegralBean> rows;

	public String getCredits() {
		return credits;
	}
	public List<IntegralBean> getRows() {
		return rows;
	}

}
