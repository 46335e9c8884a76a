/*
 * Queues account requests and runs at most four at once, tracking each request as an AccountItem
 * in one list that holds both queued and in-flight entries. send builds or takes an IAccountMsg
 * and, unless the same view and action pair is already listed, either starts an SDKHttpService at
 * once or queues the item when the limit is reached or sending is paused. Each network result
 * frees a slot, removes its item by sequence id and starts the next queued item. Results and
 * progress are handed to UiInstance with handleMessage, which later calls the listener. All list
 * and counter changes happen under the taskList lock.
 */
package com.drarivik.ksmglogin.logic.manager;

import android.os.Message;

import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.framework.net.HttpNetListener;
import com.drarivik.ksmglogin.framework.net.Response;
import com.drarivik.ksmglogin.logic.IAccountMsg;
import com.drarivik.ksmglogin.logic.manager.accountmsg.AccountMsgFactory;

import java.util.HashMap;
import java.util.LinkedList;

public class AccountHttpManager   implements HttpNetListener {
	private static final String TAG = "AccountManager";
	private static final int CACHE_FILE_EXPIRED_TIME =  120000;
	/**
	 * Upper bound on sendedNum; once four requests are in flight, postFaceRequest queues new ones
	 * instead of sending them.
	 */
	private static final int SendedMaxCount = 4;
	private static AccountHttpManager instance = null;
	/**
	 * Holds in-flight items, which have appHttpService set and are appended at the tail, and
	 * queued items, which have a null service and are pushed at the head. It is also the lock for
	 * every change to this list and to sendedNum.
	 */
	private LinkedList<AccountItem> taskList = new LinkedList<AccountItem>();
	/**
	 * Number of requests started and not yet finished or cancelled; it is clamped so it never goes
	 * below zero.
	 */
	private int sendedNum = 0;
	private int sequendId = 0;
	private boolean isPause = false;
	private static final int MESSAGE_RESULT = 0;
	private static final int MESSAGE_STATE_CHANGE = 1;
	private HandleMessage handleMessage = new HandleMessage();
	
	public static  synchronized AccountHttpManager getInstance() {
		if(instance == null){
			synchronized (AccountHttpManager.class) {
				if(instance == null) {
					instance = new AccountHttpManager();
				}
			}
		}
		
		return instance;
	}
	private  AccountHttpManager() {
		
	}
	
	public  void pause() {
		this.isPause = true;
		KSLog.debug(TAG, "app request get pause!");
	}
	
	public void resume() {
		this.isPause = false;
		KSLog.debug(TAG, "app reques get resume!, sendedNum is:" + sendedNum);
		// With requests still in flight, each completion already starts the next item, so nothing
		// is sent here. With none in flight, only one queued item is started and the rest follow
		// one per result. For example, with three items queued during a pause and none in flight,
		// resume sends one, its result sends the second, and so on.
		if(sendedNum > 0) {
			return;
		}
		KSLog.debug(TAG, "app reques get resume!");
		synchronized (taskList) {
			atuoSendNextRequest();
		}
	}
	
	public void send(int viewId, HttpDataListener httpListener, int action) {
		send(AccountMsgFactory.createAccountMsg(viewId, action, null), httpListener);
	}

	public void send(int viewId, HttpDataListener httpListener, int action, HashMap<String, Object> sendData) {
		send(AccountMsgFactory.createAccountMsg(viewId, action, sendData), httpListener);
	}

	/**
	 * A null message or a negative view id is dropped without the listener ever being called.
	 */
	public void send(IAccountMsg msg, HttpDataListener httpListener) {
		if (null == msg) {
			return;
		}
		int viewId = msg.getViewId();
		if (viewId < 0) {
			return;
		}

		synchronized (taskList) {
			postFaceRequest(msg, httpListener);
		}
	}

	public boolean getAppDataCache(int viewId, HttpDataListener httpListener, int action, HashMap<String, Object> sendData) {
		boolean isGetAppData = false;
		return isGetAppData;
	}
	
