/*
 * Holds three lists of ItemModel: doctors, care members and pharmacy. The setters store the given
 * list references, and the getters return them as held. Each list is null until it is set.
 */
package com.fenmevel.regence.ui.fragment;

import java.util.ArrayList;

public class ItemResonseMode {
    private ArrayList<ItemModel> doctors;
    private ArrayList<ItemModel> care_members;
    private ArrayList<ItemModel> pharmacy;

    public ArrayList<ItemModel> getDoctors() {
        return doctors;
    }

    public void setDoctors(ArrayList<ItemModel> doctors) {
        this.doctors = doctors;
    }

    public ArrayList<ItemModel> getCare_members() {
        return care_members;
    }

    public void setCare_members(ArrayList<ItemModel> care_members) {
        this.care_members = care_members;
    }

    public ArrayList<ItemModel> getPharmacy() {
        return pharmacy;
    }

    public void setPharmacy(ArrayList<ItemModel> pharmacy) {
        this.pharmacy = pharmacy;
    }
}
