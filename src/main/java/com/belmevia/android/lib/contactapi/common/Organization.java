/*
 * Holds a company name and a job title; the no-argument constructor starts both as empty strings,
 * so toString of an unfilled object yields ' ()'.
 */
package com.belmevia.android.lib.contactapi.common;

public class Organization{

	public Organization(String organization, String title) {
		super();
		_organization = organization;
		_title = title;
	}
	private String _organization = "";
	private String _title        = "";
	
	public Organization() {
	}
	public String getOrganization() {
		return _organization;
	}
	public String getTitle() {
		return _title;
	}
	
	public void setOrganization(String organization) {
		this._organization = organization;
	}
	public void setTitle(String title) {
		this._title = title;
	}
	
	@Override
	public String toString() {
		return _organization + " (" + _title + ")";
	}
	
}
