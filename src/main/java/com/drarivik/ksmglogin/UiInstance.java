/*
 * Central UI helper, held as a lazily created singleton, with three separate jobs. It starts the
 * SDK's screens from an integer view id, packing the caller's data, a MapPath and a Message
 * carrying the id into the Intent. It runs messages and runnables through one Handler, tagging
 * each with an encoded key kept in a concurrent map so the handler can find the listener and the
 * original what. It also keeps an ordered list of live activities so that exitApp can finish them
 * all and close the exiting one last.
 */
package com.drarivik.ksmglogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.ui.account.BindingWebAcitivity;
import com.drarivik.ksmglogin.ui.account.ForumActivity;
import com.drarivik.ksmglogin.ui.account.KSCustInputActivity;
import com.drarivik.ksmglogin.ui.account.LoginActivity;
import com.drarivik.ksmglogin.ui.account.LogoutActivity;
import com.drarivik.ksmglogin.ui.account.RegisterActivity;
import com.drarivik.ksmglogin.ui.account.SwitchActivity;
import com.drarivik.ksmglogin.ui.pay.PayActivity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UI管家类
 */

public class UiInstance {
    private final static String TAG = "UiInstance";

    /**
     * These type codes are stored in the top byte of an encoded message key, and
     * handleDetialMessage dispatches on them.
     */
    private final static int MSG_WHAT_ID_CMD = 0;
    private final static int MSG_WHAT_ID_RUNNABLE = 1;

    private static UiInstance mInstance = null;

    public static UiInstance getInstance() {
        if (mInstance == null) {
            synchronized (UiInstance.class) {
                if (mInstance == null) {
                    mInstance = new UiInstance();
                }
            }
        }
        return mInstance;
    }

    private UiInstance() {
        mActivityLst = new LinkedList<Activity>();
    }

    /**
     *
     * startActivity
     *
     * @param viewId
     * @param data
     * @param mapMsg
     * @param lastActivityInfo
     */
    public void activeView(int viewId, Object data, MapPath mapMsg, Activity lastActivityInfo) {
        startAnimation(viewId, data, mapMsg, lastActivityInfo, -1);
    }

    /**
     *
     * startActivityForResult
     *
     * @param viewId
     * @param data
     * @param mapMsg
     * @param requestCode
     * @param lastActivityInfo
     */
    public void activeViewForResult(int viewId, Object data, MapPath mapMsg,
            int requestCode, Activity lastActivityInfo) {
        startAnimation(viewId, data, mapMsg, lastActivityInfo, requestCode);
    }

