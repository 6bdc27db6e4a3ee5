/*
 * Serializable carrier of eight strings that describe a device and its app licensing, each with a
 * plain getter and setter. The fields are package-private, so classes in this package can also
 * read and write them directly without the accessors.
 */
package com.taltavik.athome.avs.otg.bean;

import java.io.Serializable;

public class RegBeanPostSN implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as this value
	 * stays the same.
	 */
	private static final long serialVersionUID = 6414701410264740764L;

	String mac;
	String device_id;
	String company_id;
	String company_key;
	String app_id;
	String license;
	String symbol;
	String imei;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {this.mac = mac;}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_key() {
		return company_key;
	}

	public void setCompany_key(String company_key) {
		this.company_key = company_key;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
