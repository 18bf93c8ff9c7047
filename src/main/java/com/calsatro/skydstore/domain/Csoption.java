/*
 * Holds one option as a name, an integer location and a string value. It can be built empty and
 * filled through setters, or built with location and value alone, which leaves the name null.
 */
package com.calsatro.skydstore.domain;

public class Csoption {
	private String csoptionName;
	private int location;
	private String value;
	
	public Csoption() {
	}

	public Csoption(int location, String value) {
		super();
		this.location = location;
		this.value = value;
	}

	public Csoption(String csoptionName, int location, String value) {
		super();
		this.csoptionName = csoptionName;
		this.location = location;
		this.value = value;
	}

	public String getCsoptionName() {
		return csoptionName;
	}
	
	public void setCsoptionName(String csoptionName) {
		this.csoptionName = csoptionName;
	}
	public int getLocation() {
		return location;
	}
	public void setLocation(int location) {
		this.location = location;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
