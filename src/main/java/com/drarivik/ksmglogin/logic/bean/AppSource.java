/*
 * One record of this app from the app source file: two source numbers, root, the from value, a
 * time and a version, on top of AppBean's fields.
 */
package com.drarivik.ksmglogin.logic.bean;

/**
 * 应用来源文件中本应用的一条记录
 */
public class AppSource extends AppBean {
	private int source1;
	private int source2;
	private String root;
	/** 文件中的from */
	private String openSource;
	private long time;
	private String version;

	public int getSource1() {
		return source1;
	}

	public void setSource1(int source1) {
		this.source1 = source1;
	}

	public int getSource2() {
		return source2;
	}

	public void setSource2(int source2) {
		this.source2 = source2;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getOpenSource() {
		return openSource;
	}

	public void setOpenSource(String openSource) {
		this.openSource = openSource;
	}

	/**
	 * time and version can only be written, since this class offers no getters for them.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
