/*
 * Path helpers for the report cache: delete one file, create a folder tree, and empty a folder of
 * its direct entries.
 */
package com.drarivik.common.kinfoc;

import java.io.File;
import java.io.IOException;

/**
 * 上报缓存目录和文件的操作
 */
class KFileUtil {

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static void createDir(String path) throws IOException {
		File dir = new File(path);
		// An existing directory is accepted, while a regular file at the path makes mkdirs fail
		// and so throws.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can not create " + path);
		}
	}

	/**
	 * 删除目录下的所有文件
	 */
	public static void delAllFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}
}
