/*
 * Adapter for the list of remembered login accounts. Each row shows the account's user name, and a
 * tap on the row's delete icon is forwarded, with the account and its position, to a listener the
 * owner registers.
 */
package com.mm.android.usermodule.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.usermodule.R;

import java.util.List;

/**
 * 类描述：登录账号记录显示adapter
 */
public class LoginHistoryAdapter extends CommonAdapter<LoginAccountInfo> {

    /**
     * Optional. While it is unset, taps on the delete icon do nothing.
     */
    private AccountDeleteListener listener;

    public LoginHistoryAdapter(List<LoginAccountInfo> data, Context context) {
        super(R.layout.user_moudle_history_account_item, data, context);
    }

    @Override
    public void bindView(final ViewHolder holder, final LoginAccountInfo account, final int position, ViewGroup parent) {
        TextView textView = (TextView) holder.findView(R.id.tv_account);
        ImageView imageView = (ImageView) holder.findView(R.id.iv_delete);
        textView.setText(account.userName);
        // A new click handler is set on every bind and replaces any earlier one on the same view,
        // so it reports the account and position passed to this bind.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDelete(account, position);
                }
            }
        });
    }

    public void setListener(AccountDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound item together with the position given at bind time.
     */
    public interface AccountDeleteListener {
        public void onDelete(LoginAccountInfo account, int position);
    }
}
