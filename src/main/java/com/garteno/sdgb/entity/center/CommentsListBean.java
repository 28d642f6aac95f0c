/*
 * Review summary for one item: average score, good, middle and bad counts, and the CommentBean
 * rows. It also holds ispraise_count and praise_num, the only two fields with setters and so the
 * only ones a caller can change.
 */
package com.garteno.sdgb.entity.center;

import java.util.List;

public class CommentsListBean {

	private String ispraise_count;
	private String avg_score;
	private String praise_num;
	private String good_count;
	private String middle_count;
	private String bad_count;
	private List<CommentBean> rows;

	public String getIspraise_count() {
		return ispraise_count;
	}
	public void setIspraise_count(String ispraise_count) {
		this.ispraise_count = ispraise_count;
	}
	public String getAvg_score() {
		return avg_score;
	}
	public String getPraise_num() {
		return praise_num;
	}
	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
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
	public List<CommentBean> getRows() {
		return rows;
	}

}
