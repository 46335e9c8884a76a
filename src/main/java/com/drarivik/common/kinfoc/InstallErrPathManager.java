/*
 * Keeps, per package name, a record of the steps one app install went through and renders it as a
 * single underscore-joined string for logging. A record is made by getOrCreateAppData, grows
 * through addOnePath, is rendered by getPathsStr and stays in the map until removeAppData takes it
 * out. The map itself is only created on the first getOrCreateAppData, so lookups and removals
 * before that return null.
 */
package com.drarivik.common.kinfoc;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public class InstallErrPathManager {
	private static InstallErrPathManager mInstance = null;
	
	/** 单例 */
	public static InstallErrPathManager getInstance() {
		// The null test is repeated inside the lock so that two threads passing the first test
		// together still create only one instance.
		if (null == mInstance) {
			synchronized (InstallErrPathManager.class) {
				if (null == mInstance) {
					mInstance = new InstallErrPathManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Joins the header fields and the path entries in getPathsStr.
	 */
	public static final String PATH_SPLIT_STR = "_";
	/**
	 * Separates the params inside one entry's parentheses.
	 */
	public static final String PARAM_SPLIT_STR = "|";
	
	/** 各包名对应事件数据 */
	private HashMap<String, OneAppPathData> mHashMap = null;
	
	/**
	 * Private so the only instance comes from getInstance.
	 */
	private InstallErrPathManager() {
	}
	
	/**
	 * 根据包名取出数据对象
	 */
	public OneAppPathData getAppData(String pkName) {
		OneAppPathData data = null;
	    if (pkName == null || mHashMap == null) {
			return data;
		}
		data = mHashMap.get(pkName);
		return data;
	}
	
	/**
	 * 获取，没有就创建
	 */
	public OneAppPathData getOrCreateAppData(String pkName, String name, byte entry) {
		OneAppPathData data = null;
		if (pkName == null) {
			return data;
		}
		
		if (mHashMap == null) {
			mHashMap = new HashMap<String, OneAppPathData>();
		}
		
		// An existing record is returned unchanged; the name and entry passed on this call are
		// then ignored.
		data = mHashMap.get(pkName);
		if (data == null) {
			data = new OneAppPathData(pkName, name, entry);
			mHashMap.put(pkName, data);
		}
		
		return data;
	}
	
	/**
	 * 根据包名移除
	 * @param pkName
	 * @return
	 */
	public OneAppPathData removeAppData(String pkName) {
		OneAppPathData data = null;
		if (pkName == null || mHashMap == null) {
			return data;
		}
		
		// Returns the removed record, or null if the name had none.
		data =  mHashMap.remove(pkName);
		return data;
	}
	
	/**
	 * 单个安装事件数据
	 */
	public static class OneAppPathData {
		/** 包名 */
		public String mPkName = null;
		/** 名称 */
		public String mAppName = null;
		/** 所属安装方式 */
		public byte mEntry = 0;
		/** 路径链表 */
		private ArrayList<String> mPathList = null;

		public OneAppPathData(String pkName, String appName, byte entry) {
			this.mEntry = entry;
			this.mPkName = pkName;
			this.mAppName = appName;
		}
		
		/**
		 * 
		 * @param isSys 是否为系统安装
		 */
		public void resetEntry(boolean isSys) {
			// Only the base values 1 and 2 are changed; any other entry, including one already
			// refined, is left as it is, so a second call has no effect. Example: entry 2 with
			// isSys false becomes 22.
			if (isSys) {
				if (this.mEntry == InstallErrLogConstant.entry_downover_install) {
					this.mEntry = InstallErrLogConstant.entry_downover_install_sys;
				} else if (this.mEntry == InstallErrLogConstant.entry_manual_install) {
					this.mEntry = InstallErrLogConstant.entry_manual_install_sys;
				}
			} else {
				if (this.mEntry == InstallErrLogConstant.entry_downover_install) {
					this.mEntry = InstallErrLogConstant.entry_downover_install_auto;
				} else if (this.mEntry == InstallErrLogConstant.entry_manual_install) {
					this.mEntry = InstallErrLogConstant.entry_manual_install_auto;
				}
			}
		}
		
		/**
		 * 添加路径
		 */
		public void addOnePath(String errcodeStr) {
			// Null is dropped; any other text is stored as given, with no formatting.
			if (errcodeStr == null) {
				return;
			}
			if (mPathList == null) {
				mPathList = new ArrayList<String>();
			}
			mPathList.add(errcodeStr);
		}
		
		/**
		 * 添加路径
		 * 方法方，步骤，错误码(参数)
		 */
		public void addOnePath(String methodStr, String stepStr, String... params) {
			// The step is appended straight after the method tag with no separator. Example:
			// addOnePath("d", "3", "8", null) stores "d3(8| )", a null param becoming a space;
			// with no params it stores just "d3".
			if (methodStr == null || stepStr == null) {
				return;
			}
			StringBuilder buf = new StringBuilder(methodStr);
			buf.append(stepStr);
			if (params != null && params.length > 0) {
				int len = params.length;
				int lastIdx = len - 1;
				String param = null;
				buf.append("(");
				for (int i = 0; i < len; i++) {
					param = params[i];
					if (param == null) {
						param = " ";
					}
					buf.append(param);
					if (i < lastIdx) {
						buf.append(InstallErrPathManager.PARAM_SPLIT_STR);
					}
				}
				buf.append(")");
			}
			if (mPathList == null) {
				mPathList = new ArrayList<String>();
			}
			mPathList.add(buf.toString());
		}
		
		/** 获取路径字符串 
		 *   名称_步骤1_(参数)_步骤2_...
		 */
		public String getPathsStr() {
		    // A record with no steps renders as an empty string, header included.
		    if (mPathList != null && mPathList.size() > 0) {
		        int len = mPathList.size();
		        int lastIdx = len - 1;
		        String str = null;
		        // Only a capacity hint; the builder grows past it as needed.
		        StringBuilder buf = new StringBuilder(400 + len * 5);
		        // Header is package, app name, device and product, each skipped if null, then the
		        // SDK level, which is always written.
		        if (mPkName != null) {
		            buf.append(mPkName).append(InstallErrPathManager.PATH_SPLIT_STR);
		        }
		        if (mAppName != null) {
		            buf.append(mAppName).append(InstallErrPathManager.PATH_SPLIT_STR);
		        }
		        if (Build.DEVICE != null) {
		            buf.append(Build.DEVICE).append(InstallErrPathManager.PATH_SPLIT_STR);	
		        }
		        if (Build.PRODUCT != null) {
		            buf.append(Build.PRODUCT).append(InstallErrPathManager.PATH_SPLIT_STR);
		        }
		        buf.append(Build.VERSION.SDK_INT).append(InstallErrPathManager.PATH_SPLIT_STR);
		        // Null entries are skipped. Example: package "pkg", name "App", device "d1",
		        // product "p1", SDK 19 and entries "a1" and "d3(8| )" give
		        // "pkg_App_d1_p1_19_a1_d3(8| )".
		        for (int i=0; i<len; i++) {
		            str = mPathList.get(i);
		            if (str != null) {
		                buf.append(str);
		                if (i < lastIdx) {
		                    buf.append(InstallErrPathManager.PATH_SPLIT_STR);
		                }
		            }
		        }
		        String pathStr = buf.toString();
		        return pathStr;
		    }
		    return "";
		}
	}
}
