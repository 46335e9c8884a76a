/*
 * Hashes the exception class and up to five top stack frames into an eight-digit hex key. For
 * example "java.lang.NullPointerException|a.B.c:10" goes through String.hashCode and is printed
 * with %08x.
 */
package com.drarivik.ksmglogin.common;

/**
 * 崩溃的特征值：异常类型和出错位置相同的崩溃得到相同的key
 */
public class CrashReport {

	private static final int KEY_FRAMES = 5;

	public static String getDumpKey(Throwable e, StackTraceElement[] stack) {
		StringBuilder sb = new StringBuilder(e.getClass().getName());
		for (int i = 0; stack != null && i < stack.length && i < KEY_FRAMES; i++) {
			sb.append('|').append(stack[i].getClassName()).append('.')
					.append(stack[i].getMethodName()).append(':').append(stack[i].getLineNumber());
		}
		return String.format("%08x", sb.toString().hashCode());
	}
}
