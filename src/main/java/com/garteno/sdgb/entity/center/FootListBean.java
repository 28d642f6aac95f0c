/*
 * A list of CollectBean entries, here held under shopList.
 */
package com.garteno.sdgb.entity.center;

import java.util.List;

public class FootListBean {

	private List<CollectBean> shopList;

	public List<CollectBean> getShopList() {
		return shopList;
	}

}
