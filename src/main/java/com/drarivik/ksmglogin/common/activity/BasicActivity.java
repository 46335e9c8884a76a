/*
 * Base activity for the SDK's screens. onCreate removes the title bar, restores or reads a
 * MapPath, and reads a launch Message with an optional serializable or parcelable parameter from
 * the intent. From that Message it builds a viewId that packs the message code with a running
 * sequence number. Each instance is registered with UiInstance on create and removed on destroy,
 * and isActive is true only between onResume and onPause. It also offers a progress dialog, one
 * shared toast, keyboard helpers and lookup of strings by name.
 */
package com.drarivik.ksmglogin.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

public class BasicActivity extends Activity {
	public static final String	BASE_CREATE_DATA 	= "OnCreateData";
	public static final String  BASE_SERIAL_PARAM	= "SerializableParam";
	public static final String  BASE_PARCEL_PARAM	= "ParcelableParam";
	public static final String  MAP_PATH_PARAM		= "MapPath";
	
	private static final String TAG = "BasicActivity";
	private ProgressDialog mProDialog;
	/**
	 * A single toast shared by all activities, reused so a new message replaces the one on screen.
	 */
	private static Toast mToast = null;
	
	private boolean 	isActive			= false;
	
	protected int 		viewId				= -1;
	protected Object	viewParam			= null;
	
	/**
	 * Static, so the sequence is shared by every activity instance and goes up once per launch
	 * Message.
	 */
	private static short viewSequenceId		= 0;
	
	protected MapPath	mMapPath			= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must be requested before any content is set, so subclasses have to call super.onCreate
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(savedInstanceState != null){
			// A saved MapPath is taken first; the intent's MapPath is used only if none was saved.
			mMapPath = (MapPath) savedInstanceState.get("mapPath");
		}
		Intent in = getIntent();
		if(in !=null ) {
			Message msg = (Message) in.getParcelableExtra(BASE_CREATE_DATA);
			// The parameters are read only when the intent carries a launch Message under
			// BASE_CREATE_DATA.
			if(msg != null){
				Object o = in.getSerializableExtra(BASE_SERIAL_PARAM);
				if (o != null) {
					viewParam = o;
				}
				// Checked second, so a parcelable parameter wins if both kinds are present.
				o = in.getParcelableExtra(BASE_PARCEL_PARAM);
				if (o != null) {
					viewParam = o;
				}
				if(mMapPath == null){
					mMapPath = (MapPath) in.getExtras().get(MAP_PATH_PARAM);
				}
				viewId = msg.what;
				viewId = getSequestView(viewId);
			}
		}
		
		UiInstance.getInstance().addView(this);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mMapPath != null){
			outState.putSerializable("mapPath", mMapPath);
		}
	}

	protected int getSequestView(int viewId){
		// The message code goes in the upper 16 bits and the sequence in the lower 16. For
		// example, code 3 with sequence 5 gives 0x00030005, which is 196613; code bits above the
		// lowest 16 are shifted out.
		viewId = ((viewId << 16) & 0xffff0000) | (viewSequenceId & 0x0000ffff);
		viewSequenceId = (short) (viewSequenceId + 1);
		// After 32767 the short wraps to -32768; resetting it to 0 keeps the lower half in the
		// range 0 to 32767.
		if (viewSequenceId < 0) {
			viewSequenceId = 0;
		}
		return viewId; 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		KSLog.info(TAG, "ON Pause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	//query activity active status
	public boolean isActive() {
		return isActive;
	}

	public int getViewId() {
		return viewId;
	}

	//show progress dialog
	public void showProgressDialog(String message){
		if (mProDialog == null) {
			if (getParent() != null) {
				// When embedded, the dialog uses the parent activity as its owner.
				mProDialog = new ProgressDialog(getParent());
			} else {
				mProDialog = new ProgressDialog(this);
			}
		}
		mProDialog.setMessage(message);
		showProgressDialog(mProDialog);
	}
	public void showProgressDialog(ProgressDialog proDialog){
		// While the activity is paused the call does nothing, and the message stays set for the
		// next call.
		if(isActive){
			proDialog.show();
		}
	}
	public void closeProgressDialog(){
		// The field is cleared only if the dialog is showing; a dialog that was created but never
		// shown is kept and reused.
		if(mProDialog != null && mProDialog.isShowing()){
			mProDialog.dismiss();
			mProDialog = null;
		}
	}
	//show toast put in context
	public static void showToast(final String message, int duration) {
		if (mToast != null) {
			mToast.setText(message);
			mToast.setDuration(duration);
		} else {
			// Created once, with the game world context from KSGameSdkManager, not with any
			// activity.
			mToast = Toast.makeText(KSGameSdkManager.getInstance().getGameWorldContext(), message, duration);
		}
		if (mToast != null) {
			mToast.show();
		}
	}
	/**
	 * show toast put in context
	 * @param messageResource
	 * @param duration
	 */
	public static void showToast(final int messageResource, int duration) {
		if (mToast != null) {
			// The id is resolved against the game world context, so the string must exist there.
			mToast.setText(KSGameSdkManager.getInstance().getGameWorldContext().getString(messageResource));
			mToast.setDuration(duration);
		} else {
			mToast = Toast.makeText(KSGameSdkManager.getInstance().getGameWorldContext(), messageResource, duration);
		}
		if (mToast != null) {
			mToast.show();
		}
	}
	//show keyboard
	public static void showInputMethod(Context context, View view) {
		try {
			// Any exception, for example from a null view or a missing service, is logged and not
			// thrown.
			InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(view, 0);
		} catch (Exception e) {
			KSLog.error(TAG, e.getLocalizedMessage());
		}
	}
	//hide keyboard
	public static void hideInputMethod(Context context, View view) {
		 try {
			  InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			  im.hideSoftInputFromWindow(view.getWindowToken(), 0);
		  } catch (Exception e) {
			  KSLog.error(TAG, e.getLocalizedMessage());
		  }
	}
	public String getKsString(String strId) {
		// The id is looked up before the name is checked; an empty name or an id of 0 (not found)
		// returns an empty string.
		int resId = ResourceUtil.getStringId(this, strId);
		if (TextUtils.isEmpty(strId) || resId == 0) {
			return "";
		}
		return getResources().getString(resId);
	}
	
	
	@Override
	protected void onDestroy() {
		closeProgressDialog();
		UiInstance.getInstance().delView(this);
		KSLog.info(TAG, "ON DESTORY");
		super.onDestroy();
	}


}
