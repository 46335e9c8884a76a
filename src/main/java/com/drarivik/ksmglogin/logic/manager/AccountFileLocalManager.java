/*
 * Keeps the accounts stored on the device and the in-memory lists built from them, through one
 * lazily created shared instance. Reads go through AccountLocalModel.handleSQL queries whose raw
 * lists are filtered, deduplicated by passport and ordered by login time. Saves and deletes go
 * through the same call and return its Integer result. Passports other than the signed-in one are
 * cached in passportlist, and bind-state listeners are kept in a list and notified when the
 * binding check answers. clear resets this state along with the local models.
 */
package com.drarivik.ksmglogin.logic.manager;

import android.content.Context;

import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.common.NetWorkConnectUtil;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.db.FileEngine;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.db.account.AccountLocalModel;
import com.drarivik.ksmglogin.db.appsource.AppSourceModel;
import com.drarivik.ksmglogin.framework.net.Response;
import com.drarivik.ksmglogin.logic.FileActionType;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.accountmsg.AccountMsgActionId;
import com.drarivik.ksmglogin.manager.CpInfoManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.basic.BindstateListener;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 账户文件操作管理器
 * <p>
 * 说明：存取账户记录和返回账户记录列表
 * </p>
 */
public class AccountFileLocalManager {
	@SuppressWarnings("unused")
	private static final String TAG = "AccountFileLocalManager";
	/**
	 * Created once by getInstance. clear empties its contents but keeps this object.
	 */
	private static AccountFileLocalManager instance = null;
	/**
	 * Static, and set by each constructor run to whatever KSGameSdkManager.getInitContext returns.
	 * It is used for package-name lookups and the network check.
	 */
	private static Context mcontext = null;
	/**
	 * 0 初始化 1 本包名存储的数据 2 从全部账户中选取的数据
	 */
	public static int userType = 0;

	/**
	 * On first construction, if the preference reports no first login yet,
	 * FileEngine.refreshOldData runs once and the flag is set so later runs skip it. The three
	 * lists are created here. Their field initializers to null run earlier, because Java runs
	 * field initializers before the constructor body whatever their position in the class.
	 */
	public AccountFileLocalManager() {
		mcontext = KSGameSdkManager.getInstance().getInitContext();
		if (!SdkSharePreferences.isFirstlogin()) {
			FileEngine.getInstance().refreshOldData();
			SdkSharePreferences.setFirstlogin(true);
		}
		pathlist = new ArrayList<String>();
		passportlist = new ArrayList<String>();
		listener = new ArrayList<BindstateListener>();
	}

	/**
	 * Instance accessor for the static userType. Read it after getNewLocalUsrInfo to know which
	 * source the account came from.
	 */
	public int getUserType() {
		return userType;
	}

	/**
	 * Double-checked lazy creation: the outer null test avoids locking once the instance exists,
	 * and the inner test stops two threads that both saw null from building two managers.
	 */
	public static AccountFileLocalManager getInstance() {
		if (null == instance) {
			synchronized (AccountFileLocalManager.class) {
				if (null == instance) {
					instance = new AccountFileLocalManager();
				}
			}
		}
		return instance;
	}

	private ArrayList<BindstateListener> listener = null;
	private ArrayList<String> pathlist = null;
	private ArrayList<String> passportlist = null;

	/**
	 * Duplicates are skipped by contains, which compares with equals, so the same listener is
	 * notified once per state change.
	 */
	public void registerShowbindsatelistener(BindstateListener templistener) {
		if (listener != null && !listener.contains(templistener)) {
			listener.add(templistener);
		}
	}

	public void unregisterShowbindsatelistener(BindstateListener templistener) {
		if (listener != null && listener.contains(templistener)) {
			listener.remove(templistener);
		}
	}

	/**
	 * 当绑定状态返回后，通知所有监听器
	 * 
	 * @param state
	 */
	public void notifyShowbindsatelistener(int state) {
		// Listeners must not register or unregister inside onBindingState, because changing the
		// ArrayList during this for-each loop throws ConcurrentModificationException.
		if (listener != null) {
			for (BindstateListener templistener : listener) {
				templistener.onBindingState(state);
			}
		}
	}

	/**
	 * Returns a new list holding the same strings, so callers can change it without touching
	 * pathlist. The result is null only if pathlist was never built.
	 */
	public ArrayList<String> getAllPath() {
		if (pathlist != null) {
			ArrayList<String> temppath = new ArrayList<String>();
			for (String path : pathlist) {
				temppath.add(path);
			}
			return temppath;
		}
		return null;
	}

	/**
	 * Stores the int as its decimal string, so 3 becomes "3". A repeated value is appended again.
	 */
	public void setPath(int path) {
		if (pathlist != null) {
			pathlist.add(String.valueOf(path));
		}
	}

