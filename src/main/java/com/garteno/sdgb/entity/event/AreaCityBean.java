/*
 * Province, city and district, each set and read separately. Nothing here checks that they belong
 * together, and any unset one stays null.
 */
package com.garteno.sdgb.entity.event;

public class AreaCityBean {

	private String city;
	private String district;
	private String province;

	public void setCity(String city) {
		this.city = city;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}
	public String getDistrict() {
		return district;
	}
	public String getProvince() {
		return province;
	}

}
