package com.dormevel.youzhuanjz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	/**
	 * 按格式返回当前时间，如"MM.dd"
	 */
	public static String GetNowTime(String format) {
		return GetDateStr(new Date(), format);
	}

	/**
	 * 按格式返回date的字符串，如"yyyy-MM-dd"
	 */
	public static String GetDateStr(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

}
