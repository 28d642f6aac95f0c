/*
 * Holds a list of questions, each QuestionBean with the asker's name and avatar, the question and
 * its time, and the answer with its reply time.
 */
package com.garteno.sdgb.entity;

import java.util.List;
import java.util.Map;

public class AskBean {

	/**
	 * There is no setter, so only code that writes private fields directly can fill this; it stays
	 * null until then.
	 */
	private List<AskBean.QuestionBean> question_array;

	public List<AskBean.QuestionBean> getQuestion_array() {
		return question_array;
	}

	public static class QuestionBean {

		private List<Map<String, String>> avatarUrl;
		private String username;
		private String createtime;
		private String content;
		private String replytime;
		private String answer;

		public List<Map<String, String>> getAvatarUrl() {
			return avatarUrl;
		}
		public String getUsername() {
			return username;
		}
		public String getCreatetime() {
			return createtime;
		}
		public String getContent() {
			return content;
		}
		public String getReplytime() {
			return replytime;
		}
		public String getAnswer() {
			return answer;
		}
	}

}
