/*
 * List adapter for switching accounts: each row is an AccountItemView bound to one Account, and
 * taps on a row go to SwitchItemClickListener. The delete-icon listener shared by all rows clears
 * the delete mark on every other account before refreshing.
 */
package com.drarivik.ksmglogin.ui.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.drarivik.ksmglogin.logic.bean.Account;

import java.util.ArrayList;

/**
 * 切换帐号列表的适配器，每行是一个AccountItemView；同一时间只有一行处于待删除状态
 */
public class SwitchAccountAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public interface SwitchItemClickListener {
        public void OnItemClick(Account account);

        public void delnotifidataSetChange();
    }

    private Context mContext;
    private SwitchItemClickListener mswitchlistener;
    private ArrayList<Account> mAccountList = new ArrayList<Account>();

    public SwitchAccountAdapter(Context context, SwitchItemClickListener switchlistener) {
        mContext = context;
        mswitchlistener = switchlistener;
    }

    public void notifyDataSetChanged(ArrayList<Account> accountList) {
        // A null list becomes empty so getCount never fails. The given list is kept, not copied,
        // so later changes to it show after the next refresh.
        mAccountList = accountList == null ? new ArrayList<Account>() : accountList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it changes when the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountItemView itemView;
        // Only a recycled AccountItemView is reused, and anything else gets a new row wired to the
        // same two listeners.
        if (convertView instanceof AccountItemView) {
            itemView = (AccountItemView) convertView;
        } else {
            itemView = new AccountItemView(mContext, mDelIconSelectedListener, mswitchlistener);
        }
        itemView.bulidView(mAccountList.get(position));
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mswitchlistener.OnItemClick(mAccountList.get(position));
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * getView first passes it to a row.
     */
    private SwitchActivity.DelIconSelectedListener mDelIconSelectedListener = new SwitchActivity.DelIconSelectedListener() {
        @Override
        public void OnSelected(Account account) {
            for (Account other : mAccountList) {
                // The comparison is by identity, so the selected account itself keeps its delete
                // mark.
                if (other != account) {
                    other.setSelectDel(false);
                }
            }
            notifyDataSetChanged();
        }
    };
}