    /**
     * A null preView does nothing. A requestCode of -1 selects startActivity and any other value
     * selects startActivityForResult, so -1 cannot serve as a real request code.
     */
    private void startAnimation(int viewId, Object data, MapPath mapMsg, Activity preView,
            int requestCode) {
        if (null == preView) {
            return;
        }
        Intent it = new Intent(preView, getViewClass(viewId));
        Message msg = new Message();
        msg.what = viewId;

        // Serializable is checked first, so an object that is both goes under SerializableParam;
        // data of any other type is dropped.
        if (null != data) {
            if (data instanceof Serializable) {
                it.putExtra("SerializableParam", (Serializable)data);
            } else if (data instanceof Parcelable) {
                it.putExtra("ParcelableParam", (Parcelable)data);
            }
        }

        if (null != mapMsg) {
            it.putExtra("MapPath", mapMsg);
        }
        // The Message carrying the view id travels as a Parcelable extra under OnCreateData.
        it.putExtra("OnCreateData", msg);
        try {
            if (-1 == requestCode) {
                preView.startActivity(it);
            } else {
                preView.startActivityForResult(it, requestCode);
            }
        } catch (Exception e) {
            KSLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Ids without a case, such as ViewID_BINDING, yield null.
     */
    private Class<?> getViewClass(int viewId) {
        switch (viewId) {
            case ViewID.ViewID_Quick_start:
                return AccountManagerActivity.class;
            case ViewID.ViewID_Login:
                return LoginActivity.class;
            case ViewID.ViewID_REGISTER:
                return RegisterActivity.class;
            case ViewID.ViewID_FORUM:
                return ForumActivity.class;
            case ViewID.ViewID_BINDINGVIEW:
                return BindingWebAcitivity.class;
            case ViewID.ViewID_KEYBOARDVIEW:
                return KSCustInputActivity.class;
            case ViewID.ViewID_PAYVIEW:
                return PayActivity.class;
            case ViewID.ViewID_SWITCH:
                return SwitchActivity.class;
            case ViewID.ViewID_LOGOUT:
                return LogoutActivity.class;
            default:
                break;
        }
        return null;
    }

    /**
     *
     * back to preview
     *
     * @param curActivity
     */
    public void backToPreView(Activity curActivity) {
        if (null == curActivity) {
            return;
        }

        curActivity.finish();
    }

    // ////////////////////////////////
    // ================for ui message process thread=============

    private short handlerMsgSequenceId = 0;

    private class UiMessage {
        public int what;

        public Message message = null;
        public OnHandlerListener listener = null;

        public UiMessage(int w, Message msg, OnHandlerListener l) {
            what = w;
            message = msg;
            listener = l;
        }
    }

    private ConcurrentHashMap<Integer, UiMessage> uiMsgLst = new ConcurrentHashMap<Integer, UiMessage>();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs it, which is the
     * thread making the first getInstance call.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (uiMsgLst.containsKey(msg.what)) {
                // msg.what holds the encoded key here, and handleDetialMessage may overwrite it
                // with the caller's original what. It is saved and restored so the right map entry
                // is removed.
                int newWhat = msg.what;

                handleDetialMessage(msg);

                msg.what = newWhat;
                uiMsgLst.remove(msg.what);

            } else {
                KSLog.debug(TAG, "Ui_______________________1handleDetialMessage not exist!!!");
            }
            // Any other queued messages with the same key are dropped, and the message's target,
            // object and data are cleared after handling.
            removeMessages(msg.what);
            msg.setTarget(null);
            msg.obj = null;
            msg.setData(null);
        }
    };

    public static interface OnHandlerListener {
        void handleMessage(Message msg);
    }

    /**
     *
     * 消息机制
     *
     */
    public void sendMessageToHandler(Message msg, OnHandlerListener l) {
        sendMessageDelayedToHandler(msg, false, 0, l);
    }

    /**
     *
     * 延迟消息
     *
     */
    public void sendMessageDelayedToHandler(Message msg, long delayMillis, OnHandlerListener l) {
        sendMessageDelayedToHandler(msg, false, delayMillis, l);
    }

    /**
     *
     * remove 消息机制
     *
     */
    public void removeMessageToHandler(Message msg) {
        // The lookup uses msg.what as it currently stands, so the message must still hold the
        // encoded key it got when sent. A message holding its original what is not found in the
        // map.
        if (uiMsgLst.containsKey(msg.what)) {
            int newWhat = msg.what;
            msg.what = newWhat;

            uiMsgLst.remove(msg.what);
        }
        handler.removeMessages(msg.what);
        msg.setTarget(null);
        msg.obj = null;
        msg.setData(null);
    }

