/*
 * Looks up resource IDs by name and type at run time through Resources.getIdentifier; each typed
 * method is a one-line wrapper around the same private lookup.
 */
package com.drarivik.ksmglogin.util;

import android.content.Context;

/**
 * 按名字查找资源ID，返回0表示该名字的资源不存在
 *
 */
public class ResourceUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getDimenId(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getRawId(Context context, String name) {
		return getIdentifier(context, name, "raw");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Always searches the running app's own package, taken from the context, so the names must
		// exist among that app's resources; getIdentifier is slower than a compiled R reference.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
