/*
 * One cart line: a shop item with its name, description, image, current price and quantity, plus a
 * checked flag.
 */
package com.garteno.sdgb.entity;

public class CarGoodBean {

	/**
	 * checked and num are the only fields with setters, so they are the only values a caller can
	 * change. checked starts false.
	 */
	private boolean checked;
	private String num;
	private String nowprice;
	private String shopid;
	private String id;
	private String img;
	private String shopname;
	private String shopdesc;

	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getNowprice() {
		return nowprice;
	}
	public String getShopid() {
		return shopid;
	}
	public String getId() {
		return id;
	}
	public String getImg() {
		return img;
	}
	public String getShopname() {
		return shopname;
	}
	public String getShopdesc() {
		return shopdesc;
	}

}
