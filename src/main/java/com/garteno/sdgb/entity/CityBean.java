/*
 * A place with an id, name, address, contact person and phone. It is Serializable with a fixed
 * serialVersionUID of 1.
 */
package com.garteno.sdgb.entity;

import java.io.Serializable;

public class CityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Coordinates are strings, so callers parse them before any maths. A missing value stays null.
	 */
	private String longitude;
	private String latitude;
	private String id;
	private String name;
	private String address;
	private String person;
	private String phone;

	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public String getPerson() {
		return person;
	}
	public String getPhone() {
		return phone;
	}

}
