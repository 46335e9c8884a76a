/*
 * Reports whether the app files directory, where report cache files live, currently exists as a
 * directory.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

/**
 * 检查上报用的文件目录
 */
class KInfocUtil {

	/**
	 * 编码器使用的文件目录(files)存在时返回true
	 */
	public static boolean checkInfocFile(Context context) {
		return context.getFilesDir().isDirectory();
	}
}
