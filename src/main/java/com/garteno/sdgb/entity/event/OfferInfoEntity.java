/*
 * Pairs an OfferInfoBean with an int code; code is 0 and bean is null until set.
 */
package com.garteno.sdgb.entity.event;

import com.garteno.sdgb.entity.OfferInfoBean;

public class OfferInfoEntity {

	private int code;
	private OfferInfoBean bean;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public OfferInfoBean getBean() {
		return bean;
	}
	public void setBean(OfferInfoBean bean) {
		this.bean = bean;
	}

}
