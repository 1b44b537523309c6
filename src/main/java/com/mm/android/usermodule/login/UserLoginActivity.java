/*
 * Runs the login screen: it clears any login state, loads the saved account history into a list,
 * and sends the typed account and password to the account provider. The answer comes back on a
 * main-thread Handler. On success the account goes to the front of the history, the main page
 * opens and this screen closes. Register and forgot-password open the verification flow on the
 * e-mail channel, and the account that flow returns is filled in here.
 */
package com.mm.android.usermodule.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.register.UserVerificationActivity;

import java.util.ArrayList;

/**
 * The login screen: account, password and the accounts logged in before. A login that the cloud
 * accepts opens the main page; an empty field or a refused login shows its error.
 */
public class UserLoginActivity extends BaseFragmentActivity implements LoginHistoryAdapter.AccountDeleteListener {
    /**
     * Preference key under which the history list is stored and read back.
     */
    private static final String LOGIN_HISTORY = "LOGIN_HISTORY";

    private EditText accountInput;
    private EditText passwordInput;
    private TextView errorText;
    private ArrayList<LoginAccountInfo> history;
    private LoginHistoryAdapter historyAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_login);
        // No one is logged in here: the calls of registering or resetting a password are signed
        // with no account.
        UnifiedApi.getAccountProvider().clearLoginState();
        accountInput = findViewById(R.id.user_login_account);
        passwordInput = findViewById(R.id.user_login_password);
        errorText = findViewById(R.id.user_login_error);
        // The saved list, or a new empty one the first time; this list is what remember and
        // onDelete change and store again under LOGIN_HISTORY.
        history = (ArrayList<LoginAccountInfo>) PreferenceHelper.getInstance(this).get(LOGIN_HISTORY, new ArrayList<LoginAccountInfo>());
        historyAdapter = new LoginHistoryAdapter(history, this);
        historyAdapter.setListener(this);
        ListView historyList = findViewById(R.id.user_login_history);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a history row only fills the account field; the password is left for the
                // user to type.
                accountInput.setText(history.get(position).userName);
            }
        });
        findViewById(R.id.user_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.user_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 << 30 | 0 means register on the e-mail channel; 1 is the activity
                // request code.
                UserVerificationActivity.start(UserLoginActivity.this, RequestCodeHelper.getRequestCode(1 << 30, 0), 1);
            }
        });
        findViewById(R.id.user_login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 << 30 | 1, that is 1073741825, means reset the password of an e-mail account.
                UserVerificationActivity.start(UserLoginActivity.this, RequestCodeHelper.getRequestCode(1 << 30, 1), 1);
            }
        });
    }

    /** A new account or a new password: its account is filled in to log in with. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries the account changes the fields; requestCode is not
        // checked, so register and reset both end here.
        if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("USER_VERIFICATION_PARAMETER") != null) {
            accountInput.setText(((UniAccountUniversalInfo) data.getSerializableExtra("USER_VERIFICATION_PARAMETER")).getAccount());
            passwordInput.setText("");
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces in a password count.
        final String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            errorText.setText(R.string.user_login_account_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            errorText.setText(R.string.user_login_password_empty);
            return;
        }
        errorText.setText("");
        final View button = findViewById(R.id.user_login_button);
        // Stays disabled until the answer arrives, so a second tap cannot start a second login;
        // both branches of handleMessage enable it again.
        button.setEnabled(false);
        // The Handler is bound to the main looper, so the answer can touch the views whichever
        // thread sends it.
        UnifiedApi.getAccountProvider().loginAccount(account, password, 0, 0, false, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                button.setEnabled(true);
                // what 1 means success; any other message must carry a BusinessException in obj.
                if (msg.what == 1) {
                    remember(account);
                    UnifiedApi.getAppProvider().startMainPage(UserLoginActivity.this);
                    finish();
                } else {
                    int code = ((BusinessException) msg.obj).errorCode;
                    // Code 401 shows the wrong-password text; any other code, for example -1, is
                    // formatted into the general failure text.
                    errorText.setText(code == 401 ? getString(R.string.user_login_wrong_password) : getString(R.string.user_login_failed, code));
                }
            }
        });
    }

    /** Puts the account at the top of the history. */
    private void remember(String account) {
        // Walks backwards so that removing an entry does not shift the ones still to check, and
        // every copy of the account is removed. Example: [b, a, c] with a becomes [b, c], then [a,
        // b, c].
        for (int i = history.size() - 1; i >= 0; i--) {
            if (account.equals(history.get(i).userName)) {
                history.remove(i);
            }
        }
        history.add(0, new LoginAccountInfo(account));
        // Stored at once so the new order is there on the next start.
        PreferenceHelper.getInstance(this).put(LOGIN_HISTORY, history);
    }

    @Override
    public void onDelete(LoginAccountInfo account, int position) {
        // The row is removed by its position, the list is stored, and only then is the list view
        // told to redraw.
        history.remove(position);
        PreferenceHelper.getInstance(this).put(LOGIN_HISTORY, history);
        historyAdapter.notifyDataSetChanged();
    }
}
