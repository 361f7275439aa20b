/*
 * Holds a drug ID string and a list of nested Items, each carrying one image URL string.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class NdcCodeImageFromDrugDb {

	/**
	 * Starts as an empty list, so getItems returns non-null unless setItems is given null.
	 */
	private ArrayList<Items> Items = new ArrayList<Items>();

	public ArrayList<Items> getItems() {
		return Items;
	}

	public void setItems(ArrayList<Items> items) {
		Items = items;
	}

	private String DrugID;

	public String getDrugID() {
		return DrugID;
	}

	public void setDrugID(String drugID) {
		DrugID = drugID;
	}

	public static class Items {

		private String ImageUrl;

		public String getImageUrl() {
			return ImageUrl;
		}

		public void setImageUrl(String imageUrl) {
			ImageUrl = imageUrl;
		}

	}
}
