/*
 * A list of OrdersBean entries held under orderList.
 */
package com.garteno.sdgb.entity.center;

import java.util.List;

public class OrdersListBean {

	private List<OrdersBean> orderList;

	public List<OrdersBean> getOrderList() {
		return orderList;
	}

}
