package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * NDC code reply (request 44): the NDC codes on file for the patient that still need a medicine.
 */
public class NdcCodeBean {

	/**
	 * No setter, so only the reply fills this list.
	 */
	private ArrayList<NdcCode> ndc_codes;

	public ArrayList<NdcCode> getNdc_codes() {
		return ndc_codes;
	}

	/**
	 * One NDC code with the id its status is reported under (QuantifiedAPI.updateNdcStatus).
	 * The code is in hyphenated form, e.g. "1234-567-89".
	 */
	public static class NdcCode {

		/**
		 * An int, unlike the String code; status updates refer to a code by this id.
		 */
		private int id;
		private String ndc_code;

		public int getId() {
			return id;
		}

		public String getNdc_code() {
			return ndc_code;
		}
	}
}
