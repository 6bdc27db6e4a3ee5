/*
 * Serializable carrier of the company, app and license strings for a license check request. These
 * fields have the same names as the matching ones in RegBeanPostSN, and each has a plain getter
 * and setter.
 */
package com.taltavik.athome.avs.otg.bean;

import java.io.Serializable;

public class ReqBeanCheckLicense implements Serializable {
	private static final long serialVersionUID = -8998663223787683211L;
	String company_id;
	String company_key;
	String app_id;
	String license;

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
}
