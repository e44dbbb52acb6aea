/*
 * Plain mutable holder for nine string values, each with its own getter and setter and no checks
 * or conversion. Every field starts null until set, and the setters accept null, so readers must
 * handle missing values themselves.
 */
package com.cytevia.oocllite.model.entity;

/**
 * No constructor is declared, so instances come from the implicit no-argument constructor and get
 * their values only through the setters.
 */
public class JsServerHostInfo {
	private String appID;
	private String co2;
	private String cs;
	private String ir4moc;
	private String moc;
	private String notification;
	private String oocl;
	private String oocl_new;
	private String vt;

	public String getAppID () {
		return this.appID;
	}

	public String getCo2 () {
		return this.co2;
	}

	public String getCs () {
		return this.cs;
	}

	public String getIr4Moc () {
		return this.ir4moc;
	}

	public String getMoc () {
		return this.moc;
	}

	public String getNotification () {
		return this.notification;
	}

	public String getOocl () {
		return this.oocl;
	}

	public String getOocl_new () {
		return this.oocl_new;
	}

	public String getVt () {
		return this.vt;
	}

	public void setAppID (String appID) {
		this.appID = appID;
	}

	public void setCo2 (String co2) {
		this.co2 = co2;
	}

	public void setCs (String cs) {
		this.cs = cs;
	}

	public void setIr4Moc (String ir4moc) {
		this.ir4moc = ir4moc;
	}

	public void setMoc (String moc) {
		this.moc = moc;
	}

	public void setNotification (String notification) {
		this.notification = notification;
	}

	public void setOocl (String oocl) {
		this.oocl = oocl;
	}

	public void setOocl_new (String oocl_new) {
		this.oocl_new = oocl_new;
	}

	public void setVt (String vt) {
		this.vt = vt;
	}
}
