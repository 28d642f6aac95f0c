/*
 * Wraps one BDLocation. App's location listener fills a new one for each fix and posts it on the
 * EventBus.
 */
package com.garteno.sdgb.entity.event;

import com.baidu.location.BDLocation;

public class LocationBean {

	private BDLocation location;

	public BDLocation getLocation() {
		return location;
	}
	public void setLocation(BDLocation location) {
		this.location = location;
	}

}
