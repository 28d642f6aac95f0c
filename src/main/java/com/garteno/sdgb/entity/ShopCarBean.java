/*
 * The shopping cart as a list of CarGoodBean lines.
 */
package com.garteno.sdgb.entity;

import java.util.List;

public class ShopCarBean {

	private List<CarGoodBean> shopcarts;

	public List<CarGoodBean> getShopcarts() {
		return shopcarts;
	}

}
