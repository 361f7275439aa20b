package com.fenmevel.regence.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeSlots implements  Serializable{
	/**
	 * Each slot list starts empty rather than null, so getters can be iterated before any addBean
	 * call.
	 */
	private ArrayList<MedicineBean.Medicine> morningSlot =new ArrayList<MedicineBean.Medicine>();
	private ArrayList<MedicineBean.Medicine> noonSlot =new ArrayList<MedicineBean.Medicine>();
	private ArrayList<MedicineBean.Medicine> eveSlot =new ArrayList<MedicineBean.Medicine>();
	private ArrayList<MedicineBean.Medicine> nightSlot =new ArrayList<MedicineBean.Medicine>();
	
	/**
	 * Adds the medicine to the list of its slot: 0 morning, 1 noon, 2 evening, 3 night.
	 */
	public void addBean(MedicineBean.Medicine bean){
		// Any slot value outside 0 to 3 matches no case, so the medicine is silently dropped and
		// lands in no list.
		switch(bean.getSlot()){
		case 0:
			morningSlot.add(bean);
			break;
		case 1:
			noonSlot.add(bean);
			break;
		case 2:
			eveSlot.add(bean);
			break;
		case 3:
			nightSlot.add(bean);
			break;
		}
	}
	
	/**
	 * returns morning slot for medications list.
	 */
	public ArrayList<MedicineBean.Medicine> getMorningSlot() {
		// The live list is returned, so callers that modify it change this object's slot directly.
		return morningSlot;
	}
	
	/**
	 * returns night slot for medications list.
	 */
	public ArrayList<MedicineBean.Medicine> getNightSlot() {
		return nightSlot;
	}
	
	/**
	 * returns evening slot for medications list.
	 */
	public ArrayList<MedicineBean.Medicine> getEveSlot() {
		return eveSlot;
	}
	
	/**
	 * returns noon slot for medications list.
	 */
	public ArrayList<MedicineBean.Medicine> getNoonSlot() {
		return noonSlot;
	}
	
	/**
	 * set morning slot value for medications list.
	 */
	public void setMorningSlot(ArrayList<MedicineBean.Medicine> morningBeanArray) {
		// The given list replaces the slot outright; a null argument leaves a null slot that
		// addBean would then fail on.
		morningSlot = morningBeanArray;
	}
	
	/**
	 * set Noon slot value for medications list.
	 */
	public void setNoonSlot(ArrayList<MedicineBean.Medicine> noonSlot) {
		this.noonSlot = noonSlot;
	}
	
	/**
	 * set Evening slot value for medications list.
	 */
	public void setEveSlot(ArrayList<MedicineBean.Medicine> eveSlot) {
		this.eveSlot = eveSlot;
	}

	/**
	 * set Night slot value for medications list.
	 */
	public void setNigthSlot(ArrayList<MedicineBean.Medicine> nigthSlot) {
		// Stores into nightSlot even though the method and parameter are spelled "Nigth"; callers
		// must use that spelling.
		this.nightSlot = nigthSlot;
	}
	
	

}
