/*
 * Holds the app details and Android build values that go with log records, as package-private
 * fields that same-package code reads and writes directly with no getters or setters. Every string
 * field starts as the same placeholder text and the numeric SDK level starts at 0, so a value that
 * was never filled is still a usable non-null value rather than null.
 */
package com.drarivik.common.kinfoc;

/**
 * 记日志所用的设备信息
 */
public class DeviceInfo {
	
	/**
	 * Shared default for every string field below; being final it cannot change, so a field still
	 * equal to it was never assigned.
	 */
	private final String strUnknow = "Unknow";
	
	/**
	 * app版本数字
	 */
	String strVersionCode = strUnknow;
	
	/**
	 * app版本名称
	 */
	String strVersionName = strUnknow;
	
	/**
	 * 渠道字符串
	 */
	String strChannel = strUnknow;
	
	/**
	 * 飓风的Flag
	 */
	String strAppFlags = strUnknow;
	
	/**
	 * 飓风的Debug
	 */
	String strDebug = strUnknow;

    /**
     * imei字符串
     */
    String strImei = strUnknow;
	
    /**
     * Build.BOARD
     */
    String strBoard= strUnknow;

    /**
     * Build.BOOTLOADER
     */
    String strBootLoader= strUnknow;
    
    /**
     * Build.BRAND
     */
    String strBrand= strUnknow;
    
    /**
     * Build.CPU_ABI
     */
    String strCpuAbi= strUnknow;
    
    /**
     * Build.CPU_ABI2
     */
    String strCpuAbi2= strUnknow;
    
    /**
     * Build.DEVICE
     */
    String strDevice= strUnknow;
    
    /**
     * Build.DISPLAY
     */
    String strDisplay= strUnknow;
    
    /**
     * Build.FINGERPRINT
     */
    String strFingerprint= strUnknow;
    
    /**
     * Build.HARDWARE
     */
    String strHardware= strUnknow;
    
    /**
     * Build.HOST
     */
    String strHost= strUnknow;
    
    /**
     * Build.ID
     */
    String strNid= strUnknow;
    
    /**
     * Build.MANUFACTURER
     */
    String strManufacturer= strUnknow;
    
    /**
     * Build.MODEL
     */
    String strModel= strUnknow;
    
    /**
     * Build.PRODUCT
     */
    String strProduct = strUnknow;
    
    /**
     * Build.RADIO
     */
    String strRadio= strUnknow;
    
    /**
     * Build.TAGS
     */
    String strTags= strUnknow;
    
    /**
     * Build.TYPE
     */
    String strType = strUnknow;
    
    /**
     * Build.USER
     */
    String strUser = strUnknow;
    
    /**
     * Build.VERSION.CODENAME
     */
    String strCodeName = strUnknow;
    
    /**
     * Build.VERSION.INCREMENTAL
     */
    String strIncremental = strUnknow;
    
    /**
     * Build.VERSION.RELEASE
     */
    String strRelease = strUnknow;
    
    /**
     * Build.VERSION.SDK
     */
    String strSdk = strUnknow;
    
    /**
     * Build.VERSION.SDK_INT
     */
    int sdk = 0;
}
