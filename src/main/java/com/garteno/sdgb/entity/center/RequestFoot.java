/*
 * A shop id and a creation date, both set by the caller; createdate has a setter but no getter.
 */
package com.garteno.sdgb.entity.center;

public class RequestFoot {

	private String shopid;
	private String createdate;

	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

}
