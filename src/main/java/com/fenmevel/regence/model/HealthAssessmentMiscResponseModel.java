package com.fenmevel.regence.model;

/**
 * Holds a health assessment response: step and stage counters, a status code, message and
 * condition, a Misc object, a MiscAnsList under data, a result flag and show_pharmacy_list. Values
 * are only stored and returned, and none is derived.
 */
public class HealthAssessmentMiscResponseModel {
	/**
	 * step and stage are ints here, while HealthAssessmentRequestModel holds them as longs.
	 * Copying a request's values into this object therefore needs an explicit cast.
	 */
	private int step;
	private int stage;
	private String statusCode;
	private Misc misc;
	private MiscAnsList data;
	private String message;
	private String condition;
    private boolean result;
	/**
	 * An int rather than a boolean, and 0 when never set. No range is enforced.
	 */
	private int show_pharmacy_list;

    public int getShow_pharmacy_list() {
        return show_pharmacy_list;
    }

    public void setShow_pharmacy_list(int show_pharmacy_list) {
        this.show_pharmacy_list = show_pharmacy_list;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public MiscAnsList getData() {
		return data;
	}

	public void setData(MiscAnsList data) {
		this.data = data;
	}

	public Misc getMisc() {
		return misc;
	}

	public void setMisc(Misc misc) {
		this.misc = misc;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

}
