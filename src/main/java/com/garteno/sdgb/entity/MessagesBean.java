/*
 * A list of messages, each holding only content and creation time, with a message string beside
 * the list.
 */
package com.garteno.sdgb.entity;

import java.util.List;

public class MessagesBean {

	private List<MessagesBean.MessageBean> messageList;
	private String message;

	public List<MessagesBean.MessageBean> getMessageList() {
		return messageList;
	}
	public String getMessage() {
		return message;
	}

	/**
	 * Both fields are plain strings; no time parsing happens here.
	 */
	public static class MessageBean {

		private String content;
		private String createtime;

		public String getContent() {
			return content;
		}
		public String getCreatetime() {
			return createtime;
		}
	}

}
