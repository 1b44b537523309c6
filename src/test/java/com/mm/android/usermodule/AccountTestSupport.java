package com.mm.android.usermodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.account.AccountSafetyActivity;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/** Steps the account screens' tests share: the cloud, waiting, the page on top, typing, codes. */
public final class AccountTestSupport {

    public static CloudServer startCloud() throws Exception {
        CloudServer cloud = CloudServer.start();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
        return cloud;
    }

    /** Logs the seeded account in on the login screen (with password). */
    public static void logIn(String password) throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        LoginTest.logIn(login, "demo@example.com", password);
    }

    /** Runs the main looper until done holds (cloud answers arrive on it), at most 10 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the page on top (the last fragment added that is not hidden). */
    public static View top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden() && fragments.get(i).getView() != null && !(fragments.get(i) instanceof LCAlertDialog)) {
                return fragments.get(i).getView();
            }
        }
        return null;
    }

    /** Waits for a new page on top of page and returns it. */
    public static View next(FragmentActivity activity, View page) throws InterruptedException {
        waitUntil(() -> top(activity) != page);
        return top(activity);
    }

    public static void type(View page, int id, String text) {
        View field = page.findViewById(id);
        if (!(field instanceof EditText)) {
            field = ((ViewGroup) field).getChildAt(0);
        }
        ((EditText) field).setText(text);
    }

    /** Taps a view (the screens ignore a second tap within half a second: the last is forgotten). */
    public static void click(View page, int id) {
        ClickUtils.release(null);
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits for an alert dialog on activity and taps its right button. */
    public static void confirmDialog(FragmentActivity activity) throws InterruptedException {
        Fragment[] dialog = new Fragment[1];
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LCAlertDialog && fragment.getView() != null) {
                    dialog[0] = fragment;
                }
            }
            return dialog[0] != null;
        });
        dialog[0].getView().findViewById(R.id.tv_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens account safety the way the Me tab and the main page do (its route). */
    public static AccountSafetyActivity openAccountSafety() throws InterruptedException {
        UnifiedApi.getAccountProvider().openAccountSafety(false);
        return started(AccountSafetyActivity.class);
    }

    /** Taps a row of account safety. */
    public static void tapRow(AccountSafetyActivity safety, int id) {
        click(safety.getWindow().getDecorView(), id);
    }

    /** The last code the cloud sent to account (what its text message or e-mail says). */
    public static String code(CloudServer cloud, String account) throws org.json.JSONException {
        JSONArray codes = cloud.state.list("validCodes");
        String code = null;
        for (int i = 0; i < codes.length(); i++) {
            JSONObject entry = codes.getJSONObject(i);
            if (account.equals(entry.getString("account"))) {
                code = entry.getString("code");
            }
        }
        return code;
    }

    /** Waits until a screen starts an activity of type (for a result or not) and builds it. */
    public static <T extends Activity> T started(Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && type.getName().equals(intent[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }
}
