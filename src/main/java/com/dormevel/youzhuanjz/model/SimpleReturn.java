/*
 * Mutable operation result made of a success flag, a fallReason string and an isNeetToLogin flag.
 * With defaults of false, "" and false, an untouched instance reads as unsuccessful with no reason
 * given.
 */
package com.dormevel.youzhuanjz.model;

public class SimpleReturn {

	private boolean isSuccess = false;
	private String fallReason = "";
	private boolean isNeetToLogin = false;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getFallReason() {
		return fallReason;
	}

	public void setFallReason(String fallReason) {
		this.fallReason = fallReason;
	}

	public boolean isNeetToLogin() {
		return isNeetToLogin;
	}

	public void setNeetToLogin(boolean isNeetToLogin) {
		this.isNeetToLogin = isNeetToLogin;
	}

}
