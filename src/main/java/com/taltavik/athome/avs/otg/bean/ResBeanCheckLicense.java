/*
 * Serializable carrier of one string code for a license check result, with a getter and setter.
 */
package com.taltavik.athome.avs.otg.bean;

import java.io.Serializable;

public class ResBeanCheckLicense implements Serializable {
	private static final long serialVersionUID = -45663223787683211L;

	String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
