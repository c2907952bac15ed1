package com.dormevel.youzhuanjz.widget.pickview;

/**
 * 以字符串数组为数据的WheelAdapter
 */
public class StrericWheelAdapter implements WheelAdapter {

	private String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * 越界返回null
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

}
