/*
 * Holds one VideoBean, read and replaced through a getter and setter.
 */
package com.fenmevel.regence.model;

public class Tutorial {
	private VideoBean Tutorial;
	
	public VideoBean getTutorial() {
		return Tutorial;
	}

	public void setTutorial(VideoBean tutorial) {
		Tutorial = tutorial;
	}
	
}
