/*
 * The detail of one shop item: a ShopDetail with its name, prices and sales, the item's images,
 * and its reviews. The reviews are summed up as an average score with good, middle and bad counts,
 * next to the review rows themselves.
 */
package com.garteno.sdgb.entity;

import java.util.List;
import java.util.Map;

public class GoodInfoBean {

	private GoodInfoBean.ShopDetail shop_detail;
	/**
	 * Status fields that arrive next to the data; nothing in this class checks them.
	 */
	private String code;
	private String message;
	/**
	 * Each image is a map of string keys to string values; this class does not fix which keys
	 * appear.
	 */
	private List<Map<String, String>> imgList;
	private String avg_score;
	private String good_count;
	private String middle_count;
	private String bad_count;
	/**
	 * Review rows reuse PraiseBean, the same type that PraisesBean lists.
	 */
	private List<PraiseBean> rows;

	public GoodInfoBean.ShopDetail getShop_detail() {
		return shop_detail;
	}
	public String getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public List<Map<String, String>> getImgList() {
		return imgList;
	}
	public String getAvg_score() {
		return avg_score;
	}
	public String getGood_count() {
		return good_count;
	}
	public String getMiddle_count() {
		return middle_count;
	}
	public String getBad_count() {
		return bad_count;
	}
	public List<PraiseBean> getRows() {
		return rows;
	}

	/**
	 * Every item field is a string, prices and counts included, so callers must parse them before
	 * doing arithmetic.
	 */
	public static class ShopDetail {

		/**
		 * ispraise_count and praise_num are the only fields here with setters, so they are the
		 * only ones that can change after the data is read.
		 */
		private String ispraise_count;
		private String id;
		private String name;
		private String praise_num;
		/**
		 * price_vip1 to price_vip3 sit beside nowprice and specialprice; nothing here picks which
		 * price applies.
		 */
		private String price_vip1;
		private String price_vip2;
		private String price_vip3;
		private String nowprice;
		private String specialprice;
		private String sales_quantity;
		private String description;
		private String params;

		public String getIspraise_count() {
			return ispraise_count;
		}
		public void setIspraise_count(String ispraise_count) {
			this.ispraise_count = ispraise_count;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPraise_num() {
			return praise_num;
		}
		public void setPraise_num(String praise_num) {
			this.praise_num = praise_num;
		}
		public String getPrice_vip1() {
			return price_vip1;
		}
		public String getPrice_vip2() {
			return price_vip2;
		}
		public String getPrice_vip3() {
			return price_vip3;
		}
		public String getNowprice() {
			return nowprice;
		}
		public String getSpecialprice() {
			return specialprice;
		}
		public String getSales_quantity() {
			return sales_quantity;
		}
		public String getDescription() {
			return description;
		}
		public String getParams() {
			return params;
		}
	}

}
