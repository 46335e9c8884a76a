/*
 * Wraps the GZipUtil byte-array calls and turns any IOException into null, so a null result means
 * either an invalid range or a failed compression or decompression.
 */
package com.drarivik.ksmglogin.framework.compression;

import java.io.IOException;

public final class CompressMgr {
	
	public static byte[] CompressStream(byte[] bContent, int iOffset, int iLen)
	{
		try
		{
			return GZipUtil.gZip(bContent, iOffset, iLen);
		}
		catch (IOException ex)
		{
			return null;
		}
	}
	
	public static byte[] UnCompressStream(byte[] bContent, int iOffset, int iLen)
	{
		byte[] bResult = null;
		try
		{
			bResult = GZipUtil.unGZip(bContent, iOffset, iLen);
		}
		catch (IOException ex)
		{
			bResult = null;
		}
		return bResult;
	}
}
