package com.drarivik.common.kinfoc.did;

/**
 * IP地址转换
 */
class IPConvert {

	/**
	 * 点分十进制的IP转成8位十六进制，如 10.0.0.1 -> 0a000001
	 */
	public static String buildKey(String ip) {
		String[] parts = ip.split("\\.");
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(String.format("%02x", Integer.parseInt(part)));
		}
		return sb.toString();
	}
}
