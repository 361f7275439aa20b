/*
 * Pairs one QUESTION with a list of ANSWER objects and adds two strings for a weight value and its
 * date. All four fields are null until set, and the weight is kept as text, so no number parsing
 * happens here.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class QuesAnsList {

	private QUESTION question;
	private ArrayList<ANSWER> answer;
    private String weight_value;
    private String weight_date;

    public QUESTION getQuestion() {
        return question;
    }

    public String getWeight_value() {
        return weight_value;
    }

    public void setWeight_value(String weight_value) {
        this.weight_value = weight_value;
    }

    public void setQuestion(QUESTION question) {
        this.question = question;
    }

    public ArrayList<ANSWER> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<ANSWER> answer) {
        this.answer = answer;
    }

    public String getWeight_date() {
        return weight_date;
    }

    public void setWeight_date(String weight_date) {
        this.weight_date = weight_date;
    }
}
