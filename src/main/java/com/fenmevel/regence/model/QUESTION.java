package com.fenmevel.regence.model;

/**
 * The question of a health assessment step (data.question of the check-in response). The id is
 * a String such as "Q0067"; "1" marks a reply that carries no question to show.
 */
public class QUESTION {

	/**
	 * A String, so compare ids with equals, e.g. "1".equals(id) for a reply with no question to
	 * show.
	 */
	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
