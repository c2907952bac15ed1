/*
 * Per-day holder pairing a day string with an int display code. setShowWhat accepts any int, not
 * only the documented codes.
 */
package com.dormevel.youzhuanjz.model;

/**
 * 签到的每一天的信息
 * 
 *
 */
public class SignDayInfo {
	
	private String day;// 日期
	private int showWhat = 0;// 显示的结果，默认为0

	/**
	 * 0 显示“前一天所得” 1 显示“哭脸” 2、 显示“+0.01” 3、显示“笑脸+0.02”
	 */

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getShowWhat() {
		return showWhat;
	}

	public void setShowWhat(int showWhat) {
		this.showWhat = showWhat;
	}

}
