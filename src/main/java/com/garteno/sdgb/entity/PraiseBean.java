/*
 * One review: user name, creation time, score as a string, and content. CommentBean holds the same
 * fields but with an int score.
 */
package com.garteno.sdgb.entity;

public class PraiseBean {

	private String username;
	private String createtime;
	private String score;
	private String content;

	public String getUsername() {
		return username;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getScore() {
		return score;
	}
	public String getContent() {
		return content;
	}

}
