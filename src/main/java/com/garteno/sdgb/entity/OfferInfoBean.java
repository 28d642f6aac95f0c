/*
 * An offer's name, description, current price and older price, and its images as a list of string
 * maps; the list is typed as ArrayList, not List.
 */
package com.garteno.sdgb.entity;

import java.util.ArrayList;
import java.util.Map;

public class OfferInfoBean {

	private ArrayList<Map<String, String>> url;
	private String name;
	private String nowprice;
	private String olderprice;
	private String description;

	public ArrayList<Map<String, String>> getUrl() {
		return url;
	}
	public String getName() {
		return name;
	}
	public String getNowprice() {
		return nowprice;
	}
	public String getOlderprice() {
		return olderprice;
	}
	public String getDescription() {
		return description;
	}

}
