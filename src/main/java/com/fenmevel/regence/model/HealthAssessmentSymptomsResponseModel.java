package com.fenmevel.regence.model;

/**
 * Reply of a health assessment step (request 41 and the BP / weight / medication steps): the
 * next question with its answers under data, the feedback message, the patient condition, the
 * tip message id, the emergency flag and the optional interaction the screens pick a dialog by.
 */
public class HealthAssessmentSymptomsResponseModel {

	/**
	 * Null when the reply has no data.
	 */
	private QuesAnsList data;
	private String message;
	private String condition;
	private String message_id;
	/**
	 * false when the reply lacks the key.
	 */
	private boolean emergency_call_button;
	/**
	 * Null when the reply has no interaction object.
	 */
	private Interaction interaction;

	public QuesAnsList getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public String getCondition() {
		return condition;
	}

	public String getMessage_id() {
		return message_id;
	}

	public boolean isEmergency_call_button() {
		return emergency_call_button;
	}

	public Interaction getInteraction() {
		return interaction;
	}

	/**
	 * The interaction object of the reply; interactionId is an id such as "N0019".
	 */
	public static class Interaction {

		private String interactionId;

		public String getInteractionId() {
			return interactionId;
		}
	}
}
