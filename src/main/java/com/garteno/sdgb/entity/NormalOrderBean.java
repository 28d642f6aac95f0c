/*
 * An order list reply: a code and message plus OrderDetail entries. Each entry holds one item's
 * shop id, name, image, price and count, its status and time, ticket fields and the delivery
 * address.
 */
package com.garteno.sdgb.entity;

import java.util.List;

public class NormalOrderBean {

	private String code;
	private String message;
	/**
	 * This is null when the reply carries no list, because nothing here sets a default.
	 */
	private List<NormalOrderBean.OrderDetail> orderList;

	public String getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public List<NormalOrderBean.OrderDetail> getOrderList() {
		return orderList;
	}

	/**
	 * Every field is a string, status and price included, so comparisons and sums need parsing
	 * first. OrdersBean holds similar data but gives status an int type and price a Double type.
	 */
	public static class OrderDetail {

		private String shopname;
		private String id;
		private String img;
		private String price;
		private String num;
		private String status;
		private String createtime;
		private String tickettype;
		private String tickettitle;
		private String ticketdesc;
		private String area;
		private String address;
		private String phone;
		private String receivedname;
		private String pcnum;
		private String shopid;

		public String getShopname() {
			return shopname;
		}
		public String getId() {
			return id;
		}
		public String getImg() {
			return img;
		}
		public String getPrice() {
			return price;
		}
		public String getNum() {
			return num;
		}
		public String getStatus() {
			return status;
		}
		public String getCreatetime() {
			return createtime;
		}
		public String getTickettype() {
			return tickettype;
		}
		public String getTickettitle() {
			return tickettitle;
		}
		public String getTicketdesc() {
			return ticketdesc;
		}
		public String getArea() {
			return area;
		}
		public String getAddress() {
			return address;
		}
		public String getPhone() {
			return phone;
		}
		public String getReceivedname() {
			return receivedname;
		}
		public String getPcnum() {
			return pcnum;
		}
		public String getShopid() {
			return shopid;
		}
	}

}
