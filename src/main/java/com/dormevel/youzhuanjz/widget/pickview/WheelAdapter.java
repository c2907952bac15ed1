/*
 * Supplies a wheel with its item count, items as strings and maximum item length.
 */
package com.dormevel.youzhuanjz.widget.pickview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	int getMaximumLength();

	public int getItemsCount();

	public String getItem(int index);

}
