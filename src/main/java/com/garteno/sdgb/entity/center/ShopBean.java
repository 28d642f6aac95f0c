/*
 * An item's name, current price, count and image, all read-only strings.
 */
package com.garteno.sdgb.entity.center;

public class ShopBean {

	private String name;
	private String nowprice;
	private String num;
	private String img;

	public String getName() {
		return name;
	}
	public String getNowprice() {
		return nowprice;
	}
	public String getNum() {
		return num;
	}
	public String getImg() {
		return img;
	}

}
