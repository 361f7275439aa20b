package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * Wraps a list of DrugIdBean entries, each holding one packaged drug id as a string. The list is
 * null until setItems runs, and setItems keeps the list it is given.
 */
public class DispensibleIdToDrugIdBean {
	private ArrayList<DrugIdBean> Items;

	public ArrayList<DrugIdBean> getItems() {
		return Items;
	}

	public void setItems(ArrayList<DrugIdBean> items) {
		Items = items;
	}

	public static class DrugIdBean {
		private String PackagedDrugID;

		public String getPackagedDrugID() {
			return PackagedDrugID;
		}

		public void setPackagedDrugID(String packagedDrugID) {
			PackagedDrugID = packagedDrugID;
		}

	}

}
