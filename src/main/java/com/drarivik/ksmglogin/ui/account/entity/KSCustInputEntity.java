/*
 * A plain holder for one entry of a custom input screen: three nullable strings, each with a
 * getter and setter and no checks of its own.
 */
package com.drarivik.ksmglogin.ui.account.entity;

import java.io.Serializable;

/**
 * 自定义输入界面的一个输入项：key、输入的内容、提示文字
 */
public class KSCustInputEntity implements Serializable {
	/**
	 * Fixed at 1, so Java serialization accepts stored or passed copies while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	private String contentText;
	private String hintText;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getHintText() {
		return hintText;
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
	}
}
