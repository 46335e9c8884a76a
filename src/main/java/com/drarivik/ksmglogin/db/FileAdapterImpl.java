package com.drarivik.ksmglogin.db;

import java.io.FileWriter;

import org.json.JSONObject;

/** 文件操作必须的方法 **/
public interface FileAdapterImpl {

	/** 增加操作 **/
	Object executeInsert(FileWriter fileWriter);

	/** 删除操作 **/
	Object executeDelete(FileWriter fileWriter);

	/** 更新操作 **/
	Object executeUpdata(FileWriter fileWriter);

	/** 查询操作 **/
	Object executeQuery(JSONObject data);

	/** 删除表操作 **/
	Object executeDrop(FileWriter fileWriter);

	/** 其他操作 **/
	Object executeOther(FileWriter fileWriter);

}
