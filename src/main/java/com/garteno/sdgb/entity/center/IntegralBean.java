/*
 * Serializable record of id, type, reference id, price, credits, getcredits, user id, shop name
 * and creation time, all strings except the type.
 */
package com.garteno.sdgb.entity.center;

import java.io.Serializable;

public class IntegralBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String id;
	/**
	 * Boxed Integer, so it can be null; unboxing it to int, as in a switch or a comparison with an
	 * int, throws NullPointerException when unset.
	 */
	private Integer type;
	private String referenceid;
	private String credits;
	private String price;
	/**
	 * getcredits is a separate field from credits; its getter is getGetcredits.
	 */
	private String getcredits;
	private String userid;
	private String shopname;
	private String createtime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getReferenceid() {
		return referenceid;
	}
	public void setReferenceid(String referenceid) {
		this.referenceid = referenceid;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getGetcredits() {
		return getcredits;
	}
	public void setGetcredits(String getcredits) {
		this.getcredits = getcredits;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCredits() {
		return credits;
	}
	public void setCredits(String credits) {
		this.credits = credits;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	/**
	 * Static, returns the serialVersionUID of 1 without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
