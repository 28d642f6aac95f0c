/*
 * A list of goods priced in credits, each GoodBean with an id, name, description, images, credit
 * cost and exchange count.
 */
package com.garteno.sdgb.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreGoodsBean {

	private ArrayList<ScoreGoodsBean.GoodBean> credit_array;

	public ArrayList<ScoreGoodsBean.GoodBean> getCredit_array() {
		return credit_array;
	}

	public static class GoodBean {

		private String id;
		private List<Map<String, String>> url;
		private String name;
		private String description;
		/**
		 * credits and exchange_count are strings, so parse them before comparing; as text, "9"
		 * sorts after "10".
		 */
		private String credits;
		private String exchange_count;

		public String getId() {
			return id;
		}
		public List<Map<String, String>> getUrl() {
			return url;
		}
		public String getName() {
			return name;
		}
		public String getDescription() {
			return description;
		}
		public String getCredits() {
			return credits;
		}
		public String getExchange_count() {
			return exchange_count;
		}
	}

}
