/*
 * Holds a shop_array list of GoodBean items, each a flat record of string fields plus a url list
 * of string maps; the outer getter and setter pass the list reference through unchanged.
 */
package com.garteno.sdgb.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MallGoodsBean {
	
	private ArrayList<GoodBean> shop_array;

	public ArrayList<GoodBean> getShop_array() {
		return shop_array;
	}

	public void setShop_array(ArrayList<GoodBean> shop_array) {
		this.shop_array = shop_array;
	}
	
	/**
	 * Being a non-static inner class, each GoodBean keeps a reference to an enclosing
	 * MallGoodsBean and can only be created through one, as in outer.new GoodBean().
	 */
	public class GoodBean{
		
		/**
		 * Prices, sales quantity, score and credits are kept as strings, so callers must parse
		 * them and handle null or non-numeric text themselves.
		 */
		private String specialprice;
		private String sales_quantity;
		private String id;
		private String nowprice;
		private String description;
		private String name;
		private String shopscore;
		private String credits;   //积分
		private String params;
		/**
		 * Each entry is a key-value map of strings; the list stays null until its setter runs.
		 */
		private List<Map<String, String>> url;
		
		public String getSpecialprice() {
			return specialprice;
		}
		public void setSpecialprice(String specialprice) {
			this.specialprice = specialprice;
		}
		public String getCredits() {
			return credits;
		}
		public void setCredits(String credits) {
			this.credits = credits;
		}
		public String getParams() {
			return params;
		}
		public void setParams(String params) {
			this.params = params;
		}
		public List<Map<String, String>> getUrl() {
			return url;
		}
		public void setUrl(List<Map<String, String>> url) {
			this.url = url;
		}
		public String getSales_quantity() {
			return sales_quantity;
		}
		public void setSales_quantity(String sales_quantity) {
			this.sales_quantity = sales_quantity;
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
		public String getShopscore() {
			return shopscore;
		}
		public void setShopscore(String shopscore) {
			this.shopscore = shopscore;
		}
		
	}
	
}
