/*
 * Tests the main page after a real login through UserLoginActivity against a local CloudServer,
 * whose address is stored as entryServer before each test. logInToMain builds the MainActivity
 * that the login starts and keeps its controller, which the teardown destroys. The tests then act
 * through EventBus events, notification click broadcasts, web page calls and clicks, and check
 * started activities, unread counts, the device cache and the records in cloud.state. The test
 * object also registers itself with EventBus for a short time to collect CloudStorageEvent posts.
 */
package com.mm.android.easy4ip;

import static com.mm.android.usermodule.AccountTestSupport.waitUntil;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.devicemodule.devicemanager.p_sos.SOSAlarmActivity;
import com.mm.android.easy4ip.me.myprofile.ModifyCountryActivity;
import com.mm.android.easy4ip.me.settings.mycloud.MyCloudWebViewActivity;
import com.mm.android.easy4ip.me.settings.mycloud.MyCloudWebViewTest;
import com.mm.android.messagemodule.ui.mvp.view.NBIoTLinkageMessageActivity;
import com.mm.android.messagemodule.utils.MessageUnreadStore;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageEvent;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageUpdateEvent;
import com.mm.android.mobilecommon.eventbus.event.LoginOutEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.playmodule.SinglePlayActivity;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CAMERA = "4K0A1B2PAZ00001";
    private static final String GATEWAY = "6K0E5F6PAZ00003";
    private CloudServer cloud;
    private ActivityController<MainActivity> main;
    /**
     * Filled by onCloudStorage, and only while this test object is registered with EventBus.
     */
    private final List<CloudStorageEvent> storageEvents = new ArrayList<>();

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        // Stored before any page is built, so the login in each test reaches this test's server.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
    }

    @After
    public void stopCloud() {
        // Every test here calls logInToMain, which sets main, so the controller exists at
        // teardown.
        main.destroy();
        cloud.stop();
    }

    /** Logs the seeded account in on the login screen and opens the main page it starts. */
    private MainActivity logInToMain() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        LoginTest.logIn(login, "demo@example.com", "demo1234");
        // The login is expected to start the main page as its next activity.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Keeps the controller and not just the activity, so that the teardown can destroy it.
        this.main = Robolectric.buildActivity(MainActivity.class, main).setup();
        return this.main.get();
    }

    /**
     * Searches the view tree depth first for a TextView with exactly this text. A match returns
     * whether it is shown, and a hidden match returns false for that branch only, so later
     * siblings are still searched.
     */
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
        // The pager holds three tabs.
        assertEquals(3, pages.getAdapter().getCount());
        View root = main.getWindow().getDecorView();
        // Polls up to 250 times, idling the main looper and sleeping 20 ms each time, about 5
        // seconds in all, until the device name loaded from the cloud is shown.
        for (int i = 0; i < 250 && !shows(root, "Front Door"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shows(root, "Front Door"));
        // switchTab(2) selects the third tab, and idling lets the pager settle before the check.
        main.switchTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void logoutEventLeadsBackToLogin() throws Exception {
        MainActivity main = logInToMain();
        // Posting a LoginOutEvent is expected to finish the page, log the account out and start
        // the login page.
        EventBus.getDefault().post(new LoginOutEvent(-2, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(UnifiedApi.getAccountProvider().isLoggedIn());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInStartGoesStraightToMain() throws Exception {
        logInToMain();
        // The account is already logged in, so the splash page is expected to go straight to main
        // with splash2Main set to true.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("splash2Main", false));
    }

    @Test
    public void missingCountryIsAskedForAndSavedToTheCloud() throws Exception {
        JSONObject user = cloud.state.find("users", "account", "demo@example.com");
        // An empty country is expected to make the main page ask for one in a CommonDialog after
        // login.
        user.put("country", "");
        MainActivity main = logInToMain();
        // Confirms each CommonDialog shown; the confirm is expected to start
        // ModifyCountryActivity.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialog) {
                ((CommonDialog) fragment).getDialog().findViewById(R.id.dialog_positive).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        ModifyCountryActivity modify = Robolectric.buildActivity(ModifyCountryActivity.class, intent).setup().get();
        ((EditText) modify.findViewById(R.id.modify_country_code)).setText("de");
        // Lower case de was entered, and the cloud record is expected to hold DE.
        modify.findViewById(R.id.modify_country_save).performClick();
        // Same polling as above, about 5 seconds, until the save finishes the page.
        for (int i = 0; i < 250 && !modify.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // user is the live record from cloud.state, so it shows what the page sent.
        assertEquals("DE", user.getString("country"));
    }

    @Test
    public void newMessagesCountOnTheMessageTabButStateNoticesDoNot() throws Exception {
        logInToMain();
        // An offline notice leaves the unread count at 0, while the new alarm message raises it to
        // 1.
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
        // Idling delivers the notification click broadcast; the play page for the alarm's device
        // is expected as the next started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mm.android.playmodule.MediaPlayActivity", play.getComponent().getClassName());
        assertEquals("4K0A1B2PAZ00001", ((UniAlarmMessageInfo) play.getSerializableExtra("MESSAGE_INFO")).getDeviceId());
    }

    @Subscribe
    public void onCloudStorage(CloudStorageEvent event) {
        storageEvents.add(event);
    }

    @Test
    public void aPaidChannelsStorageStatusChangesOnTheMainPage() throws Exception {
        logInToMain();
        // Waits until the device cache, filled after login, holds channel 0 of the camera.
        waitUntil(() -> UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0") != null);
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0");
        // Opens the cloud plan web page through ARouter with the plan URL and builds the activity
        // that it started.
        ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity").withString("url", UnifiedApi.getUrlProvider().getPlanUrl()).navigation();
        Intent cloudPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyCloudWebViewActivity page = Robolectric.buildActivity(MyCloudWebViewActivity.class, cloudPage).setup().get();
        // Calls the page's noticeNative bridge with a paySuccess action for channel 0; the cached
        // channel is expected to switch to using at once.
        MyCloudWebViewTest.callFromPage(MyCloudWebViewTest.webView(page), "noticeNative",
                "{\"action\":\"paySuccess\",\"param\":{\"deviceId\":\"" + CAMERA + "\",\"channelId\":\"0\"}}");
        assertEquals("using", channel.getStorageStrategyStatus());

        // the plans asked for again come from the cloud, where the test's purchase stands
        cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0).put("storageStrategyStatus", "using");
        // Registers only around this post so that no other step's events are collected, and the
        // finally unregisters even when the wait fails.
        EventBus.getDefault().register(this);
        try {
            // Asks for the plans of this one channel by its uuid; the answer is expected as a
            // CloudStorageEvent.
            EventBus.getDefault().post(new CloudStorageUpdateEvent(Collections.singletonList(channel.getUuid())));
            waitUntil(() -> !storageEvents.isEmpty());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The first item of the first event carries the status read from the cloud.
        assertEquals("using", ((ChargeServiceDetailInfo) storageEvents.get(0).getList().get(0)).getStrategyStatus());
    }

    /** The call and SOS pages are opened, and the third, newer push closes them. */
    @Test
    public void tappedCallSosAndNbIotAlarmsOpenTheirPages() throws Exception {
        // Changed before login, so the device that login loads carries this model.
        cloud.state.find("devices", "deviceId", GATEWAY).put("deviceModel", "WD1-100");
        MainActivity main = logInToMain();
        waitUntil(() -> UnifiedApi.getDeviceCacheManager().getDevice(GATEWAY) != null);
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        // Each row holds the device id, the alarm type, the boolean extra the broadcast sets and
        // the page expected to start; the smartPIR push sets an extra with an empty name, so its
        // page is not built.
        String[][] pushes = {{CAMERA, "talkCall", "talkCallId", SinglePlayActivity.class.getName()},
                {GATEWAY, "sosAlarm", "sosAlarm", SOSAlarmActivity.class.getName()},
                {GATEWAY, "smartPIR", "", NBIoTLinkageMessageActivity.class.getName()}};
        for (String[] push : pushes) {
            UniAlarmMessageInfo message = new UniAlarmMessageInfo();
            message.setDeviceId(push[0]);
            message.setChildId("0");
            message.setAlarmMessageType(push[1]);
            message.setTime(System.currentTimeMillis());
            main.sendBroadcast(new Intent("com.mm.android.easy4ip.NotificationClickReceiver").putExtra("isPush", true).putExtra(push[2], true)
                    .putExtra("message", message).putExtra("MESSAGE_NOTIFY_TIME", System.currentTimeMillis()));
            shadowOf(Looper.getMainLooper()).idle();
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(push[3], page.getComponent().getClassName());
            // Only the call and SOS pages are built and kept, and each must still be open right
            // after it starts.
            if (!push[2].isEmpty()) {
                opened.add(Robolectric.buildActivity(Class.forName(push[3]).asSubclass(Activity.class), page).setup());
                assertFalse(opened.get(opened.size() - 1).get().isFinishing());
            }
        }
        // After the last push, both kept pages are expected to have finished; each is then
        // destroyed.
        for (ActivityController<? extends Activity> page : opened) {
            assertTrue(page.get().isFinishing());
            page.destroy();
        }
        // No call is left marked as playing once the call page has closed.
        assertFalse(LCConfiguration.isCallPlaying);
    }
}
