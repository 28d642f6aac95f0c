/*
 * A question with its creation time and content, and the answer with its reply time; the fields of
 * AskBean.QuestionBean without the user fields.
 */
package com.garteno.sdgb.entity.center;

public class AnswerBean {

	private String createtime;
	private String content;
	private String answer;
	private String replytime;

	public String getCreatetime() {
		return createtime;
	}
	public String getContent() {
		return content;
	}
	public String getAnswer() {
		return answer;
	}
	public String getReplytime() {
		return replytime;
	}

}
