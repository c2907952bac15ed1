/*
 * Passed to onError when no network connection is available.
 */
package com.dormevel.youzhuanjz.business;

public class NetWorkException extends Exception {
	public NetWorkException(String msg) {
		super(msg);
	}

}
