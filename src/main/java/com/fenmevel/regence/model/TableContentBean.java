/*
 * Describes one video entry with a title, a URL, a tracker code, a string ID and a selection flag.
 */
package com.fenmevel.regence.model;

public class TableContentBean {
	private String vedioUrl;
	private String vedioname;
	private boolean isSelected;
	private String GATracker;
	private String id;

	/**
	 * The only constructor takes the title first and the URL second, storing them in vedioname and
	 * vedioUrl; id stays null and isSelected false.
	 */
	public TableContentBean(String tittle, String url, String trackerCode) {
		this.vedioUrl=url;
		this.vedioname=tittle;
		this.GATracker = trackerCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * getUrl and getTittle read vedioUrl and vedioname.
	 */
	public String getUrl() {
		return vedioUrl;
	}
	public void setUrl(String url) {
		vedioUrl = url;
	}
	public String getTittle() {
		return vedioname;
	}
	public void setTittle(String tittle) {
		vedioname = tittle;
	}
	public boolean getIsSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isClicked) {
		this.isSelected = isClicked;
	}

	public String getGATracker() {
		return GATracker;
	}
	public void setGATracker(String GATracker) {
		this.GATracker = GATracker;
	}
}
