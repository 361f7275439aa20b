package com.fenmevel.regence.ui.fragment;

/**
 * One care team entry (doctor, care member or pharmacy) as held in ItemResonseMode and sent by
 * the onboarding care team requests. A careteam_id of 0 marks an entry not yet saved; a pharmacy
 * keeps its name in first_name. selected is the tab state of ListItemAdapter.
 */
public class ItemModel {

    /**
     * There are no serialization annotations, so Gson fills each field from the JSON key of the
     * same name; renaming a field stops it being read from replies.
     */
    private String first_name;
    private String last_name;
    private String mobile_number;
    private String zip_code;
    private String state;
    private String address;
    private String city;
    private String role;
    private String designation;
    private String role_description;
    /**
     * There is no setter, so a value other than 0 can only come from a parsed server reply;
     * entries made in the app stay 0.
     */
    private int careteam_id;
    private boolean selected;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    /**
     * Null when no zip code was given; the requests then leave the key out.
     */
    public String getZip_code() {
        return zip_code;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getRole() {
        return role;
    }

    /**
     * For a tab of NewCareGiverFragment this holds the tab title.
     */
    public String getDesignation() {
        return designation;
    }

    public String getRole_description() {
        return role_description;
    }

    public int getCareteam_id() {
        return careteam_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
