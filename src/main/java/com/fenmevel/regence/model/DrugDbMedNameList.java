package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * Wraps a list of drug entries. Each entry gives packaged and dispensable drug ids and
 * descriptions as strings, plus a flag for whether images exist. The field names stay capitalised
 * as they are, while the setters take lowercase parameter names and assign to them directly. The
 * Items list is null until setItems runs.
 */
public class DrugDbMedNameList {
	private ArrayList<Items> Items;

	public ArrayList<Items> getItems() {
		return Items;
	}

	public void setItems(ArrayList<Items> items) {
		Items = items;
	}

	public static class Items {
		private String PackagedDrugID;
		private String DispensableDrugDesc;
		private String DispensableDrugID;
		/**
		 * Defaults to false when never set. Its getter is isHasImages, which follows the usual
		 * getter form for a boolean.
		 */
		private boolean HasImages;
		private String PackagedDrugDesc;

		public String getPackagedDrugID() {
			return PackagedDrugID;
		}

		public void setPackagedDrugID(String packagedDrugID) {
			PackagedDrugID = packagedDrugID;
		}

		public boolean isHasImages() {
			return HasImages;
		}

		public void setHasImages(boolean hasImages) {
			HasImages = hasImages;
		}

		public String getPackagedDrugDesc() {
			return PackagedDrugDesc;
		}

		public void setPackagedDrugDesc(String packagedDrugDesc) {
			PackagedDrugDesc = packagedDrugDesc;
		}

		public String getDispensableDrugDesc() {
			return DispensableDrugDesc;
		}

		public void setDispensableDrugDesc(String dispensableDrugDesc) {
			DispensableDrugDesc = dispensableDrugDesc;
		}

		public String getDispensableDrugID() {
			return DispensableDrugID;
		}

		public void setDispensableDrugID(String dispensableDrugID) {
			DispensableDrugID = dispensableDrugID;
		}

	}
}
