/*
 * Holds the stores list of CityBean entries; the setter keeps the given list reference rather than
 * a copy.
 */
package com.garteno.sdgb.entity;

import java.util.ArrayList;

public class CityListBean {

	private ArrayList<CityBean> stores;

	public ArrayList<CityBean> getStores() {
		return stores;
	}

	public void setStores(ArrayList<CityBean> stores) {
		this.stores = stores;
	}

}
