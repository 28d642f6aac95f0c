/*
 * A list of TasteBean entries, each naming a referenced item by referenceid and referencename,
 * with a type, description, images, its own id and a special price.
 */
package com.garteno.sdgb.entity;

import java.util.List;
import java.util.Map;

public class TastesBean {

	private List<TastesBean.TasteBean> foretaste_array;

	public List<TastesBean.TasteBean> getForetaste_array() {
		return foretaste_array;
	}

	public static class TasteBean {

		private String referenceid;
		private List<Map<String, String>> url;
		private String referencename;
		private String description;
		/**
		 * type is kept as a raw string; nothing here maps it to a meaning.
		 */
		private String type;
		private String id;
		private String specialprice;

		public String getReferenceid() {
			return referenceid;
		}
		public List<Map<String, String>> getUrl() {
			return url;
		}
		public String getReferencename() {
			return referencename;
		}
		public String getDescription() {
			return description;
		}
		public String getType() {
			return type;
		}
		public String getId() {
			return id;
		}
		public String getSpecialprice() {
			return specialprice;
		}
	}

}
