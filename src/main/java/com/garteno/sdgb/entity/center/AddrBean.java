/*
 * A delivery address with receiver name, phone, area, street address and pcnum, keyed by id. It is
 * Serializable with a fixed serialVersionUID of 1, so stored copies still match after the class
 * changes.
 */
package com.garteno.sdgb.entity.center;

import java.io.Serializable;

public class AddrBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String area;
	private String address;
	private String phone;
	private String receivedname;
	private String pcnum;

	public String getId() {
		return id;
	}
	public String getArea() {
		return area;
	}
	public String getAddress() {
		return address;
	}
	public String getPhone() {
		return phone;
	}
	public String getReceivedname() {
		return receivedname;
	}
	public String getPcnum() {
		return pcnum;
	}

}
