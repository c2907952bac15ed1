/*
 * Mutable record of a name, a pinyi string, an id and a regional string, plus a one-character
 * index key derived from pinyi. Only the three-argument constructor computes that key. The other
 * constructors and setPinyi leave it as it was, which is empty by default.
 */
package com.dormevel.youzhuanjz.model;

import java.util.regex.Pattern;

public class City {

	private String name;
	private String pinyi;
	private String pinyiFirstChar = "";

	private String id;
	private String regional;

	public City() {
	}

	public City(String name, String pinyi) {
		this.name = name;
		this.pinyi = pinyi;
	}

	public City(String name, String pinyi, String regional) {
		this.name = name;
		this.pinyi = pinyi;
		this.regional = regional;
		pinyiFirstChar = getAlpha(pinyi);
	}

	public String getregional() {
		return regional;
	}

	public void setregional(String regional) {
		this.regional = regional;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}

	public String getPinyiFirstChar() {
		return pinyiFirstChar;
	}

	public void setPinyiFirstChar(String pinyiFirstChar) {
		this.pinyiFirstChar = pinyiFirstChar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gives "~" when the string is null, blank or starts with a non-letter. It passes "#" and
	 * "GPS" through unchanged and otherwise returns the first trimmed character in upper case; for
	 * example " beijing" gives "B" and "3d" gives "~".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "~";
		}

		if (str.trim().length() == 0) {
			return "~";
		}

		// These two markers are compared before trimming, so " GPS" is not passed through and
		// yields "G" instead.
		if (str.equals("#") || str.equals("GPS")) {
			return str;
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "~";
		}
	}

}
