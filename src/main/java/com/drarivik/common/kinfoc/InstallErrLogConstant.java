/*
 * Holds the numeric and string codes used when recording how an app install went. The byte entry
 * values name how the install began: 1 and 2 are the base kinds.
 * InstallErrPathManager.OneAppPathData.resetEntry turns them into 11, 12, 21 or 22, so in a
 * refined value the tens digit keeps the base kind and the units digit is 1 for a system install
 * and 2 otherwise.
 */
package com.drarivik.common.kinfoc;

public class InstallErrLogConstant {
	/** 普通下载完成后静默安装 */
	public static final byte entry_downover_install = 1;
	/** 普通下载完成后手动点击安装 */
	public static final byte entry_manual_install = 2;	
	/** 系统自动更新关联安装 */
	public static final byte entry_downover_install_sys = 11;	
	/** 系统自动更新关联安装 */
	public static final byte entry_downover_install_auto = 12;
	/** 系统自动更新手动点击安装 */
	public static final byte entry_manual_install_sys = 21;	
	/** 系统自动更新关联安装 */
	public static final byte entry_manual_install_auto = 22;
	
	/**
	 * Single-letter tags for the place in the install flow a step came from; each letter is
	 * distinct and 'i' and 'l' are skipped, so a new tag must avoid all the letters already taken
	 * here.
	 */
	public static final String DownLoadAppManager_onDownloadFinished = "a";
	public static final String DownLoadAppManager_synthesizePatchToApk = "b";
	public static final String ApkPatchTaskManager_synInvokeApkPatch = "c";
	public static final String DownLoadAppManager_installApk = "d";
	public static final String CAppTask_installApk = "e";
	public static final String AppInstallManager_doAction = "f";
	public static final String SSuExec_installByPackageManager = "g";
	public static final String CRootServiceImpl_installByPkName = "h";
	public static final String AppInstallManager_packageInstalled = "j";
	public static final String SelfAppEventEngine_checkEvent = "k";
	public static final String CAppTask_addInstallControl = "m";
	public static final String AppUpgradeAdapter_installFuc = "n";
	public static final String CConstant_getFilePathByName = "o";
	public static final String CAppTask_Sys_installApk = "p";
	
	/**
	 * Error numbers run 1 to 8 with no gaps or repeats, so each value names exactly one failure
	 * kind.
	 */
	public static final short err_filepath_null = 1;
	public static final short err_start_sys_fail = 2;
	public static final short err_file_not_exist = 3;
	public static final short err_storage_not_enough = 4;
	public static final short err_autoinstall_other = 5;
	public static final short err_patch_apk_fail = 6;
	public static final short err_event_overtime = 7;
	public static final short err_autoinstall_assign = 8;
}
