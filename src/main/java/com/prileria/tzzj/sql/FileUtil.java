/*
 * Saves one text per table name in an app-private file and reads it back, both as UTF-8. saveData
 * replaces the whole file. read returns "" when the file is missing or unreadable, so callers
 * cannot tell a missing save from an empty one.
 */
package com.prileria.tzzj.sql;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按表名把文本保存在应用私有目录的文件中
 */
public class FileUtil {
	private Context context;

	public FileUtil(Context context) {
		this.context = context;
	}

	public void saveData(String table, String text) {
		try {
			// MODE_PRIVATE truncates any earlier content, so each save overwrites the file rather
			// than appending to it. An IOException is only printed.
			FileOutputStream out = context.openFileOutput(table, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有保存过时返回 "" */
	public String read(String table) {
		try {
			FileInputStream in = context.openFileInput(table);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4 KB chunks until read returns -1 and decodes only at the end, so a UTF-8
			// character that is split across two chunks is still decoded whole.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
