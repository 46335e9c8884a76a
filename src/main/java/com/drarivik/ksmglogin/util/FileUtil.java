/*
 * Static helpers for local files: create a directory tree, cut a file name from a path, and move
 * or delete a file, where moving and deleting report failure by returning false instead of
 * throwing.
 */
package com.drarivik.ksmglogin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件和目录操作
 */
public class FileUtil {

	/**
	 * 建立目录(含上级目录)，mode暂未使用
	 */
	public static boolean createFolder(String path, int mode) {
		File dir = new File(path);
		// True when the directory already exists, so a second call also succeeds.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 路径中最后一个/之后的文件名(含扩展名)
	 */
	public static String getFileNameWithExt(String path) {
		// With no '/', lastIndexOf gives -1, so the whole path is returned; a path ending in '/'
		// gives an empty string.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 移动文件，不能直接改名时先复制再删除原文件
	 */
	public static boolean moveFile(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		// renameTo can fail, for example across mount points; the bytes are then copied by hand.
		if (src.renameTo(dst)) {
			return true;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		return src.delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
