/*
 * Holds only an order id, with a setter and no getter.
 */
package com.garteno.sdgb.entity.center;

public class EditOrderMailBean {

	private String orderid;

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

}