	/**
	 * Joins the cached passports with underscores and drops the trailing one: ["a", "b"] builds
	 * "a_b_" and returns "a_b". An empty cache returns the empty string.
	 */
	public String getOtherPassport() {
		if (passportlist != null) {
			StringBuilder builder = new StringBuilder();
			for (String passport : passportlist) {
				builder.append(passport);
				builder.append("_");
			}
			if (builder.length() > 0) {
				return builder.substring(0, builder.length() - 1);
			}
		}
		return "";
	}

	/**
	 * 为了secure登录 获取本机上除了 passport的其他账号
	 * 
	 * @param usrLst
	 * @param userMap
	 */
	public void getLocalUsrList(List<String> usrLst,
			HashMap<String, Account> userMap, String passport) {
		// Returns without touching either collection when one of them is null.
		if (usrLst == null) {
			return;
		}
		if (userMap == null) {
			return;
		}

		// Both outputs are emptied first, so the caller's earlier contents never survive.
		usrLst.clear();
		userMap.clear();

		// 获取users的信息
		@SuppressWarnings("unchecked")
		ArrayList<Account> list = (ArrayList<Account>) AccountLocalModel
				.getInstance().handleSQL(2, null,
						FileActionType.QUERY);
		if (list == null) {
			return;
		}

		for (Account account : list) {
			if (account != null) {
				String temppassport = account.getPassport();
				// A null passport argument matches nothing here, so the outputs stay empty and
				// passportlist keeps what it had.
				if (passport != null) {
					if (!passport.equals(temppassport)) {
						// 添加passport进入usrLst
						usrLst.add(temppassport);
						// If several stored records share a passport, the later one in the query
						// result replaces the earlier map entry.
						userMap.put(temppassport, account);
					}
				}

			}

		}

		// 去除重复
		if (usrLst.size() > 0) {
			// Deduplicating through a HashSet loses the query order, so usrLst and passportlist
			// come back in hash order.
			HashSet<String> h = new HashSet<String>(usrLst);
			usrLst.clear();
			usrLst.addAll(h);
			
			// 写回仓库内
			if (passportlist != null) {
				// passportlist is replaced only when at least one other passport was found;
				// otherwise it keeps its previous contents.
				passportlist.clear();
				passportlist.addAll(h);
			}
			
		}
	}

