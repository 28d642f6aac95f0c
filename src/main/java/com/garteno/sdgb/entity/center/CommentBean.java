/*
 * Unlike PraiseBean, score here is an int, so a missing value reads as 0 rather than null.
 */
package com.garteno.sdgb.entity.center;

/**
 * A row of getPraiseByShopId.do rows; read by CommentListAdapter.
 */
public class CommentBean {

	private String username;
	private String createtime;
	private int score;
	private String content;

	public String getUsername() {
		return username;
	}
	public String getCreatetime() {
		return createtime;
	}
	public int getScore() {
		return score;
	}
	public String getContent() {
		return content;
	}

}
