package com.mm.android.easy4ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.easy4ip.me.myprofile.ModifyCountryActivity;
import com.mm.android.messagemodule.utils.MessageUnreadStore;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.eventbus.event.LoginOutEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CloudServer cloud;
    private ActivityController<MainActivity> main;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
    }

    @After
    public void stopCloud() {
        main.destroy();
        cloud.stop();
    }

    /** Logs the seeded account in on the login screen and opens the main page it starts. */
    private MainActivity logInToMain() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        LoginTest.logIn(login, "demo@example.com", "demo1234");
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        this.main = Robolectric.buildActivity(MainActivity.class, main).setup();
        return this.main.get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loginShowsTheTabsWithTheDevicesOfTheCloud() throws Exception {
        MainActivity main = logInToMain();
        ViewPager pages = main.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        View root = main.getWindow().getDecorView();
        for (int i = 0; i < 250 && !shows(root, "Front Door"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shows(root, "Front Door"));
        main.switchTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void logoutEventLeadsBackToLogin() throws Exception {
        MainActivity main = logInToMain();
        EventBus.getDefault().post(new LoginOutEvent(-2, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(UnifiedApi.getAccountProvider().isLoggedIn());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInStartGoesStraightToMain() throws Exception {
        logInToMain();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("splash2Main", false));
    }

    @Test
    public void missingCountryIsAskedForAndSavedToTheCloud() throws Exception {
        JSONObject user = cloud.state.find("users", "account", "demo@example.com");
        user.put("country", "");
        MainActivity main = logInToMain();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialog) {
                ((CommonDialog) fragment).getDialog().findViewById(R.id.dialog_positive).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        ModifyCountryActivity modify = Robolectric.buildActivity(ModifyCountryActivity.class, intent).setup().get();
        ((EditText) modify.findViewById(R.id.modify_country_code)).setText("de");
        modify.findViewById(R.id.modify_country_save).performClick();
        for (int i = 0; i < 250 && !modify.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("DE", user.getString("country"));
    }

    @Test
    public void newMessagesCountOnTheMessageTabButStateNoticesDoNot() throws Exception {
        logInToMain();
        EventBus.getDefault().post(new RenameSuccessEvent("event_message_on_offline", "{\"alarmType\":\"offline\",\"deviceId\":\"4K0A1B2PAZ00001\"}"));
        assertEquals(0, MessageUnreadStore.getUnreadCount());
        EventBus.getDefault().post(new RenameSuccessEvent("event_message_new_alarm_message", "{\"alarmType\":\"videoMotion\",\"deviceId\":\"4K0A1B2PAZ00001\"}"));
        assertEquals(1, MessageUnreadStore.getUnreadCount());
    }

    @Test
    public void tappedAlarmNotificationOpensItsVideo() throws Exception {
        MainActivity main = logInToMain();
        UniAlarmMessageInfo message = new UniAlarmMessageInfo();
        message.setDeviceId("4K0A1B2PAZ00001");
        message.setAlarmMessageType("videoMotion");
        main.sendBroadcast(new Intent("com.mm.android.easy4ip.NotificationClickReceiver").putExtra("isPush", true)
                .putExtra("message", message).putExtra("MESSAGE_NOTIFY_TIME", System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mm.android.playmodule.MediaPlayActivity", play.getComponent().getClassName());
        assertEquals("4K0A1B2PAZ00001", ((UniAlarmMessageInfo) play.getSerializableExtra("MESSAGE_INFO")).getDeviceId());
    }
}
