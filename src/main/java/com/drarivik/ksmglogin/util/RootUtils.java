/*
 * Checks for an su binary at fixed paths, and runs one shell command through su, returning its
 * exit code.
 */
package com.drarivik.ksmglogin.util;

import java.io.DataOutputStream;
import java.io.File;

/**
 * 手机root相关：判断是否已root，以root身份执行命令
 */
public class RootUtils {

	/** 手机上放su的位置 */
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su",
			"/system/sbin/su", "/sbin/su", "/system/bin/failsafe/su" };

	public static boolean isMobileRoot() {
		for (String path : SU_PATHS) {
			// Only tests that a file exists at the path, not that it can be run.
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 通过su执行命令，不读取输出，返回退出码
	 */
	public static int execRootCmdSilent(String cmd) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(cmd + "\n");
			// exit ends the su shell after the command, so waitFor below can return.
			os.writeBytes("exit\n");
			os.flush();
			return process.waitFor();
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
			if (process != null) {
				process.destroy();
			}
		}
	}
}
