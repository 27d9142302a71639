/*
 * Fills list rows from saved account histories, each with the account name and a delete button. A
 * delete removes the account through AccountDao, removes the entry from the list, refreshes the
 * rows, then tells the optional OnDeleteListener. The constructor keeps the caller's list
 * reference, so removals also change the caller's list.
 */
package com.q1.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.database.dao.AccountDao;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.List;

public class AccountHistoryAdapter extends BaseAdapter {
    private List<AccountHistory> history;
    private OnDeleteListener deleteListener;

    public AccountHistoryAdapter(List<AccountHistory> history) {
        this.history = history;
    }


    public AccountHistory getHistory(int index) {
        // With no list this returns null; an out-of-range index throws from List.get.
        return history == null ? null : history.get(index);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public int getCount() {
        return history == null ? 0 : history.size();
    }

    @Override
    public Object getItem(int i) {
        return getHistory(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids move down after a row is deleted.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflates with the SDK's current activity rather than the parent's context, and finds
            // the layout and ids by name through ResourceUtil.
            view = LayoutInflater.from(Q1SdkManager.getInstance().getActivity()).inflate(ResourceUtil.getLayout("q1_item_account"), viewGroup, false);
            holder.label = (TextView) view.findViewById(ResourceUtil.getId("q1_account_label"));
            holder.deleteButton = view.findViewById(ResourceUtil.getId("q1_account_delete"));
            // A recycled row reuses its holder and skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AccountHistory item = getHistory(i);
        if (item != null) {
            holder.label.setText(item.getAccount());
            // The listener is set again on each bind, so a recycled row deletes its current item;
            // i is the position at bind time, and notifyDataSetChanged rebinds rows with fresh
            // positions after each removal.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountDao.getInstance().deleteAccount(item.getAccount());
                    history.remove(i);
                    notifyDataSetChanged();
                    if (deleteListener != null) {
                        deleteListener.onDelete(item);
                    }
                }
            });
        }
        return view;
    }

    static class ViewHolder {
        TextView label;
        View deleteButton;
    }

    public interface OnDeleteListener {
        void onDelete(AccountHistory history);
    }
}
