/*
 * Writes report cache files into a caller-named folder under the app files directory and reads
 * whole files back. saveCacheFile creates the folder first through KFileUtil.createDir, and
 * readBuffer returns null instead of throwing.
 */
package com.drarivik.common.kinfoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;

/**
 * 上报缓存文件的读写，缓存在 files/<目录>/<文件名>
 */
class KFile {
	private Context mContext;

	KFile(Context context) {
		mContext = context;
	}

	public boolean saveCacheFile(String dirName, String fileName, byte[] data) throws IOException {
		File dir = new File(mContext.getFilesDir(), dirName);
		KFileUtil.createDir(dir.getAbsolutePath());
		// An existing file with this name is overwritten, and the method either returns true or
		// throws.
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * 读出整个文件，失败返回null
	 */
	public static byte[] readBuffer(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file's length when it is opened, so an empty file gives
			// a zero-length array because the loop never runs.
			byte[] buffer = new byte[(int) file.length()];
			int offset = 0;
			while (offset < buffer.length) {
				int read = in.read(buffer, offset, buffer.length - offset);
				// A file that shrinks after its length was taken ends early here, which gives null
				// rather than a short buffer.
				if (read < 0) {
					return null;
				}
				offset += read;
			}
			return buffer;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
