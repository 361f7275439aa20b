/*
 * Wraps a list of MessageListDetails, null until setMessage runs; getMessage returns that same
 * list object.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class ReadTrailMessage {
	private ArrayList<MessageListDetails> message;

	public ArrayList<MessageListDetails> getMessage() {
		return message;
	}

	public void setMessage(ArrayList<MessageListDetails> message) {
		this.message = message;
	}

}
