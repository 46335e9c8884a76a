/*
 * Provides a singleton that owns a background worker draining a FIFO queue of AsynUpdate requests,
 * each running a FileAdapter's handleSQL on the worker thread, with a 500 ms pause after each.
 * requestUpdate and the worker share the queue under one lock, and stop() wakes a waiting worker
 * so it can exit. Alongside, static helpers filter, delete, update and sort in-memory lists by
 * reading declared fields through reflection, using WhereArg conditions and MyComp ordering.
 * Queries return copies built from each element's public clone().
 */
package com.drarivik.ksmglogin.db;

import com.drarivik.ksmglogin.db.account.AccountLocalModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class FileEngine {
	private static final String TAG = "FileEngine";
	private static FileEngine fileUtils;
	/**
	 * Guarded by updateLock; requestUpdate appends at the tail and updateDB takes from the head,
	 * so requests run in arrival order.
	 */
	private ArrayList<AsynUpdate> asynUpdates = new ArrayList<AsynUpdate>();// 异步更新队列
	private Lock updateLock = new ReentrantLock();
	private final Condition emptyCondition = updateLock.newCondition();
	/**
	 * Volatile because start() and stop() run on caller threads while the worker reads both flags
	 * in its loop condition.
	 */
	private volatile boolean bRun = false;
	private volatile Thread updateThread = null;
	public static final int FILE_NAME_ACCOUNTLIST = 1;

	/** 获得单实例 **/
	public static FileEngine getInstance() {
		// Locking on the class makes concurrent first calls share one instance, and building it
		// starts the worker thread.
		synchronized (FileEngine.class) {
			if (fileUtils == null) {
				fileUtils = new FileEngine();
			}
			return fileUtils;
		}
	}

	private FileEngine() {
		// 启动时默认打开异步操作
		start();
	}

	/** 关闭文件操作线程 **/
	public void close() {
		stop();
	}

	public void start() {
		if (bRun) {
			return;
		}
		// A fresh thread is created on each start, and updateDB lets only the thread stored in
		// updateThread keep looping.
		bRun = true;
		updateThread = new Thread(new UpdateDBThread());
		updateThread.start();
	}

	public void stop() {
		if (!bRun) {
			return;
		}
		// Clearing the flag and signalling under the lock wakes a worker waiting on an empty queue
		// so it can leave. Requests still queued stay in the list until start() runs again.
		bRun = false;
		updateLock.lock();
		emptyCondition.signal();
		updateLock.unlock();
		updateThread = null;
	}

	/** 异步更新 **/
	public void requestUpdate(AsynUpdate update) {
		if (update == null) {
			return;
		}

		updateLock.lock();

		int size = asynUpdates.size();
		// A positive updateProgressAppId equal to the tail's replaces the tail, so repeated
		// progress updates collapse into the newest. Example: the tail has id 7 and a new id-7
		// request arrives, so the size stays the same with the new request last. Only the tail is
		// checked, so an id-7 request behind an id-3 one is kept. The default of 0 never
		// collapses.
		if (update.updateProgressAppId > 0 && size > 0) {
			AsynUpdate old = asynUpdates.get(size - 1);
			if (old.updateProgressAppId == update.updateProgressAppId) {
				asynUpdates.remove(size - 1);
			}
		}

		asynUpdates.add(update);

		// After stop() the request is only queued, with no signal.
		if (bRun) {
			emptyCondition.signal();
		}

		updateLock.unlock();
	}

	private class UpdateDBThread implements Runnable {

		@Override
		public void run() {
			updateDB();
		}
	}

	private void updateDB() {
		// A worker that a later start() replaced leaves too, so only one drains the queue.
		while (bRun && updateThread == Thread.currentThread()) {
			updateLock.lock();

			try {
				if (asynUpdates.size() > 0) {
					// do nothing;
				} else if (bRun) {
					// bRun is read under the lock that stop() signals under, so no signal is lost.
					emptyCondition.await();
				}

				AsynUpdate asynUpdate = null;
				// The queue is checked again because await can return after stop() or a spurious
				// wakeup with nothing queued.
				if (asynUpdates.size() > 0) {
					asynUpdate = asynUpdates.get(0);
					asynUpdates.remove(0);
				}

				// The lock is released before update() so requestUpdate callers are not held up by
				// file work.
				updateLock.unlock();

				if (asynUpdate != null) {
					asynUpdate.update();
				}

				Thread.sleep(500);// db处理一次后sleep
			} catch (InterruptedException ex) {
				updateLock.unlock();
			}
		}
	}

	public static class AsynUpdate {
		public int action;
		public Object sqlData;
		public short type;
		public FileAdapter dbAdapter;
		/**
		 * Not set by the constructor, so it stays 0 unless the caller assigns it.
		 */
		public int updateProgressAppId;

		public AsynUpdate(int act, Object data, short type, FileAdapter adapter) {
			action = act;
			sqlData = data;
			this.type = type;
			dbAdapter = adapter;
		}

		/**
		 * Runs the adapter synchronously on the worker thread; a null adapter makes the request do
		 * nothing.
		 */
		public void update() {
			if (dbAdapter != null) {
				dbAdapter.handleSQL(action, sqlData, type);
			}
		}
	}
	/** 查询参数 **/
	public  static class WhereArg{
		/** 比较操作类型 */
		public static final int COMPARE_TYPE_EQUAL = 1; // 相等
		public static final int COMPARE_TYPE_GT = 2; // 大于
		public static final int COMPARE_TYPE_LT = 3; // 小于
		public static final int COMPARE_TYPE_GE = 4; // 大于等于
		public static final int COMPARE_TYPE_LE = 5; // 小于等于
		public static final int COMPARE_TYPE_NO_EQUAL = 6; // 不等于
		/** 比较的字段名称 */
		public String fieldName;
		/** 比较的操作类型 */
		public int compareType;
		/** 比较的值 */
		public Object value;
	}
	/**排序功能 */
	public static class MyComp<T> implements Comparator<T>{
		public final static int DESC = 1;
		public final static int ASC = 2;
		private String fieldName;
		private int descOrAsc = ASC;
		/**
		 * Expects the field name and direction split by one space, e.g. "time desc". Only the
		 * exact lowercase "desc" gives descending; any other second word sorts ascending, and
		 * fewer than two parts throws.
		 */
		MyComp(String orderbyStr) {
			String[] paras = orderbyStr.split(" ");
			if(paras==null || paras.length==0 || paras.length<2){
				throw new RuntimeException("MyComp init error");
			}
			fieldName = paras[0];
			if("desc".equals(paras[1])){
				descOrAsc = DESC;
			}
		}
		@Override
		@SuppressWarnings("unchecked")
		public int compare(T o1, T o2) {
			int result = 0;
			try {
				// Only fields declared on o1's own class are found. If v1 is not Comparable, or
				// any step throws, result stays 0 and the pair counts as equal.
				Field field = o1.getClass().getDeclaredField(fieldName);
				field.setAccessible(true);
				Object v1 = field.get(o1);
				Object v2 = field.get(o2);
				if(v1 instanceof Comparable){
					Comparable<Object> cOne = (Comparable<Object>)v1;
					result = cOne.compareTo(v2);
				}
				
				// Descending flips the sign to a unit value, e.g. a compareTo result of 5 becomes
				// -1.
				if(descOrAsc==DESC){
					if(result > 0){
						result = -1;
					}else if(result<0){
						result = 1;
					}
				}
			} catch (Exception e) {
			}
			
			return result;
		}
	}
	/**
	 * 从链表中删除
	 * @param objects
	 * @param whereArg		可为空，删除所有数据
	 * @return	删除的个数
	 */
	public static <T> int deleteList(ArrayList<T> objects, FileEngine.WhereArg whereArg)
	{
		int ret = 0;
		// A null condition clears the whole list and returns its former size.
		if(whereArg == null)
		{
			ret = objects.size();
			objects.clear();
			return ret;
		}
		ArrayList<FileEngine.WhereArg> whereArgs = new ArrayList<FileEngine.WhereArg>();
		whereArgs.add(whereArg);
		return deleteList(objects, whereArgs);
	}
	/** 从链表中删除
	 * @param objects
	 * @param whereArgs		可为空，删除所有数据
	 * @return	删除的个数
	 */
	public static <T> int deleteList(ArrayList<T> objects, ArrayList<FileEngine.WhereArg> whereArgs)
	{
		int ret = 0;
		if(objects == null || objects.size() == 0)
		{
			return ret;
		}
		if(whereArgs == null || whereArgs.size() == 0)
		{
			ret = objects.size();
			objects.clear();
			return ret;
		}
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// would throw ConcurrentModificationException.
		ArrayList<T> deleteArr = new ArrayList<T>();
		boolean isAdd; 
		for(T object:objects)
		{
			// Null elements never match, so they survive a conditional delete but go with an
			// unconditional clear.
			if(object==null){
				continue;
			}
			isAdd = isFitCondition(whereArgs,object);
			if(isAdd) {
				deleteArr.add(object);
			}
		}
		for(T object:deleteArr)
		{
			if (objects.remove(object)) {
				ret++;
			}
		}
		return ret;
	}
	/**
	 * 排序并返回深拷贝的数据
	 * @param objects
	 * @param whereArg
	 * 		whereArg 可为空，查询所有数据
	 * @return
	 */
	public static <T> ArrayList<T> queryList(ArrayList<T> objects, FileEngine.WhereArg whereArg, String orderby)
	{
		if(whereArg == null)
		{
			// No condition: every element, sorted and cloned as the list overload does.
			return queryList(objects, (ArrayList<FileEngine.WhereArg>) null, orderby);
		}
		ArrayList<FileEngine.WhereArg> whereArgs = new ArrayList<FileEngine.WhereArg>();
		whereArgs.add(whereArg);
		return queryList(objects, whereArgs, orderby);
	}
	public static <T> ArrayList<T> queryList(ArrayList<T> objects, ArrayList<FileEngine.WhereArg> whereArgs, String orderby)
	{
		if(objects == null || objects.size() == 0)
		{
			// Empty or null input gives null, and so does an empty match set, because copyObject
			// returns null for an empty list.
			return null;
		}
		ArrayList<T> ret = null;
		if(whereArgs == null || whereArgs.size() == 0)
		{
			ret = new ArrayList<T>(objects);
		}else{
			ret = new ArrayList<T>();
			boolean isAdd; 
			for(T object:objects)
			{
				if(object==null){
					continue;
				}
				isAdd = isFitCondition(whereArgs,object);
				if(isAdd) {
					ret.add(object);
				}
			}
		}
		
		// Sorting works on the new list, so the source list keeps its order.
		if(orderby!=null && ret.size()>1){
			MyComp<T> comp = new MyComp<T>(orderby);
			Collections.sort(ret,comp);
		}
		// An element whose class has no public clone(), or whose clone throws, is silently left
		// out of the result.
		return deepCopy(ret);
	}
	/**
	 * 排序并返回深拷贝的数据
	 * @param objects
	 * @param whereArgs
	 * 		whereArg 可为空，查询所有数据
	 * @return
	 */
	public static <T> ArrayList<T> queryListOR(ArrayList<T> objects, ArrayList<FileEngine.WhereArg> whereArgs, String orderby){
		// Same as queryList except that an element is kept when any one condition holds.
		if(objects == null || objects.size() == 0)
		{
			return null;
		}
		ArrayList<T> ret = null;
		if(whereArgs == null || whereArgs.size() == 0)
		{
			ret = new ArrayList<T>(objects);
		}else{
			ret = new ArrayList<T>();
			boolean isAdd; 
			for(T object:objects)
			{
				if(object==null){
					continue;
				}
				isAdd = isFitConditionOR(whereArgs,object);
				if(isAdd) {
					ret.add(object);
				}
			}
		}
		
		if(orderby!=null && ret.size()>1){
			MyComp<T> comp = new MyComp<T>(orderby);
			Collections.sort(ret,comp);
		}
		return deepCopy(ret);
	}
	
	private static boolean isFitConditionOR(ArrayList<WhereArg> whereArgs,
			Object object) {
		if(object==null){
			return false;
		}
		if(whereArgs==null || whereArgs.size()==0){
			return true;
		}
		boolean isFit = false;
		Class<? extends Object> clazz = object.getClass();
		for(FileEngine.WhereArg whereArg : whereArgs){
			try {
				Field field = clazz.getDeclaredField(whereArg.fieldName);
				field.setAccessible(true);
				Object fieldValue = field.get(object);
				
				// If either side is not Comparable, isFit stays false, since the loop leaves on
				// the first match and so enters each pass with false.
				if (fieldValue instanceof Comparable<?>
						&& whereArg.value instanceof Comparable<?>) {// both comparable
					Comparable<Object> a = (Comparable<Object>) fieldValue;
					Comparable<Object> b = (Comparable<Object>) whereArg.value;
					int c = a.compareTo(b);
					if (c == 0) {// equal
						isFit = (whereArg.compareType == WhereArg.COMPARE_TYPE_EQUAL)
								|| (whereArg.compareType == WhereArg.COMPARE_TYPE_GE)
								|| (whereArg.compareType == WhereArg.COMPARE_TYPE_LE);
					} else if (c < 0) {// less than
						isFit = (whereArg.compareType == WhereArg.COMPARE_TYPE_LT)
								|| (whereArg.compareType == WhereArg.COMPARE_TYPE_NO_EQUAL)
								|| (whereArg.compareType == WhereArg.COMPARE_TYPE_LE);
					} else if (c > 0) {// greater than
						isFit = (whereArg.compareType == WhereArg.COMPARE_TYPE_GT)
								|| (whereArg.compareType == WhereArg.COMPARE_TYPE_NO_EQUAL)
								|| (whereArg.compareType == WhereArg.COMPARE_TYPE_GE);
					}
				}

			} catch (Exception e) {
				isFit = false;
			}
			
			if(isFit!=true){
				continue;
			}else{
				break;
			}
		}
		return isFit;
	}

	private static boolean isFitCondition(ArrayList<FileEngine.WhereArg> whereArgs, Object object)
	{
		if(object==null){
			return false;
		}
		if(whereArgs == null || whereArgs.size() == 0)
		{
			return true;
		}
		// Conditions are ANDed and the loop stops at the first failure. Example: age 30 with {age
		// GE 18, age LT 30}: the first gives c>0 and GE fits, the second gives c==0 and LT does
		// not, so the result is false.
		boolean isFit = true;
		Class<? extends Object> clazz = object.getClass();
		for(FileEngine.WhereArg whereArg : whereArgs)
		{
			try {
				// A name not declared on the element's own class, a null WhereArg, or a compareTo
				// between unlike types such as Integer and Long all throw here and make the
				// condition false.
				Field field = clazz.getDeclaredField(whereArg.fieldName);
				field.setAccessible(true);
				Object fieldValue = field.get(object);
				
				if(fieldValue instanceof Comparable<?> && whereArg.value instanceof Comparable<?>)
				{//both comparable
					Comparable<Object> a = (Comparable<Object>)fieldValue;
					Comparable<Object> b = (Comparable<Object>)whereArg.value;
					int c = a.compareTo(b);
					if(c==0)
					{//equal
						isFit = whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_EQUAL
								|| whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_GE
								|| whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_LE;
					}
					else if(c<0)
					{//less than
						isFit = whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_LT
								|| whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_NO_EQUAL
								|| whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_LE;
					}
					else if(c>0)
					{//greater than
						isFit = whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_GT
								|| whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_NO_EQUAL
								|| whereArg.compareType == FileEngine.WhereArg.COMPARE_TYPE_GE;
					}
				}else{
					isFit = false;
				}
				
			} catch (Exception e) {
				isFit = false;
			}
			
			if(isFit!=true){
				break;
			}
		}
		return isFit;
	}
	
	public static <T> void updateList(ArrayList<T> objects,
			HashMap<String, Object> upateValues, WhereArg whereArg) {
		// A null whereArg becomes a one-element list holding null, which matches nothing, so
		// nothing is updated.
		ArrayList<WhereArg> whereArgs = new ArrayList<FileEngine.WhereArg>();
		whereArgs.add(whereArg);
		updateList(objects, upateValues, whereArgs);
	}
	public static <T> void updateList(ArrayList<T> objects,
			HashMap<String, Object> upateValues, ArrayList<WhereArg> whereArgs) {
		if(objects==null || objects.size() == 0){
			return;
		}
		if(upateValues==null || upateValues.size()==0){
			return;
		}
		boolean isAdd = true;
		for(Object origin:objects){
			if(origin==null){
				continue;
			}
			
			isAdd = isFitCondition(whereArgs,origin);
			if(isAdd){
				for(Map.Entry<String, Object> entry:upateValues.entrySet()){
					try {
						// Values are written in place on the original objects; a missing field or
						// wrong type skips that entry while the others are still set.
						Field field = origin.getClass().getDeclaredField(entry.getKey());
						field.setAccessible(true);
						field.set(origin, entry.getValue());
					} catch (Exception e) {}
				}
			}
		}
	}
	/**
	 * 对一个ArrayList对象进行深拷贝,包含普通对象，Map，List
	 * @param src
	 * @return
	 */
	public static <T>ArrayList<T> deepCopy(ArrayList<T> src)
	{
        return (ArrayList<T>)copyObject(src);
    } 
    /**
     * 对对象进行深拷贝的操作，支持普通对象，List，Map类型
     * @param src
     * @return
     */
    public static Object copyObject(Object src)
    {
    	if(src == null)
		{
			return null;
		}
    	Object ret = null;
    	// A list gives an ArrayList and a map a HashMap whatever the source type; null entries are
    	// dropped and an empty input returns null. Depth depends on each element's own clone().
    	if(src instanceof List<?>)
		{
    		List<Object> objs = (List<Object>)src;
    		if(objs == null || objs.size()<=0)
    		{
    			return ret;
    		}
			ArrayList<Object> objList = new ArrayList<Object>();
			for(Object t:objs)
			{
				if(t==null){
					continue;
				}
				try{
					Method cloneMethod = t.getClass().getMethod("clone");
					objList.add(cloneMethod.invoke(t));
				}catch(Exception ex) {}
			}
			ret=objList;
		}else {
			if(src instanceof Map<?,?>)
			{
				Map<Object,Object> srcMap = (Map<Object,Object>)src;
				if(srcMap == null || srcMap.size()<=0)
    			{
    				return ret;
    			}
				HashMap<Object, Object> objMap = new HashMap<Object, Object>();
				for(Object key:srcMap.keySet())
				{
					Object t = srcMap.get(key);
					if(t == null) {
						continue;
					}
					
					try{
						Method cloneMethod = t.getClass().getMethod("clone");
						objMap.put(key, cloneMethod.invoke(t));
					}catch(Exception ex) {}
				}
				ret = objMap;
			}else {
				try{
					// Any other object is copied by its public clone(), or null when it has none.
					Method cloneMethod = src.getClass().getMethod("clone");
					ret = cloneMethod.invoke(src);
				}catch(Exception ex) {}
			}
		}
    	
    	return ret;
    }
	
    //旧数据刷新
	public void refreshOldData() {
		// Delegates entirely to the account model singleton; no state of this class is touched.
		AccountLocalModel.getInstance().refreshOldData();
	}
}
