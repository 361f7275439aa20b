package com.fenmevel.regence.model;

/**
 * Model class for getting video for Library and tutorial
 *
 */
public class LibTutorial {

	/**
	 * The capitalised name matches the payload key Tutorial.
	 */
	private NewVideoBean Tutorial;

	public NewVideoBean getTutorial() {
		return Tutorial;
	}

	public void setTutorial(NewVideoBean tutorial) {
		Tutorial = tutorial;
	}

}
