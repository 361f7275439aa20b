/*
 * Wraps one nested PackagedDrug record holding a description, an ID string and a flag for whether
 * images exist; the outer field stays null until setPackagedDrug runs.
 */
package com.fenmevel.regence.model;

public class NdcCodeFromDrugDb {


	public PackagedDrug getPackagedDrug() {
		return PackagedDrug;
	}

	/**
	 * Here PackagedDrug names the field, not the nested type, since in an expression a variable
	 * name obscures a type name of the same spelling.
	 */
	public void setPackagedDrug(PackagedDrug packagedDrug) {
		PackagedDrug = packagedDrug;
	}

	private PackagedDrug PackagedDrug;

	public static class PackagedDrug {
		private String PackagedDrugDesc;
		private String PackagedDrugID;
		private boolean HasImages;
		public String getPackagedDrugDesc() {
			return PackagedDrugDesc;
		}

		public void setPackagedDrugDesc(String packagedDrugDesc) {
			PackagedDrugDesc = packagedDrugDesc;
		}

		public boolean isHasImages() {
			return HasImages;
		}

		public void setHasImages(boolean hasImages) {
			HasImages = hasImages;
		}

		public String getPackagedDrugID() {
			return PackagedDrugID;
		}

		public void setPackagedDrugID(String packagedDrugID) {
			PackagedDrugID = packagedDrugID;
		}

	}
}