	/**
	 * Drops every item for this view. Queued items are removed outright; in-flight ones are
	 * removed only if cancel() succeeds, which also frees their slot. Items whose cancel fails
	 * stay listed and still report later.
	 */
	public void clear(int viewId) {
		synchronized (taskList) {
			LinkedList<AccountItem> tmpTaskList = taskList;
			AccountItem tmpItem = null;
			for (int count = 0; count < tmpTaskList.size();) {
				tmpItem = tmpTaskList.get(count);
				if (tmpItem != null && tmpItem.mAccountMsg.getViewId() == viewId) {
					if (tmpItem.appHttpService == null) {
						// Still queued: never sent, so it holds no slot.
						tmpTaskList.remove(count);
					} else if(tmpItem.appHttpService.cancel()) {
						// The slot is released here, so the Canced result later delivered for this
						// request must not decrement sendedNum again.
						tmpTaskList.remove(count);
						KSLog.debug(TAG, "cancel get image request!");
						sendedNum--;
						if(sendedNum < 0) {
							sendedNum = 0;
						}
					}
					else {
						// The index advances only when nothing was removed, because a removal
						// shifts the next item into the current position.
						count++;
					}
				} else {
					count++;
				}
			}
		}
	}
	
	/**
	 * Works like clear(int) but affects only the items matching both the view and the action.
	 */
	public void clear(int viewId, int actionId) {
		synchronized (taskList) {
			LinkedList<AccountItem> tmpTaskList = taskList;
			AccountItem tmpItem = null;
			for (int count = 0; count < tmpTaskList.size();) {
				tmpItem = tmpTaskList.get(count);
				if (tmpItem != null && tmpItem.mAccountMsg.getViewId() == viewId && tmpItem.mAccountMsg.getActionId() == actionId) {
					if (tmpItem.appHttpService == null) {
						// Still queued: never sent, so it holds no slot.
						tmpTaskList.remove(count);
					} else if(tmpItem.appHttpService.cancel()) {
						tmpTaskList.remove(count);
						KSLog.debug(TAG, "cancel get image request!");
						sendedNum--;
						if(sendedNum < 0) {
							sendedNum = 0;
						}
					}
					else {
						count++;
					}
				} else {
					count++;
				}
			}
		}
	}

	
	private  void postFaceRequest(IAccountMsg accountMsg,	HttpDataListener httpListener) {
		// A second request for the same view and action is ignored while the first is queued or in
		// flight, and its listener is not used.
		if (isAppItemExsist(accountMsg.getViewId(), accountMsg.getActionId())) {
			return;
		}
		KSLog.debug(TAG, "task count is:" + taskList.size() + ", sendedNum is:" + sendedNum);
		AccountItem faceItem = new AccountItem();
		faceItem.mAccountMsg = accountMsg;
		faceItem.mSequenceId = sequendId++;
		faceItem.listener = httpListener;
		// Queue the request if too many are in flight or sending is paused
		if (sendedNum >= SendedMaxCount ||this.isPause) {
			// Items are queued at the head, and atuoSendNextRequest takes the first unsent item
			// from the head, so the most recently queued request is sent first.
			taskList.add(0, faceItem);
		}else {
			faceItem.appHttpService = new SDKHttpService();
			faceItem.appHttpService.send(this, accountMsg,faceItem.mSequenceId);
			sendedNum++;
			// In-flight items stay listed until onResult removes them by sequence id.
			taskList.add(faceItem);		
		}
	}

