package com.dormevel.youzhuanjz.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 复制文件，目标目录不存在时先创建；失败只打印日志
	 */
	public static void copyFile(String fromPath, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File toFile = new File(toPath);
			File dir = toFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = new FileInputStream(fromPath);
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e("FileUtils", "copyFile " + fromPath + " -> " + toPath, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e("FileUtils", "copyFile close", e);
			}
		}
	}

}
