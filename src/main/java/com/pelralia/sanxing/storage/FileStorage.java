/*
 * Resolves app folders under the external storage root and creates them when needed. The root path
 * is fixed when the object is built.
 */
package com.pelralia.sanxing.storage;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 外部存储上的应用目录：sanxing/
 */
public class FileStorage {

	private File root;

	public FileStorage() {
		root = new File(Environment.getExternalStorageDirectory(), "sanxing");
	}

	/**
	 * 图标目录 sanxing/icon，不存在时创建
	 */
	public File getIconDir() {
		File dir = new File(root, "icon");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 拍照用的临时文件，失败返回null
	 */
	public File createTempFile() {
		try {
			root.mkdirs();
			// createTempFile inserts a unique part between "photo" and ".jpg", so repeated calls
			// never overwrite each other's files.
			return File.createTempFile("photo", ".jpg", root);
		} catch (IOException e) {
			return null;
		}
	}

}
