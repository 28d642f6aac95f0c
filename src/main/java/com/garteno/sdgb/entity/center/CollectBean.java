/*
 * Flat Serializable record joining an item's own fields, such as name, prices, shop type and
 * image, with a set of praise_ prefixed fields. Every field is a String, so the object serializes
 * without further types, and every getter returns null until its setter runs. The fixed
 * serialVersionUID keeps serialized copies readable across changes to the field list.
 */
package com.garteno.sdgb.entity.center;

import java.io.Serializable;

public class CollectBean implements Serializable{

	/**
	 * Fixed at 1, so Java serialization still reads older streams after fields are added, with new
	 * fields left null; removing or retyping fields still needs care because values are matched by
	 * name and type.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The praise_ fields are independent of the similarly named item fields; praise_type and type,
	 * or praise_referenceid and referenceid, are set separately and nothing keeps them equal.
	 */
	private String praise_id;
	/**
	 * Prices, quantity, score, level and credits are strings, so callers convert them and must
	 * allow for null or non-numeric text.
	 */
	private String specialprice;
	private String type;
	private String level;
	private String sales_quantity;
	private String id;
	private String nowprice;
	private String referenceid;
	private String description;
	private String name;
	private String shoptype;
	private String shortdesc;
	private String shopscore;
	private String img;
	private String status;
	private String credits;
	private String praise_type;
	private String praise_referenceid;
	private String praise_createtime;
	private String params;
	private String praise_userid;
	
	public String getPraise_id() {
		return praise_id;
	}
	public void setPraise_id(String praise_id) {
		this.praise_id = praise_id;
	}
	public String getSpecialprice() {
		return specialprice;
	}
	public void setSpecialprice(String specialprice) {
		this.specialprice = specialprice;
	}
	public String getReferenceid() {
		return referenceid;
	}
	public void setReferenceid(String referenceid) {
		this.referenceid = referenceid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCredits() {
		return credits;
	}
	public void setCredits(String credits) {
		this.credits = credits;
	}
	public String getPraise_type() {
		return praise_type;
	}
	public void setPraise_type(String praise_type) {
		this.praise_type = praise_type;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPraise_referenceid() {
		return praise_referenceid;
	}
	public void setPraise_referenceid(String praise_referenceid) {
		this.praise_referenceid = praise_referenceid;
	}
	public String getPraise_createtime() {
		return praise_createtime;
	}
	public void setPraise_createtime(String praise_createtime) {
		this.praise_createtime = praise_createtime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNowprice() {
		return nowprice;
	}
	public void setNowprice(String nowprice) {
		this.nowprice = nowprice;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getShoptype() {
		return shoptype;
	}
	public void setShoptype(String shoptype) {
		this.shoptype = shoptype;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPraise_userid() {
		return praise_userid;
	}
	public void setPraise_userid(String praise_userid) {
		this.praise_userid = praise_userid;
	}
	/**
	 * Static, so it returns 1 without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getShortdesc() {
		return shortdesc;
	}
	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}
	public String getSales_quantity() {
		return sales_quantity;
	}
	public void setSales_quantity(String sales_quantity) {
		this.sales_quantity = sales_quantity;
	}
	public String getShopscore() {
		return shopscore;
	}
	public void setShopscore(String shopscore) {
		this.shopscore = shopscore;
	}
	/**
	 * img holds a single string, unlike the url lists of map entries used by the goods beans.
	 */
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}

}
