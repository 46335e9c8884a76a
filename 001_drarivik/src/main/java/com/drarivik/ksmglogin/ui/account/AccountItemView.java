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
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the account switch list, shown either as an account or as an add row. Only the
 * three-argument constructor inflates the layout and sets listeners; the other two leave every
 * view field null.
 */
public class AccountItemView extends RelativeLayout {
    private Context mContext;
    private Account maccount;
    private View containerView;
    public TextView account_passport_TextView, account_time_TextView;
    public ImageView account_del_Icon;
    public LinearLayout account_del_Icon_layout;
    private LinearLayout account_layout, addLayout;
    private Button addButton;
    private RelativeLayout account_item_layout;
    /**
     * Formats in the device's default time zone and locale. One instance per view, so it is never
     * shared between rows.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SwitchActivity.DelIconSelectedListener mlistener;
    private SwitchAccountAdapter.SwitchItemClickListener mswitchlistener;

    public AccountItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountItemView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public AccountItemView(Context context, SwitchActivity.DelIconSelectedListener listener,
            SwitchAccountAdapter.SwitchItemClickListener switchlistener) {
        super(context);
        mContext = context;
        mlistener = listener;
        mswitchlistener = switchlistener;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // containerView is this.
        containerView = inflater.inflate(
                ResourceUtil.getLayoutId(mContext, "ks_account_item_view"), this);
        account_item_layout = (RelativeLayout) findViewById(ResourceUtil.getId(mContext,
                "account_item_layout"));
        account_layout = (LinearLayout) containerView.findViewById(ResourceUtil.getId(mContext,
                "accountlayout"));
        account_passport_TextView = (TextView) containerView.findViewById(ResourceUtil.getId(
                mContext, "account_passport_tv"));
        account_time_TextView = (TextView) containerView.findViewById(ResourceUtil.getId(mContext,
                "account_time_tv"));
        account_del_Icon = (ImageView) containerView.findViewById(ResourceUtil.getId(mContext,
                "del_imageview"));
        account_del_Icon_layout = (LinearLayout) containerView.findViewById(ResourceUtil.getId(
                mContext, "del_imageview_layout"));
        addLayout = (LinearLayout) containerView.findViewById(ResourceUtil.getId(mContext,
                "add_layout"));
        addButton = (Button) containerView
                .findViewById(ResourceUtil.getId(mContext, "ks_btn_addtxt"));

        // Deletion takes two taps. The first marks the account, swaps the icon and tells
        // mlistener; the second deletes it. bulidView must have set maccount first.
        account_del_Icon_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View paramView) {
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
            public void onClick(View paramView) {
                if (!DelviewSelected()) {
                    showDellayout();
                    maccount.setSelectDel(true);
                    mlistener.OnSelected(maccount);
                } else {
                    delaccount();
                }
            }
        });
        addLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mContext must be an Activity, or the cast throws. The hosting activity is
                // finished after the hand-off to UiInstance.
                UiInstance.getInstance().activeView(2, null, null,
                        (Activity) mContext);
                Activity activity = ((Activity) mContext);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UiInstance.getInstance().activeView(2, null, null,
                        (Activity) mContext);
                Activity activity = ((Activity) mContext);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Removes the entry by passport and package name, then asks the adapter to refresh; this view
     * itself is not changed here.
     */
    private void delaccount() {
        AccountFileLocalManager.getInstance().DelAccountToFile(maccount.getPassport(),
                maccount.getPackagename());
        mswitchlistener.delnotifidataSetChange();
    }

    private boolean DelviewSelected() {
        if (maccount.isSelectDel())
            return true;
        return false;
    }

    private void showDellayout() {
        account_del_Icon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                "ks_accountitem_delicon_selector"));
    }

    private void hideDelLayout() {
        account_del_Icon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                "ks_delicon_account_selector"));
    }

    public View getContainerView() {
        return containerView;
    }

    /**
     * A null account clears maccount and leaves every view as it was.
     */
    public void bulidView(Account account) {
        maccount = account;
        if (maccount != null) {
            String Passport = maccount.getPassport();
            long time = maccount.getTime();
            String data = getData(time);
            // The row whose passport equals Constant.PASSPORT gets the selected background and
            // white text; all others get the normal style.
            if (Constant.PASSPORT.equals(Passport)) {
                showLoginView();
            } else {
                showNormalView();
            }
            // An add row hides the account fields without resetting their text.
            if (account.isIsaddbutton()) {
                account_layout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            } else {
                account_layout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                // The icon is set from this account's flag on every bind, so it never carries over
                // from an account this view showed earlier.
                if (maccount.isSelectDel()) {
                    account_del_Icon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                            "ks_accountitem_delicon_selector"));
                } else {
                    account_del_Icon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                            "ks_delicon_account_selector"));
                }
                account_passport_TextView.setText(Passport);
                account_time_TextView.setText(data);
            }
        }

    }

    private void showNormalView() {
        account_item_layout.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                "ks_accountitem_normal_selector"));
        account_passport_TextView.setTextColor(mContext.getResources().getColor(
                ResourceUtil.getColorId(mContext, "ks_entry_txt")));
        account_time_TextView.setTextColor(mContext.getResources().getColor(
                ResourceUtil.getColorId(mContext, "ks_account_time_txt")));
    }

    private void showLoginView() {
        account_item_layout.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                "ks_accountitem_selected_selector"));
        account_passport_TextView.setTextColor(mContext.getResources().getColor(
                ResourceUtil.getColorId(mContext, "ks_white")));
        account_time_TextView.setTextColor(mContext.getResources().getColor(
                ResourceUtil.getColorId(mContext, "ks_account_time_txt")));
    }

    /**
     * time is in milliseconds since the epoch, as new Date(long) expects.
     */
    private String getData(long time) {
        return dateformat.format(new Date(time));
    }

}
