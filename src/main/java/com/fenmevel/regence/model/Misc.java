package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * The misc object of the health assessment misc response: the answer choices of a medication
 * question ({"answer":[{"value":...}]}).
 */
public class Misc {

	/**
	 * No setter, so only the reply fills this; choices keep the reply's order.
	 */
	private ArrayList<MiscItem> answer;

	public ArrayList<MiscItem> getAnswer() {
		return answer;
	}
}
