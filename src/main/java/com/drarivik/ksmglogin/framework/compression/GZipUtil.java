/*
 * Gzips and gunzips byte ranges held in memory, and builds file helpers on top of those two calls.
 * The file methods read the input in chunks and pass each chunk to gZip or unGZip on its own,
 * writing each result straight to the output file. An invalid range yields null instead of an
 * exception.
 */
package com.drarivik.ksmglogin.framework.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GZipUtil {
	
	/**
	 * Size of the read buffer unGZip uses when draining the decompressed stream.
	 */
	private static final int MAXBUFFERSIZE = 1024;
	
	/**
	 * 
	bContent - 待压缩的字节流 
	iOffset - 偏移量 
	iLen - 待压缩数据长度 
	@return null：表示待压缩失败。否则表示压缩成功 
	@throws IOException
	 */	
	public static byte[] gZip(byte[] bContent, int iOffset, int iLen) throws IOException
	{
		// A range that runs past the array, or a negative offset, returns null. An iLen of 0 still
		// produces a stream that holds only the gzip header and trailer.
		if (bContent == null || iOffset < 0 || bContent.length < (iOffset + iLen))
		{
			return  null;
		}

		byte[] data = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gOut = new GZIPOutputStream(out);
		gOut.write(bContent, iOffset, iLen);
		// finish and close must run before toByteArray, because the gzip trailer is written only
		// then; without them the bytes would be incomplete.
		gOut.finish();
		gOut.close();		
		data = out.toByteArray();
		out.close();
		return data;
	}
	
	/**
	 * 压缩文件
	 */
	public static void gZipFile(String fileString, String outPathString) throws Exception {
		File file = new File(fileString);
		if (!file.exists())
			return;
		File gZipFile = new File(outPathString);
		if (!gZipFile.exists()) {
			gZipFile.createNewFile();
		}
		FileOutputStream outGZip = new FileOutputStream(gZipFile);
		try {
			gZipFile(file.getParent() + File.separator, file.getName(), outGZip);
		} finally {
			outGZip.close();
		}
	}

	private static void gZipFile(String folderPath, String filePath, FileOutputStream gZipOut)
			throws Exception {
		
		if (gZipOut == null) {
			return;
		}
		
		File file = new File(folderPath + filePath);
		// A directory fails isFile, so nothing is written and the output file stays empty.
		if (file.isFile()) {
			FileInputStream inputStream = new FileInputStream(file);
			int len = inputStream.available();
			// An empty file still needs room for read to report the end.
			byte[] buffer = new byte[Math.max(len, 1)];
			byte[] gZipStream = null;
			try {
				while ((len = inputStream.read(buffer)) != -1) {
					// Each read is compressed as a separate gzip member. When the file needs more
					// than one read, the output holds several members one after another.
					gZipStream = gZip(buffer, 0, len);
					if (gZipStream != null) {
						gZipOut.write(gZipStream, 0, gZipStream.length);
						gZipOut.flush();
					}
				}
			} finally {
				inputStream.close();
			}
		}
	}

	
	public static byte[] unGZip(byte[] bContent, int iOffset, int iLen) throws IOException
	{
		// Returns null when the offset is at or past the end of the array, so a zero-length array
		// or an empty tail gives null, not an empty result. For example, a length of 10 with an
		// offset of 10 gives null.
		if (bContent == null || bContent.length <= iOffset || bContent.length < (iOffset + iLen))
		{
			return null;
		}
		
		ByteArrayInputStream in = new ByteArrayInputStream(bContent, iOffset, iLen);
		GZIPInputStream pIn = new GZIPInputStream(in);
		DataInputStream objIn = new DataInputStream(pIn);

		int count = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		byte[] data = new byte[MAXBUFFERSIZE];
		// Drains the decompressed data into a growing buffer 1024 bytes at a time, so output of
		// any size is collected.
		while ((count = objIn.read(data, 0, MAXBUFFERSIZE)) != -1)
		{
			out.write(data, 0, count);
		}
		out.flush();
		byte[] trueData = out.toByteArray();
		out.close();
		
		data = null;
		
		objIn.close();
		pIn.close();
		in.close();

		System.gc();
		
		return trueData;
	}
	
	/**
	 * 解压文件
	 * @param input 原文件输入流
	 * @param outPathString 解压后存放的路径
	 * @throws Exception
	 */
	private static void unGZipFile(InputStream input, String outPathString) throws Exception {

		File file = new File(outPathString);
		if (!file.exists()) {
			file.createNewFile();
		}

		FileOutputStream out = new FileOutputStream(file);

		int len = input.available();
		// An empty archive still needs room for read to report the end.
		byte[] buffer = new byte[Math.max(len, 1)];
		byte[] gZipStream = null;

		try {
			while ((len = input.read(buffer)) != -1) {
				// Each chunk from read is passed to unGZip by itself. A chunk that yields null
				// writes nothing, and the loop goes on to the next read.
				gZipStream = unGZip(buffer, 0, len);
				if (gZipStream != null) {
					out.write(gZipStream, 0, gZipStream.length);
					out.flush();
				}
			}
		} finally {
			out.close();
		}
	}
	
	/**
	 * 解压文件
	 * @param gZipFileString 原文件
	 * @param outPathString 解压后存放的路径
	 * @throws Exception
	 */
	public static void unGZipFile(String gZipFileString, String outPathString) throws Exception {
		
		File file = new File(gZipFileString);
		// A missing archive returns silently; otherwise the input stream is closed even when
		// decompression fails.
		if (!file.exists())
			return;

		InputStream in = new FileInputStream(file);
		try {
			unGZipFile(in, outPathString);
		} finally {
			in.close();
		}
	}
}
