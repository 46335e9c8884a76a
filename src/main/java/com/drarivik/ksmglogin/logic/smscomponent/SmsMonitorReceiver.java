/*
 * Passes each incoming broadcast intent, stamped with its result code, to the
 * HandleReceiverSmsService object from getInstance, and forwards task ids to that object; the
 * callback given at construction goes to every getInstance call.
 */
package com.drarivik.ksmglogin.logic.smscomponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.logic.smscomponent.callback.ISmsMonitorCallbackInner;

public class SmsMonitorReceiver extends BroadcastReceiver
{
    public static final String TAG_SMS = "tag_sms";
    private ISmsMonitorCallbackInner mSmsMonitorCallBackInner = null;
    private Context mContext = null;

    public SmsMonitorReceiver(Context context, ISmsMonitorCallbackInner smsMonitorCallBackInner)
    {
        mSmsMonitorCallBackInner = smsMonitorCallBackInner;
        mContext = context;
    }

    public void setTaskId(int taskId)
    {
        HandleReceiverSmsService.getInstance(mContext, mSmsMonitorCallBackInner).setTaskId(taskId);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        KSLog.info(TAG_SMS, "SmsMonitorReceiver: onReceive() ---1");
        if (intent == null)
        {
            return;
        }
        // Points the received intent at HandleReceiverSmsService before it is queued; a null
        // intent has already returned without queueing.
        intent.setClass(context, HandleReceiverSmsService.class);
        // Stores the broadcast's result code under "result" so the queued intent carries it.
        intent.putExtra("result", getResultCode());

        HandleReceiverSmsService.getInstance(context, mSmsMonitorCallBackInner).addOneIntent(intent);
        KSLog.info(TAG_SMS, "SmsMonitorReceiver: onReceive() startService");
    }
}
