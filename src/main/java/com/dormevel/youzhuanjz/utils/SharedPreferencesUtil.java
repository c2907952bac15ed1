/*
 * Wraps one SharedPreferences file and a single shared Editor, and every write commits at once.
 * getInstance returns one process-wide instance on the fixed file below in private mode, while the
 * public constructor opens any named file.
 */
package com.dormevel.youzhuanjz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences封装
 */
public class SharedPreferencesUtil {

	private String name = "mosjoy_earnmosjoy";// 文件名称
	private int mode = Context.MODE_PRIVATE;// 文件操作模式
	/**
	 * Created by the first getInstance call; the Context passed to later calls is ignored.
	 */
	private static SharedPreferencesUtil instance;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public static final String spu_NotFirst = "notFirst";// 是否是第一次启动应用
	public static final String spu_token = "token";// 用户的标识(id)
	public static final String spu_cityName = "cityName";// 城市名称
	public static final String spu_phone = "phone";// 电话号码

	private SharedPreferencesUtil(Context c) {
		sp = c.getSharedPreferences(name, mode);
		editor = sp.edit();
	}

	/**
	 * 用SharedPreferences写入数据必须通过 SharedPreferences.Editor接口
	 * 
	 * @param c
	 * @param name
	 * @param mode
	 */
	public SharedPreferencesUtil(Context c, String name, int mode) {
		sp = c.getSharedPreferences(name, mode);
		editor = sp.edit();
	}

	/**
	 * synchronized so that two first calls at the same moment still create only one instance.
	 */
	public static synchronized SharedPreferencesUtil getInstance(Context c) {
		if (instance == null) {
			instance = new SharedPreferencesUtil(c);
		}
		return instance;
	}

	public void add(Map<String, String> map) {
		Set<String> set = map.keySet();
		for (String key : set) {
			editor.putString(key, map.get(key));
		}
		// Commits once after all the puts, so the whole map is written in a single step.
		editor.commit();
	}

	public void add(String key, String valueString) {
		editor.putString(key, valueString);
		editor.commit();
	}

	public void deleteAll() throws Exception {
		editor.clear();
		editor.commit();
	}

	public void delete(String key) throws Exception {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * A missing key gives an empty string, never null.
	 */
	public String get(String key) {
		String value = "";
		if (sp != null) {
			value = sp.getString(key, "");
		}
		return value;
	}

	/**
	 * Edits made through the returned editor need a commit, or they are saved by the next add or
	 * delete, which share the same editor.
	 */
	public SharedPreferences.Editor getEditor() {
		return editor;
	}
}
