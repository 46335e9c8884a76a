/*
 * Holds an app's package name and display name; setPkname and getPkname read and write the
 * packagename field.
 */
package com.drarivik.ksmglogin.logic.bean;

public class AppBean {
	private String packagename;
	private String appname;

	public void setPkname(String packageName) {
		packagename = packageName;
	}

	public String getPkname() {
		return packagename;
	}

	public void setAppname(String name) {
		appname = name;
	}

	public String getAppname() {
		return appname;
	}

}