	/**
	 * 换将换号登录后， 刷新usrlist
	 */
	public void refreshUsrList() {
		// Rebuilds passportlist from the same query, leaving out the signed-in passport held in
		// Constant.PASSPORT. When Constant.PASSPORT is null or no other passport exists,
		// passportlist is left unchanged. Any exception is printed and swallowed.
		try {
			// 获取users的信息
			@SuppressWarnings("unchecked")
			ArrayList<Account> list = (ArrayList<Account>) AccountLocalModel
					.getInstance().handleSQL(2,
							null, FileActionType.QUERY);
			if (list == null) {
				return;
			}

			ArrayList<String> temppassportlist = new ArrayList<String>();
			for (Account account : list) {
				if (account == null) {
					continue;
				}
				String temppassport = account.getPassport();
				// 添加passport进入json数组
				if (Constant.PASSPORT != null && !Constant.PASSPORT.equals(temppassport)) {
						temppassportlist.add(temppassport);
				}

			}
			
			// 去除重复
			if (temppassportlist.size() > 0) {
				HashSet<String> h = new HashSet<String>(temppassportlist);
				
				// 清空原来的list
				passportlist.clear();
				passportlist.addAll(h);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 为了展示更换账号列表
	 */
	public ArrayList<Account> getAllUsrList() {
		// 获取users的信息
		ArrayList<Account> temppassportlist = new ArrayList<Account>();
		// Builds the switch-account list in three steps. First come accounts whose package name
		// equals this app's. Then come accounts with any package name whose passport is neither
		// the signed-in one nor already listed. Last, the list is sorted newest first. The
		// placeholder add item is appended at the end on every path, including a null query result
		// and an exception.
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Account> list = (ArrayList<Account>) AccountLocalModel
					.getInstance().handleSQL(
							2, null,
							FileActionType.QUERY);
			if (list == null) {
				newAccountItem(temppassportlist);
				return temppassportlist;
			}

			// 排序: 同包名的排同包名
			String selfpkname = SystemUtils.getAppPackageName(mcontext);
			// A null signed-in passport becomes the empty string, so the equals test below cannot
			// throw.
			String onlinepassport = Constant.PASSPORT != null ? Constant.PASSPORT : "";
			// 同包名的选取
			for (Account account : list) {
				if (account == null) {
					continue;
				}
				String pkname = account.getPackagename();
				// This first pass excludes neither the signed-in passport nor repeated passports,
				// so every same-package record appears.
				if (pkname != null && pkname.equals(selfpkname)) {
					temppassportlist.add(account);
				}
			}

			// 不同包名的选取
			for (Account account : list) {
				if (account == null) {
					continue;
				}
				String temppassport = account.getPassport();
				String pkname = account.getPackagename();
				if (pkname != null) {
					if (!onlinepassport.equals(temppassport)) {
						if (temppassportlist.size() == 0) {
							// 添加passport进入json数组
							temppassportlist.add(account);
						} else if (temppassportlist.size() > 0) {
							// 防止重复
							boolean iscontain = false;
							// Linear scan by passport for each candidate, so the whole method
							// grows quadratically with the number of stored accounts.
							for (Account tempaccount : temppassportlist) {
								String oldpassport = tempaccount.getPassport();
								if (oldpassport.equals(temppassport)) {
									iscontain = true;
									break;
								}
							}

							if (!iscontain) {
								temppassportlist.add(account);
							}
						}
					}
				}
			}
			
			//按时间排序
			ComparatorAccountWithTimeDesc comparator = new ComparatorAccountWithTimeDesc();
			// Collections.sort is stable, so accounts with equal time keep the order built above.
			// For example, times 100, 300, 200 become 300, 200, 100.
			Collections.sort(temppassportlist, comparator);
			
			//添加新增按钮
			newAccountItem(temppassportlist);
		} catch (Exception e) {
			e.printStackTrace();
			//添加新增按钮
			newAccountItem(temppassportlist);
			
		}
		

		return temppassportlist;
	}

	/**
	 * Appends an Account with only isaddbutton set. Every other field keeps its default, such as a
	 * time of 0 and a null passport.
	 */
	private void newAccountItem(ArrayList<Account> temppassportlist) {
		//添加新增按钮
		Account addItemaccount = new Account();
		addItemaccount.setIsaddbutton(true);
		temppassportlist.add(addItemaccount);
	}

	/**
	 * 保存账户记录到文件
	 * 
	 * @param account
	 * @return
	 */
	public int saveAccountToFile(Account account) {
		// The Integer returned by handleSQL is unboxed here, so a null return throws
		// NullPointerException.
		return (Integer) AccountLocalModel.getInstance().handleSQL(
				7, account,
				FileActionType.OTHER);
	}
	
	
	/**
	 * 获取最近登录的本地账户，优先取本包名的账户
	 * 
	 * @return 
	 */
	public Account getNewLocalUsrInfo() {
		// Tries this package's accounts first and records userType 1, then all accounts with
		// userType 2. When both return null, null is returned and userType keeps its earlier
		// value.
		Account returnaccount = getAccountByPkname();
		if (returnaccount != null) {
			userType = 1;
			return returnaccount;
		}
		returnaccount = getAccountFromAll();
		if (returnaccount != null) {
			userType = 2;
			return returnaccount;
		}
		
		return returnaccount;
	}

	/**
	 * Sorts ascending by time and takes the last element, which is the latest login. For example,
	 * times 5, 9, 7 sort to 5, 7, 9 and the account with 9 is returned. A null or empty result
	 * gives null.
	 */
	private Account getAccountFromAll() {
		@SuppressWarnings("unchecked")
		ArrayList<Account> beanlist = (ArrayList<Account>) AccountLocalModel
				.getInstance().handleSQL(2,
						null, FileActionType.QUERY);
		if (beanlist == null) {
			return null;
		}

		if (beanlist.size() > 0) {
			if(beanlist.size() > 1){
				//进行时间排序
				ComparatorAccountWithTime comparator = new ComparatorAccountWithTime();
				Collections.sort(beanlist, comparator);
				return  beanlist.get(beanlist.size() - 1);
			}else{
				return beanlist.get(0);
			}
			
		} else {
			return null;
		}
	}

	/**
	 * Same newest-by-time selection as getAccountFromAll, but over a query filtered by the
	 * packagename key, set to this app's package name.
	 */
	private Account getAccountByPkname() {
		HashMap<String, Object> recordMap = new HashMap<String, Object>();
		recordMap.put("packagename", SystemUtils.getAppPackageName(mcontext));
		@SuppressWarnings("unchecked")
		ArrayList<Account> beanlist = (ArrayList<Account>) AccountLocalModel
				.getInstance().handleSQL(6,
						recordMap, FileActionType.QUERY);
		if (beanlist == null) {
			return null;
		}

		if (beanlist.size() > 0) {
			if(beanlist.size() > 1){
				//进行时间排序
				ComparatorAccountWithTime comparator = new ComparatorAccountWithTime();
				Collections.sort(beanlist, comparator);
				return  beanlist.get(beanlist.size() - 1);
			}else{
				return beanlist.get(0);
			}
			
		} else {
			return null;
		}

	}

	/**
	 * Raw Comparator ordering by time, ascending. Each element is cast to Account, so the sorted
	 * list may hold only Account objects.
	 */
	static public class ComparatorAccountWithTime implements Comparator {@Override
	public int compare(Object arg0, Object arg1) {
		Account bean1 = (Account) arg0;
		Account bean2 = (Account) arg1;

		if (bean1.getTime() > bean2.getTime())
			return 1;
		else if (bean1.getTime() == bean2.getTime())
			return 0;
		else if (bean1.getTime() < bean2.getTime())
			return -1;
		return 0;
	}

	}
	
	/**
	 * Reverse of ComparatorAccountWithTime: the larger time sorts first.
	 */
	static public class ComparatorAccountWithTimeDesc implements Comparator {@Override
	public int compare(Object arg0, Object arg1) {
		Account bean1 = (Account) arg0;
		Account bean2 = (Account) arg1;

		if (bean1.getTime() > bean2.getTime())
			return -1;
		else if (bean1.getTime() == bean2.getTime())
			return 0;
		else if (bean1.getTime() < bean2.getTime())
			return 1;
		return 0;
	}

	}
	
	/**
	 * 判断登录时是不是自动登录
	 * 
	 * @return
	 */
	public boolean isAutoLogin() {
		return AccountLocalModel.getInstance().isAutoLogin();
	}

	/**
	 * Builds the record key from passport and packagename, passes it to handleSQL as a DELETE, and
	 * unboxes the Integer it returns.
	 */
	public int DelAccountToFile(String passport, String pkname) {
		HashMap<String, Object> recordMap = new HashMap<String, Object>();
		recordMap.put("passport", passport);
		recordMap.put("packagename", pkname);
		return (Integer) AccountLocalModel.getInstance().handleSQL(
				5, recordMap,
				FileActionType.DELETE);
	}

	public void getBindingState() {
		// Does nothing when no network is available, and listeners are then not notified.
		if(NetWorkConnectUtil.isNetworkAvailable(mcontext)){
			// 获取当前绑定状态
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("passport", URLEncoder.encode(Constant.PASSPORT));
			params.put("mutk", URLEncoder.encode(Constant.UTK));
			params.put("password", URLEncoder.encode(""));
			params.put("supplier_id",CpInfoManager.getInstance().getSupplierId());
			// The sign is computed from params after the other four entries are put, so any new
			// parameter must be added before this line.
			params.put("sign", SystemUtils.getSign(params));

			// The answer arrives later in onResult, which acts only for the CHECK_PHONE_BIND
			// action id and a HashMap response object.
			AccountHttpManager.getInstance().send(ViewID.ViewID_BINDING,
					new HttpDataListener() {

						@Override
						public void onStateChange(int state, int viewId,
								int actionId, long progressData, long totalData) {
						}

						@Override
						public void onResult(int viewId, int actionId,
								Response response) {
							if (actionId == AccountMsgActionId.CHECK_PHONE_BIND) {
								if (response.getObj() != null
										&& (response.getObj() instanceof HashMap)) {
									@SuppressWarnings("unchecked")
									HashMap<String, Object> map = (HashMap<String, Object>) response
											.getObj();
									if (map.containsKey("statecode")) {
										// statecode and bindstate are unboxed as Integer, so a
										// value of any other type throws ClassCastException inside
										// the callback.
										int stateCode = (Integer) map
												.get("statecode");
										// 1:正常 2：异常,需要绑定
										if (stateCode == Constant.STATE_SUCCESS) {
											// Only STATE_SUCCESS updates Constant.BIND_PHONE_CODE
											// and notifies listeners. Other codes and non-map
											// responses are ignored.
											int state = (Integer) map
													.get("bindstate");
											// The global code is set before the listeners run, so
											// a listener reading Constant.BIND_PHONE_CODE sees the
											// new state.
											Constant.BIND_PHONE_CODE = state;
											notifyShowbindsatelistener(state);
										}
									}

								}
							}
						}
					}, AccountMsgActionId.CHECK_PHONE_BIND, params);
		}
			
	}

	/**
	 * Resets userType to 0 and empties the path, passport and listener lists, then clears the data
	 * held by AccountLocalModel and AppSourceModel. The singleton itself stays, and the
	 * constructor's first-login step does not run again.
	 */
	public void clear() {
		userType = 0;
		if (pathlist != null) {
			pathlist.clear();
		}
		if (passportlist != null) {
			passportlist.clear();
		}
		if (listener != null) {
			listener.clear();
		}
		AccountLocalModel.getInstance().clearData();
		AppSourceModel.getInstance().ClearData();
	}

}