	private boolean replaceAppItemDataListener(IAccountMsg accountReqMsg,HttpDataListener httpListener) {
		LinkedList<AccountItem> tmpTaskList = taskList;
		for (AccountItem item : tmpTaskList) {
			if (item != null && item.mAccountMsg.getActionId() == accountReqMsg.getActionId()) {
				if (accountReqMsg.getViewId() == item.mAccountMsg.getViewId()) {
					if (httpListener != null) {
						item.listener = httpListener;
					}
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isAppItemExsist(int viewId, int id) {
		int vId = viewId;
		int tmpVId = -1;
		LinkedList<AccountItem> tmpTaskList = taskList;
		for (AccountItem item : tmpTaskList) {
			if (item != null && item.mAccountMsg.getActionId() == id) {
				tmpVId = item.mAccountMsg.getViewId();
				if (vId == tmpVId) {
					return true;
				} 
				
			}
		}
		return false;
	}
	

	/**
	 * Starts only the first item without a service, then stops; callers run it once per freed slot
	 * while holding the taskList lock.
	 */
	private void atuoSendNextRequest() {
		if(this.isPause) {
			return;
		}
		LinkedList<AccountItem> tmpTaskList = taskList;
		for (AccountItem item : tmpTaskList) {
			if (item!= null && item.appHttpService == null) {
				item.appHttpService = new SDKHttpService();
				item.appHttpService.send(this, item.mAccountMsg, item.mSequenceId);
				sendedNum++;
				break;
			}
		}
	}
	
	
	/**
	 * Linear search by sequence id; with isDel, the match is also removed. Returns null when no
	 * item has that id, for example after clear removed it.
	 */
	private AccountItem getAppItemFromSequenceId(int id, boolean isDel) {
		LinkedList<AccountItem> tmpTaskList = taskList;
		if (tmpTaskList == null) {
			return null;
		}
		for (AccountItem faceItem : tmpTaskList) {
			if (faceItem!= null && id == faceItem.mSequenceId) {
				if (isDel) {
					taskList.remove(faceItem);
				}
				return faceItem;
			}
		}
		return null;
	}

	@Override
	public void onResult(int id, Response response) {
		if (response==null) {
			return;
		}
    	AccountItem faceItem = null;
		synchronized (taskList) {
			// A cancelled request already had its slot freed and its item removed in clear, so
			// here only the next queued item is started.
			if (Response.ResponseCode.Canced == response.getResponseCode()) {
				atuoSendNextRequest();
			} else {
				sendedNum--;
				if(sendedNum < 0) {
					sendedNum = 0;
				}
				// Once removed, the same view and action pair is accepted again by send.
				faceItem = getAppItemFromSequenceId(id, true);
				atuoSendNextRequest();
			}
		}
		// The listener is invoked outside the lock, through handleMessage once UiInstance delivers
		// the message.
		if(faceItem!=null){
			if(faceItem.listener != null){
        		Message msg = new Message();
        		msg.what = MESSAGE_RESULT;
        		MessageObjForResult msgObj = new MessageObjForResult();
        		msgObj.listener = faceItem.listener;
        		msgObj.viewId = faceItem.mAccountMsg.getViewId();
        		msgObj.id = faceItem.mAccountMsg.getActionId();
        		msgObj.response = response;
        		msg.obj = msgObj;
        		UiInstance.getInstance().sendMessageToHandler(msg, handleMessage);
			}
		}else {
			// A missing item for a non-cancelled result is only logged.
			if (Response.ResponseCode.Canced != response.getResponseCode()) {
				KSLog.debug(TAG, "error, Unexpected!");
			}
		}
	}

	@Override
	public void onStateChange(int flag, int id, long progressData, long totalData) {
		AccountItem faceItem = null;
		synchronized (taskList) {
			// The item is only looked up here, not removed; it stays listed until onResult.
			faceItem = getAppItemFromSequenceId(id, false);
		}
		if(faceItem!=null){
			if(faceItem.listener != null){
        		Message msg = new Message();
        		msg.what = MESSAGE_STATE_CHANGE;
        		MessageObjForState msgObj = new MessageObjForState();
        		msgObj.listener = faceItem.listener;
        		msgObj.viewId = faceItem.mAccountMsg.getViewId();
        		msgObj.id = faceItem.mAccountMsg.getActionId();
        		msgObj.state = flag;
        		msgObj.progressData = progressData;
        		msgObj.totalData = totalData;
        		msg.obj = msgObj;
        		UiInstance.getInstance().sendMessageToHandler(msg, handleMessage);
			}
		}else {
			KSLog.debug(TAG, "error, Unexpected!");
		}
	}

	/**
	 * Unpacks the objects built in onResult and onStateChange and forwards them to the stored
	 * listener; unknown what values are ignored.
	 */
	private class HandleMessage implements UiInstance.OnHandlerListener {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_RESULT: {
				if (msg.obj != null && msg.obj instanceof MessageObjForResult) {
					MessageObjForResult msgObj = (MessageObjForResult) msg.obj;
					msgObj.listener.onResult(msgObj.viewId, msgObj.id,
							msgObj.response);
				}
			}
				break;
			case MESSAGE_STATE_CHANGE: {
				if(msg.obj != null && msg.obj instanceof MessageObjForState) {
					MessageObjForState msgObj = (MessageObjForState) msg.obj;
					msgObj.listener.onStateChange(msgObj.viewId, 
							                      msgObj.state, 
							                      msgObj.id, 
							                      msgObj.progressData, 
							                      msgObj.totalData);
				}
			}
			    break;
			default:
				break;
			}
		}
	}
	
	private class MessageObjForResult {
		public HttpDataListener listener = null;
		public int viewId = 0;
		public int id = 0;
		public Response response = null;
	}
	
	private class MessageObjForState {
		public HttpDataListener listener = null;
		public int state = 0; 
		public int viewId = 0;
		public int id = 0;
		public long progressData = 0;
		public long totalData = 0;
		
	}

	/**
	 * Represents one request: its message, sequence id, listener and, once sent, the service
	 * running it. A null service marks the item as still queued.
	 */
	private class AccountItem {
		public IAccountMsg mAccountMsg = null;
		public int mSequenceId = 0;
		public HttpDataListener listener = null;
		public SDKHttpService appHttpService = null;
	}
}
