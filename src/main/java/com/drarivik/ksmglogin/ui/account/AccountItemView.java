/*
 * Builds one row of the switch-account list. The three-argument constructor inflates the row
 * layout, and bulidView then binds an Account to it. Deleting takes two taps on the delete icon:
 * the first sets the account's selectDel flag, swaps the icon and notifies
 * DelIconSelectedListener. The second removes the account from the local account file and asks
 * SwitchItemClickListener to refresh. An Account flagged as the add button shows an add layout
 * instead; clicking it opens the login view and finishes the hosting Activity, so the context must
 * be an Activity.
 */
package com.drarivik.ksmglogin.ui.account;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.ViewID;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountItemView extends RelativeLayout {
    private Context mContext;
    private Account maccount;
    public Button account_del_Button;
    public ImageView account_del_Icon;
    public LinearLayout account_del_Icon_layout;
    private View containerView;
    private LinearLayout account_layout;
    private RelativeLayout account_item_layout;
    private LinearLayout addLayout;
    private Button addButton;
    public TextView account_passport_TextView;
    public TextView account_time_TextView;
    /**
     * Instance field, so each row has its own formatter; SimpleDateFormat is not thread-safe. The
     * pattern gives year-month-day hour:minute:second.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SwitchActivity.DelIconSelectedListener mlistener;
    private SwitchAccountAdapter.SwitchItemClickListener mswitchlistener;

    /**
     * Does not call initView, so child views, context and listeners stay unset; only the
     * three-argument constructor builds a usable row.
     */
    public AccountItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Context and listeners are stored before initView because the click handlers created there
     * read them.
     */
    public AccountItemView(Context context,
                           SwitchActivity.DelIconSelectedListener listener,
                           SwitchAccountAdapter.SwitchItemClickListener switchlistener) {
        super(context);
        mContext = context;
        mlistener = listener;
        mswitchlistener = switchlistener;
        initView();
    }

    public void initView() {
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this RelativeLayout
        // and returns this, so containerView is the row itself.
        containerView = inflater.inflate(
                ResourceUtil.getLayoutId(mContext, "ks_account_item_view"),
                this);
        // Resource ids are looked up by name at run time through ResourceUtil; a missing name
        // would leave the matching view unresolved.
        account_item_layout = (RelativeLayout) findViewById(ResourceUtil.getId(mContext, "account_item_layout"));
        account_layout = (LinearLayout) containerView
                .findViewById(ResourceUtil.getId(mContext, "accountlayout"));
        account_passport_TextView = (TextView) containerView
                .findViewById(ResourceUtil.getId(mContext,
                        "account_passport_tv"));
        account_time_TextView = (TextView) containerView
                .findViewById(ResourceUtil.getId(mContext, "account_time_tv"));
        account_del_Icon = (ImageView) containerView
                .findViewById(ResourceUtil.getId(mContext,
                        "del_imageview"));
        account_del_Icon_layout = (LinearLayout) containerView
                .findViewById(ResourceUtil.getId(mContext,
                        "del_imageview_layout"));
        addLayout = (LinearLayout) containerView.findViewById(ResourceUtil
                .getId(mContext, "add_layout"));
        addButton = (Button) containerView.findViewById(ResourceUtil.getId(
                mContext, "ks_btn_addtxt"));
        // The icon layout and the icon share the same two-tap logic, so a tap on either behaves
        // the same. maccount must already be set by bulidView.
        account_del_Icon_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap: mark the account for deletion, show the selected icon, and tell the
                // list which account is selected. Second tap on an already marked account deletes
                // it.
                if (!DelviewSelected()) {
                    maccount.setSelectDel(true);
                    showDellayout();
                    mlistener.OnSelected(maccount);
                } else {
                    delaccount();
                }
            }
        });
        account_del_Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DelviewSelected()) {
                    showDellayout();
                    maccount.setSelectDel(true);
                    mlistener.OnSelected(maccount);
                } else {
                    delaccount();
                }
            }
        });
        // Both add controls open the login view with this Activity, then finish the Activity
        // unless it is already finishing. The cast fails with ClassCastException if the context is
        // not an Activity.
        addLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UiInstance.getInstance().activeView(ViewID.ViewID_Login, null,
                        null, (Activity) mContext);
                Activity act = (Activity) mContext;
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UiInstance.getInstance().activeView(ViewID.ViewID_Login, null,
                        null, (Activity) mContext);
                Activity act = (Activity) mContext;
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
        });
    }

    /**
     * Deletes the entry matching both passport and package name from the local account file, and
     * only then tells the adapter's listener to refresh.
     */
    private void delaccount() {
        AccountFileLocalManager.getInstance().DelAccountToFile(
                maccount.getPassport(),
                maccount.getPackagename());
        mswitchlistener.delnotifidataSetChange();
    }

    /**
     * Reads the selectDel flag kept on the Account itself, so the marked state follows the data
     * and not the view.
     */
    private boolean DelviewSelected() {

        if (maccount.isSelectDel()) {
            return true;
        }

        return false;
    }

    /**
     * Swaps in the selected delete-icon drawable; it changes only the image, not the flag.
     */
    private void showDellayout() {
        account_del_Icon
                .setImageResource(ResourceUtil.getDrawableId(getContext(),
                        "ks_accountitem_delicon_selector"));
    }

    /**
     * Restores the normal delete-icon drawable; it does not clear the account's selectDel flag.
     */
    private void hideDelLayout() {
        account_del_Icon
                .setImageResource(ResourceUtil.getDrawableId(getContext(),
                        "ks_delicon_account_selector"));
    }

    public View getContainerView() {
        return containerView;
    }

    /**
     * A null account returns without touching the views, so earlier content stays. The passport
     * picks the colour scheme, and the add-button flag picks which layout shows. For normal rows
     * the icon, passport and time are set on every bind, so nothing is left over from a previously
     * bound account.
     */
    public void bulidView(final Account account) {
        maccount = account;
        if (maccount != null) {
            String passport = maccount.getPassport();
            long time = maccount.getTime();
            // Formatted even for add-button rows, where it is never shown.
            String date = getData(time);
            // Equals is called on the constant, so a null passport falls through to the normal
            // styling.
            if (Constant.PASSPORT.equals(passport)) {
                showLoginView();
            } else {
                showNormalView();
            }
            // Add-button rows hide the account layout and show the add layout; their text and icon
            // are not set.
            if (account.isIsaddbutton()) {
                account_layout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            } else {
                account_layout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                if (maccount.isSelectDel()) {
                    account_del_Icon
                            .setImageResource(ResourceUtil.getDrawableId(getContext(),
                                    "ks_accountitem_delicon_selector"));
                } else {
                    account_del_Icon
                            .setImageResource(ResourceUtil.getDrawableId(getContext(),
                                    "ks_delicon_account_selector"));
                }
                account_passport_TextView.setText(passport);
                account_time_TextView.setText(date);
            }

        }

    }

    /**
     * Normal row: normal background selector, entry-coloured passport text, and the standard time
     * colour.
     */
    private void showNormalView() {
        account_item_layout.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "ks_accountitem_normal_selector"));
        account_passport_TextView.setTextColor(mContext.getResources()
                .getColor(ResourceUtil.getColorId(mContext, "ks_entry_txt")));
        account_time_TextView.setTextColor(mContext
                .getResources().getColor(
                        ResourceUtil.getColorId(mContext, "ks_account_time_txt")));
    }

    /**
     * Row for the passport equal to Constant.PASSPORT: selected background and white passport
     * text; the time colour matches normal rows.
     */
    private void showLoginView() {
        account_item_layout.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "ks_accountitem_selected_selector"));
        account_passport_TextView.setTextColor(mContext.getResources()
                .getColor(ResourceUtil.getColorId(mContext, "ks_white")));
        account_time_TextView.setTextColor(mContext.getResources().getColor(
                ResourceUtil.getColorId(mContext, "ks_account_time_txt")));
    }

    /**
     * time is epoch milliseconds; the text uses the device's default time zone.
     */
    private String getData(long time) {
        return dateformat.format(new Date(time));
    }

}
