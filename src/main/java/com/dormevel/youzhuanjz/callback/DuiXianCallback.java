/*
 * Single-method callback that hands an int value to its implementer.
 */
package com.dormevel.youzhuanjz.callback;

public interface DuiXianCallback {
	
	public void duixian(int num);
	
}
