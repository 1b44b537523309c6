/*
 * Opens the login screen for the login module, passing any given bundle on as the screen's extras;
 * a null bundle starts it with none.
 */
package com.mm.android.usermodule.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.unifiedapimodule.login.LoginModule;

public class LoginProvider implements LoginModule {
    @Override
    public void goToLogin(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
