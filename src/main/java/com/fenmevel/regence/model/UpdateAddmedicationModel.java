/*
 * Mutable holder of five boolean flags: one for each of four time slots (morning, afternoon,
 * evening, night) being checked, plus a more/less press flag. Each flag starts false as a Java
 * field default and changes only through its own setter. Nothing links the flags, so any mix of
 * them can be set at once.
 */
package com.fenmevel.regence.model;

public class UpdateAddmedicationModel {

	/**
	 * Declaration order here (morning, afternoon, night, evening) does not match the accessor
	 * order below; each flag is reached only by its own name.
	 */
	private boolean isMorningSlotChecked,
	isAfternoonSlotChecked,
	isNightSlotChecked,
	isEveningSlotChecked, isMoreLessPress;

	public boolean isMorningSlotChecked() {
		
		return isMorningSlotChecked;
	}

	public boolean isMoreLessPress() {
		return isMoreLessPress;
	}

	public void setIsMoreLessPress( final boolean isMoreLess) {
		this.isMoreLessPress = isMoreLess;
	}

	public void setIsMorningSlotChecked( final boolean isMorningSlotChecked) {
		this.isMorningSlotChecked = isMorningSlotChecked;
	}

	public boolean isAfternoonSlotChecked() {
		return isAfternoonSlotChecked;
	}

	public void setIsAfternoonSlotChecked( final boolean isAfternoonSlotChecked) {
		this.isAfternoonSlotChecked = isAfternoonSlotChecked;
	}

	public boolean isNightSlotChecked() {
		return isNightSlotChecked;
	}

	public void setIsNightSlotChecked( final boolean isNightSlotChecked) {
		this.isNightSlotChecked = isNightSlotChecked;
	}

	public boolean isEveningSlotChecked() {
		return isEveningSlotChecked;
	}

	public void setIsEveningSlotChecked( final boolean isEveningSlotChecked) {
		this.isEveningSlotChecked = isEveningSlotChecked;
	}
	
}
