/*
 * Runs one file operation per handleSQL call: it stores the action code, payload and type, then
 * startDo switches on the type to one of the FileAdapterImpl callbacks that subclasses implement.
 * Write-type operations get their writer through getFileWriter. Query and other operations first
 * parse the content of getFileReader into a JSONObject, which getJSONData returns. The callback's
 * return value becomes the handled result, and after every call the payload is cleared and any
 * open reader or writer is closed.
 */
package com.drarivik.ksmglogin.db;

import android.text.TextUtils;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.FileActionType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** 文件操作的基类，对外只有一个接口, 返回object，由子类具体实现 **/
public abstract class FileAdapter implements FileAdapterImpl{
	
	protected static final String TAG = "FileAdapter";

	private short mtype = -1;
	private Object mSQlData;
	private FileWriter writer = null;
	private FileReader reader = null;
	private Object object = null;
	private JSONObject data = null;
	/**
	 * Action code from the latest handleSQL call; it is passed to getFileReader when a query or
	 * other operation needs input.
	 */
	private int maction;
	
	public short gettype(){
		return mtype;
	}

	public JSONObject getJSONData() {
		if (data!=null) {
			return data;
		}
		return null;
	}

	protected Object getNeedHandleData() {
		return mSQlData;
	}
	
	public Object getHandledData() {
		return object;
	}

	protected int getAction() {
		return maction;
	}

	/**
	 * Subclasses can override these to supply streams; the base versions only return fields that
	 * startDo sets back to null after each call.
	 */
	protected synchronized FileWriter getFileWriter() {
		return writer;
	}
	
	protected synchronized FileReader getFileReader(final int action) {
		return reader;
	}

	/** 获取文件转化成JSONObject */
	protected synchronized  JSONObject changeFileToObject(final FileReader reader) throws IOException, JSONException{
		BufferedReader br_file = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer();
		String str_line;
		// 读到空行即停止
		while (!TextUtils.isEmpty(str_line = br_file.readLine())) {
			buffer.append(str_line);
		}
		// Lines are joined with no separator, and input whose first line is empty yields null
		// rather than an empty JSONObject.
		JSONObject usr_obj = null;
		if (buffer.length() > 0) {
			usr_obj = new JSONObject(buffer.toString());
		}

		return usr_obj;
	}
	
	/** 操作文件 in Worker thread */
	public void handleSQL(final int action, final Object SQlData, final short type) {

		// Everything runs on the calling thread; read the result afterwards with getHandledData,
		// as the payload is cleared once startDo returns.
		maction = action;
		mSQlData = SQlData;
		mtype = type;

		startDo();

		return;

	}
	
	/**
	 * Dispatches on mtype: 1 insert, 2 delete, 3 update, 4 drop, 5 query, 6 other. Any other type
	 * does nothing. An exception is logged and not rethrown, and the call's result is null.
	 */
	protected synchronized void startDo() {
		try {
			switch (mtype) {

			case FileActionType.DELETE:
				object = executeDelete(getNewWriter());
				break;
			case FileActionType.UPDATA:
				object = executeUpdata(getNewWriter());
				break;
			case FileActionType.INSERT:
				object = executeInsert(getNewWriter());
				break;
			case FileActionType.QUERY:
				reader = getFileReader(maction);
				data = changeFileToObject(reader);
				object = executeQuery(data);
				break;
			case FileActionType.DROP:
				object = executeDrop(getNewWriter());
				break;
			case FileActionType.OTHER:
				reader = getFileReader(maction);
				data = changeFileToObject(reader);
				object = executeOther(getNewWriter());
				break;
			default:
				break;

			}
		} catch (Exception e) {
			KSLog.printStackTrace(TAG, e);
			object = null;
		} finally {
			if (mSQlData != null) {
				mSQlData = null;
			}
			try {
				if (reader != null) 
				{
					reader.close();
					reader = null;
				}
				if (writer != null) 
				{
					writer.close();
					writer = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private FileWriter getNewWriter() {
		// A writer already held is reused; otherwise getFileWriter is asked once, since the loop
		// ends either on a non-null writer or at the break.
		while(writer == null)
		{
			writer = getFileWriter();
			if(writer == null)
			{
				break;
			}
		}
		return writer;
	}
}
