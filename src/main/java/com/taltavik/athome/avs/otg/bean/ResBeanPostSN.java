/*
 * Serializable carrier of one string code returned for a device post, with a getter and setter.
 */
package com.taltavik.athome.avs.otg.bean;

import java.io.Serializable;

public class ResBeanPostSN implements Serializable {
	private static final long serialVersionUID = -3332663223787683211L;

	String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
