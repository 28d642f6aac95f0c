/*
 * One order with its item, shop, count, price, status, type and creation time, plus ticket and
 * delivery fields. It is Serializable with a fixed serialVersionUID of 1.
 */
package com.garteno.sdgb.entity.center;

import java.io.Serializable;

public class OrdersBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shopname;
	/**
	 * type is a boxed Integer, so a missing type reads as null, and unboxing it then throws
	 * NullPointerException.
	 */
	private Integer type;
	private String shopid;
	private String id;
	/**
	 * status is a primitive int, so a missing status reads as 0 and cannot be told apart from a
	 * real 0.
	 */
	private int status;
	/**
	 * price is a boxed Double, so like type it is null when absent.
	 */
	private Double price;
	private String num;
	private String img;
	/**
	 * Unlike the other fields, the ticket and delivery fields have setters, so these are the ones
	 * a caller may overwrite on a loaded order.
	 */
	private String ticketdesc;
	private String tickettype;
	private String area;
	private String address;
	private String pcnum;
	private String receivedname;
	private String createtime;
	private String tickettitle;

	public String getShopname() {
		return shopname;
	}
	public Integer getType() {
		return type;
	}
	public String getShopid() {
		return shopid;
	}
	public String getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public Double getPrice() {
		return price;
	}
	public String getNum() {
		return num;
	}
	public String getImg() {
		return img;
	}
	public String getTicketdesc() {
		return ticketdesc;
	}
	public void setTicketdesc(String ticketdesc) {
		this.ticketdesc = ticketdesc;
	}
	public String getTickettype() {
		return tickettype;
	}
	public void setTickettype(String tickettype) {
		this.tickettype = tickettype;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPcnum() {
		return pcnum;
	}
	public void setPcnum(String pcnum) {
		this.pcnum = pcnum;
	}
	public String getReceivedname() {
		return receivedname;
	}
	public void setReceivedname(String receivedname) {
		this.receivedname = receivedname;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getTickettitle() {
		return tickettitle;
	}
	public void setTickettitle(String tickettitle) {
		this.tickettitle = tickettitle;
	}

}