    /**
     * Synchronized so the sequence counter and the map update stay consistent when several threads
     * send. For example, a runnable posted at sequence 2 has what 1 and gets key 0x01000002. A
     * command at sequence 2 gets key 0x00000002, since the command code is 0.
     */
    private synchronized void sendMessageDelayedToHandler(Message msg, boolean isRuuable,
            long delayMillis, OnHandlerListener l) {
        int newWhat = 0;

        // high byte: message type, low 16 bits: sequence id
        if (isRuuable) {
            newWhat |= ((msg.what << 24) & 0xff000000);
        } else {
            newWhat |= MSG_WHAT_ID_CMD;
        }
        newWhat |= (handlerMsgSequenceId & 0x0000ffff);

        // The short counter runs from 0 to 32767. On overflow it turns negative and is reset to 0,
        // so keys repeat after 32768 sends.
        handlerMsgSequenceId++;
        if (handlerMsgSequenceId < 0) {
            handlerMsgSequenceId = 0;
        }

        int what = msg.what;
        msg.what = newWhat;
        // The caller's what is kept in the UiMessage so it can be restored before the listener
        // runs.
        uiMsgLst.put(newWhat, new UiMessage(what, msg, l));

        handler.sendMessageDelayed(msg, delayMillis);
    }

    // for runnable

    public void postRunnableToHandler(Runnable r) {
        Message msg = new Message();
        msg.what = MSG_WHAT_ID_RUNNABLE;
        msg.obj = r;

        // Runnables register no listener; the Runnable itself rides in msg.obj.
        sendMessageDelayedToHandler(msg, true, 0, null);
    }

    public void postRunnableDelayedToHandler(Runnable r, long delayMillis) {
        Message msg = new Message();
        msg.what = MSG_WHAT_ID_RUNNABLE;
        msg.obj = r;

        sendMessageDelayedToHandler(msg, true, delayMillis, null);
    }

    public void handleDetialMessage(Message msg) {
        // The top byte selects the handling path; the low 16 bits only make the key unique.
        int what = ((msg.what >> 24) & 0x000000ff);

        switch (what) {
            case MSG_WHAT_ID_CMD:
                // For commands the listener sees the caller's original what, not the encoded key.
                UiMessage uiMessage = uiMsgLst.get(msg.what);
                if (uiMessage != null) {
                    msg.what = uiMessage.what;
                    if (null != uiMessage.listener) {
                        uiMessage.listener.handleMessage(msg);
                    }
                }
                break;
            case MSG_WHAT_ID_RUNNABLE:
                Runnable r = (Runnable)msg.obj;
                r.run();

                break;
            default:
                break;
        }
    }

    // ================================
    /**
     *
     * 活动页面管理
     *
     */
    private List<Activity> mActivityLst = null;

    public void addView(Activity view) {
        if (null == view) {
            return;
        }
        KSLog.debug("AppUpgradeCompt", view.toString());
        // An activity already listed is moved to the end, so the list holds no duplicates and is
        // ordered by most recent add.
        if (!mActivityLst.contains(view)) {
            mActivityLst.add(view);
        } else {
            mActivityLst.remove(view);
            mActivityLst.add(view);
        }
    }

    public void delView(Activity view) {
        if (null == view) {
            return;
        }
        if (mActivityLst.contains(view)) {
            mActivityLst.remove(view);
        }

        // Once at most one activity remains and the activity recorded by exitApp is still in the
        // list, that activity is finished and the record cleared.
        if (mActivityLst.size() <= 1) {
            if ((null != exitActivity) && mActivityLst.contains(exitActivity)) {
                exitActivity.finish();
                exitActivity = null;
            }
        }
    }

    /**
     * Finishes every listed activity that is not already finishing, but leaves the list itself
     * unchanged.
     */
    public void clearView() {
        if (null != mActivityLst) {
            for (Activity view : mActivityLst) {
                if (null != view && !view.isFinishing()) {
                    view.finish();
                }
            }
        }
    }

    private Activity exitActivity = null;

    public void exitApp(Activity preView, boolean isStopService) {
        if (null == preView) {
            return;
        }
        // Recorded so that delView can finish it after the other activities leave the list.
        exitActivity = preView;

        for (Activity view : mActivityLst) {
            if(view != preView){
                view.finish();
            }
        }
        // With no other activity left to go, no delView follows: the exiting one is finished now.
        if (mActivityLst.size() <= 1) {
            preView.finish();
            exitActivity = null;
        }
    }
}
