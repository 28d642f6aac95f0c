/*
 * Pairs a positionList of AddrBean entries with a total count kept as a string.
 */
package com.garteno.sdgb.entity.center;

import java.util.ArrayList;

public class AddrListBean {
	
	ArrayList<AddrBean> positionList;
	
	/**
	 * Not derived from positionList; it holds whatever value was set.
	 */
	String total;

	public ArrayList<AddrBean> getPositionList() {
		return positionList;
	}

	public void setPositionList(ArrayList<AddrBean> positionList) {
		this.positionList = positionList;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
	
	

}
