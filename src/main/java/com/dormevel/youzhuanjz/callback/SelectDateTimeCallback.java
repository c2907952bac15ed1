/*
 * Single-method callback that delivers a chosen java.util.Date to its implementer.
 */
package com.dormevel.youzhuanjz.callback;

import java.util.Date;

public interface SelectDateTimeCallback {
	
	public void selectedOk(Date date);
	
}
