package com.fenmevel.regence.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Common base of the graph payloads (weight, blood pressure, BMI, symptoms, medication). The
 * start date is not part of the server reply: the pager sets it to the first day of the page
 * after parsing, and the graphs lay their x axis out from it.
 */
public class BaseGraphDataBean implements Serializable {

    /**
     * Null until the pager sets it. Date is Serializable, so the bean stays serializable.
     */
    private Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
