/*
 * Holds an onsale_array list of Offer records, each carrying old and current prices as strings
 * plus a url list of string maps.
 */
package com.garteno.sdgb.entity;

import java.util.ArrayList;
import java.util.Map;

public class OffersBean {
	
	private ArrayList<Offer> onsale_array;

	/**
	 * The accessor pair is named offers while the field is onsale_array, so property-based and
	 * field-based mapping see different names.
	 */
	public ArrayList<Offer> getOffers() {
		return onsale_array;
	}

	public void setOffers(ArrayList<Offer> onsale_array) {
		this.onsale_array = onsale_array;
	}
	
	/**
	 * As a non-static inner class, an Offer needs an enclosing OffersBean instance to be created.
	 */
	public class Offer{
		
		private ArrayList<Map<String, String>> url;
		private String olderprice;
		private String nowprice;
		private String id;
		private String description;
		private String name;
		
		public ArrayList<Map<String, String>> getUrl() {
			return url;
		}
		public void setUrl(ArrayList<Map<String, String>> url) {
			this.url = url;
		}
		public String getOlderprice() {
			return olderprice;
		}
		public void setOlderprice(String olderprice) {
			this.olderprice = olderprice;
		}
		public String getNowprice() {
			return nowprice;
		}
		public void setNowprice(String nowprice) {
			this.nowprice = nowprice;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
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
		
	}

}
