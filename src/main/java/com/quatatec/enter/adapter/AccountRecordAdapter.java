/*
 * Lists saved login accounts, colours the row whose name equals currentUserName, and gives each
 * row a delete button that removes the account from LoginUserDbProvider. When the deleted account
 * is the one UserPrefs reports as logged in, its saved name, password, session id and uuid
 * preference keys are cleared first. The adapter never removes the row from items itself; it only
 * fires AccountDeleteCallBack afterwards, so reloading the list is left to whoever registered the
 * callback.
 */
package com.quatatec.enter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.SpUtils;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.base.BaseListAdapter;
import com.quatatec.enter.base.ViewHolder;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

public class AccountRecordAdapter extends BaseListAdapter<LoginUserBean> {
    private AccountDeleteCallBack deleteCallback;

    public interface AccountDeleteCallBack {
        void callback();
    }

    /**
     * A null argument is ignored, so a previously registered callback stays in place.
     */
    public void setDeleteCallback(AccountDeleteCallBack callback) {
        if (callback != null) {
            this.deleteCallback = callback;
        }
    }

    private String currentUserName;

    /**
     * Null or empty names are ignored and the old highlight stays; a non-empty name redraws every
     * row so the highlight moves to the matching account.
     */
    public void setCurrentUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            currentUserName = userName;
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId(Context context) {
        return ResUtil.getLayoutId(context, "adapter_account_record");
    }

    @Override
    protected void bindView(ViewHolder holder, int position, Context context) {
        View view = holder.getItemView();
        final LoginUserBean user = items.get(position);
        TextView accountTv = ResUtil.findView(context, view, "account_tv");
        accountTv.setText(user.userName);
        ImageView deleteIv = ResUtil.findView(context, view, "delete_iv");

        // Both colours are set on every bind because rows are recycled and would otherwise keep
        // the previous account's colour.
        if (TextUtils.equals(user.userName, currentUserName)) {
            accountTv.setTextColor(Color.parseColor("#ffa800"));
        } else {
            accountTv.setTextColor(Color.parseColor("#252222"));
        }

        deleteIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                String loginUserName = UserPrefs.getUserName(context);
                // Deleting the logged-in account also clears its saved login data
                if (TextUtils.equals(user.userName, loginUserName)) {
                    SpUtils.remove(context, "sp_key_user_name");
                    SpUtils.remove(context, "sp_key_user_pwd");
                    SpUtils.remove(context, "sp_key_session_id");
                    SpUtils.remove(context, "sp_key_uuid");
                }
                // The database row is deleted whether or not it was the logged-in account; the
                // callback runs only after that, so its owner reads the updated store.
                LoginUserDbProvider.getInstance().delete(user.userName);
                if (deleteCallback != null) {
                    deleteCallback.callback();
                }
            }
        });
    }
}
