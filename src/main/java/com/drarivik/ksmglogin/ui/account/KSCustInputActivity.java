/*
 * Collects several text values one at a time in a single EditText. The fields come from a JSON
 * description passed in viewParam under "data", shaped as
 * {"data":{"describe":[{"keys","content","hint"},...]}}. dealIntent turns each describe item into
 * a KSCustInputEntity, and mCurrentCount indexes the field on screen. The commit button and the
 * keyboard's Next/Done action both save the typed text into the current entity. They then either
 * advance or, on the last field, return the whole list to the caller with RESULT_OK; the back key
 * also returns the list.
 */
package com.drarivik.ksmglogin.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.common.activity.BasicActivity;
import com.drarivik.ksmglogin.common.log.KSLog;
import com.drarivik.ksmglogin.ui.account.entity.KSCustInputEntity;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KSCustInputActivity extends BasicActivity implements UiInstance.OnHandlerListener {

    private static final String TAG = "KSCustInputActivity";

    // sample input descriptions
    private String mTestJson2 = "{\"data\":{\"describe\":[{\"keys\":\"phonenum\",\"content\":\"13800000000\",\"hint\":\"\u8f93\u5165\u624b\u673a\u53f7\u7801\"},{\"keys\":\"vercode\",\"content\":\"\",\"hint\":\"\u9a8c\u8bc1\u7801\"},{\"keys\":\"password\",\"content\":\"\",\"hint\":\"\u5bc6\u7801\"}]}}";
    private String mTestJson = "{\"data\":{\"describe\":[{\"keys\":\"phonenum\",\"content\":\"13800000000\",\"hint\":\"\u8f93\u5165\u624b\u673a\u53f7\u7801\"}]}}";

    private EditText mInputText;
    private Button mCommitButton;

    /**
     * Index into mContentList of the field being edited; it only increases and stops at
     * mInputLength - 1.
     */
    private int mCurrentCount = 0;
    /**
     * Number of describe items in the JSON. It is 0 when no data arrives, and then the first
     * commit behaves as the last one.
     */
    private int mInputLength = 0;

    private ArrayList<KSCustInputEntity> mContentList = new ArrayList<KSCustInputEntity>(0);

    /**
     * Posted through UiInstance in initView and handled in handleMessage to open the soft
     * keyboard.
     */
    public static final int MSG_SHOW_SOFT_INPUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getMainViewId());

        this.dealIntent();
        this.initView();

        KSLog.debug(TAG, TAG + " onCreate !");
    }

    private void dealIntent() {
        String strContent = "";

        // viewParam is cast to a map of strings, and only its "data" entry is read.
        @SuppressWarnings("unchecked")
        HashMap<String, String> viewParam = (HashMap<String, String>) this.viewParam;

        if (viewParam != null) {
            strContent = viewParam.get("data");
        }

        if (TextUtils.isEmpty(strContent) == false) {
            try {
                JSONObject jsonObject = new JSONObject(strContent);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray jsonArray = dataObject.getJSONArray("describe");

                // The count is set before the loop, so if an item fails to parse, mInputLength
                // stays larger than mContentList. nextInput and refreshEditTextHint therefore also
                // check the list size.
                mInputLength = jsonArray.length();

                for (int i = 0, count = mInputLength; i < count; i++) {
                    JSONObject arrayObj = jsonArray.getJSONObject(i);

                    KSCustInputEntity aEntity = new KSCustInputEntity();

                    aEntity.setKey(arrayObj.optString("keys"));
                    aEntity.setContentText(arrayObj.optString("content"));
                    aEntity.setHintText(arrayObj.optString("hint"));

                    mContentList.add(aEntity);
                }

            } catch (Exception e) {
                // A parse error keeps the entities built so far, and nothing is shown to the user.
                e.printStackTrace();
            }
        }
    }

    private int getMainViewId() {

        int resId = ResourceUtil.getLayoutId(this, "ks_cust_input_activity");

        // ResourceUtil returns 0 for a missing layout, which becomes an immediate failure naming
        // the file to add.
        if (resId == 0) {
            throw new IllegalArgumentException("You should add ks_cust_input_activity.xml to your res/layout");
        }

        return resId;
    }

    private void initView() {

        int resInputTextId = ResourceUtil.getId(this, "edit_text");
        int resCommitButtonId = ResourceUtil.getId(this, "commit_button");

        if (resInputTextId == 0) {
            throw new IllegalArgumentException(
                    "You should add edit_text to your res/layout/ks_cust_input_activity.xml");
        }

        if (resCommitButtonId == 0) {
            throw new IllegalArgumentException(
                    "You should add commit_button to your res/layout/ks_cust_input_activity.xml");
        }

        mInputText = (EditText) this.findViewById(resInputTextId);
        mCommitButton = (Button) this.findViewById(resCommitButtonId);

        mInputText.requestFocus();

        this.initOnClickEvent();

        // The button label and IME action are set before the first field is loaded, so both
        // already reflect whether more fields follow.
        this.refreshButton();
        this.refreshEditTextHint(mCurrentCount);

        Message msg = new Message();

        msg.what = MSG_SHOW_SOFT_INPUT;

        // handleMessage receives this about 500 ms later and shows the keyboard for mInputText.
        UiInstance.getInstance().sendMessageDelayedToHandler(msg, 500, this);

        mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                switch (actionId) {

                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:

                    // A difference above 1 means a later field exists. With 3 fields, indexes 0
                    // and 1 give 3 and 2 and advance, while index 2 gives 1 and finishes.
                    if ((mInputLength - mCurrentCount) > 1) {
                        KSCustInputActivity.this.nextInput();
                    } else {
                        oneInput();
                        returnBindingView();
                    }

                    refreshButton();
                    break;

                default:
                    break;
                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

    }

    private void initOnClickEvent() {
        if (mCommitButton != null) {
            mCommitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((mInputLength - mCurrentCount) > 1) {
                        nextInput();
                    } else {
                        oneInput();
                        returnBindingView();
                    }

                    refreshButton();
                }
            });
        }
    }

    private void nextInput() {

        // Saves the typed text into the current entity; the size check covers a list cut short by
        // a parse error.
        if (mCurrentCount < mContentList.size()) {
            mContentList.get(mCurrentCount).setContentText(mInputText.getText().toString());
        }

        // Advances at most to the last index, so on the last field the same field is reloaded.
        if (mCurrentCount + 1 < mInputLength) {
            mCurrentCount++;
        }

        refreshEditTextHint(mCurrentCount);

        mInputText.setText("");
    }

    private void oneInput() {
        // Stores the text of the final field before the list is returned; with an empty list there
        // is nothing to store.
        if (mContentList != null && mContentList.size() > 0) {
            mContentList.get(mCurrentCount).setContentText(mInputText.getText().toString());
        }
    }

    private void returnBindingView() {
        Intent intent = new Intent();
        // ArrayList is Serializable, so the list travels as a Serializable extra under "RESULT".
        intent.putExtra("RESULT", mContentList);

        this.setResult(RESULT_OK, intent);
        hideInputMethod(this, mInputText);

        UiInstance.getInstance().backToPreView(this);

    }

    private void refreshButton() {
        if (mCommitButton == null) {
            return;
        }

        if ((mInputLength - mCurrentCount) > 1) {
            mCommitButton
                    .setText(ResourceUtil.getStringId(this, "ks_commit_button_text_next"));

            // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract
            // editor in landscape.
            mInputText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        } else {
            mCommitButton.setText(ResourceUtil.getStringId(this,
                    "ks_commit_button_text_complete"));
            mInputText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
    }

    private void refreshEditTextHint(int pos) {

        String key = "";
        String hintText = "";
        String contentText = "";

        if (mInputText == null) {
            return;
        }

        // Positions outside either bound leave the box unchanged.
        if (pos < mInputLength && pos < mContentList.size()) {

            hintText = mContentList.get(pos).getHintText();
            contentText = mContentList.get(pos).getContentText();
            key = mContentList.get(pos).getKey();

            // Only the "phonenum" key gets the phone keypad; any other key uses plain text input.
            if ("phonenum".equals(key)) {
                mInputText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                mInputText.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            mInputText.setHint(hintText);
            mInputText.setText(contentText);

            mInputText.setSelection(mContentList.get(pos).getContentText().length());
        }
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case MSG_SHOW_SOFT_INPUT:

            showInputMethod(this, mInputText);
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back also ends the screen with RESULT_OK and the list as it stands. The text in the
            // box is not saved into the current entity, because oneInput is not called first.
            returnBindingView();
            return true;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
