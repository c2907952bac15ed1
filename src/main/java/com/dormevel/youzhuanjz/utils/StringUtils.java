package com.dormevel.youzhuanjz.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或 "" 返回true
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

}
