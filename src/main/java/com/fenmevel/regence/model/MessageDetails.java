package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * Message list reply (request 5): messages is a list of threads, each a list of messages with
 * the latest first.
 */
public class MessageDetails {

	/**
	 * Null when the reply has no messages. Each inner list is one thread, and index 0 holds its
	 * latest message.
	 */
	private ArrayList<ArrayList<MessageListDetails>> messages;

	public ArrayList<ArrayList<MessageListDetails>> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<ArrayList<MessageListDetails>> messages) {
		this.messages = messages;
	}
}
