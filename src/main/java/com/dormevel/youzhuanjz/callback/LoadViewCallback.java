/*
 * Single-method callback with no arguments, invoked to request loading again.
 */
package com.dormevel.youzhuanjz.callback;

public interface LoadViewCallback {
	
	public void loadAgain();
	
}
