/*
 * Drives the device home page inside a bare FragmentActivity against a local CloudServer, signed
 * in as the demo user, and checks that taps on its tabs, rows and buttons start the expected pages
 * or change the server's JSON state. startCloud gives each test its own server and marks both
 * settings guides as seen; stop destroys the host before stopping the server. showHome attaches
 * the fragment and waits for the shown group page's list to fill. in, shows and list then find
 * rows by their visible text, and laidOut forces a layout first so those rows exist as children.
 */
package com.mm.android.devicehomemodule.p_home;

import static com.mm.android.devicehomemodule.p_group.GroupPagesTest.row;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.devicehomemodule.views.DeviceSmallItem;
import com.mm.android.devicehomemodule.views.PullToRefreshRecyclerView2;
import com.mm.android.easy4ip.me.settings.DeviceDisplayActivity;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.CloudServer;

/**
 * Instrumenting the GIF library's package is what lets Robolectric put ShadowGifViewUtils in place
 * of its static method; naming the shadow alone does not reach a class outside the Android SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "pl.droidsonroids.gif", shadows = ShadowGifViewUtils.class)
public class DeviceHomeFragmentTest {
    /**
     * Device id behind the Front Door row: the detail intent must carry it, and the play intent's
     * channel UUID must contain it.
     */
    private static final String CAMERA = "4K0A1B2PAZ00001";
    private CloudServer cloud;
    /**
     * Null until a test builds the host, so stop checks it before destroying.
     */
    private ActivityController<FragmentActivity> host;
    private DeviceHomeFragment home;

    @Before
    public void startCloud() throws Exception {
        // The REST client is pointed at the new server before any page is built, so every request
        // the page makes goes to it.
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        // With the guides marked seen, showing the page starts no guide activity, so nextStarted
        // returns the launch a tap produced; the display-guide test turns this off again.
        guidesSeen(true);
        ClickUtils.release(null);
    }

    @After
    public void stop() {
        if (host != null) {
            host.destroy();
        }
        cloud.stop();
    }

    private static PreferenceHelper preferences() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Keys carry the signed-in user's id and store the opposite of seen: for user 7 and seen true,
     * both flags ending in _7 are written false, and the guide is not shown.
     */
    private static void guidesSeen(boolean seen) {
        long user = UnifiedApi.getAccountProvider().getUserId();
        preferences().putBoolean("SP_KEY_IS_SHOW_DEVICE_DISPLAY_SETTINGS_GUILD_" + user, !seen);
        preferences().putBoolean("SP_KEY_IS_SHOW_GROUP_SETTINGS_GUILD_" + user, !seen);
    }

    /**
     * Commits a new DeviceHomeFragment into the visible activity and blocks until the resumed
     * group page's list has an adapter with more than three items. Tests therefore see rows from
     * the server, not an empty list. Returns that list.
     */
    private RecyclerView showHome() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
        home = new DeviceHomeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Each part of the check guards against null, because the group pages and their adapters
        // may not exist yet when polling starts.
        waitFor(() -> list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() > 3);
        return list();
    }

    /** The shown group page's device list. */
    private RecyclerView list() {
        // Returns the first child page that has a view and is resumed, taken as the tab on screen;
        // returns null while none qualifies, which the waits treat as not ready.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && page.isResumed()) {
                return ((PullToRefreshRecyclerView2) page.getView().findViewById(R.id.device_list)).getRefreshableView();
            }
        }
        return null;
    }

    /**
     * Measuring and laying out at a fixed 480 by 4000 pixels makes the RecyclerView attach views
     * for the rows that fit, since getChildCount counts only attached views. The tall height lets
     * more rows attach than a phone screen would. Returns its argument so calls can chain.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The view of id in the row of list that shows text. */
    private static View in(RecyclerView list, String text, int id) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found != null && shows(list.getChildAt(i), text)) {
                return found;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first: a visible TextView answers by exact match and its own children are not
     * searched, any other ViewGroup recurses into its children, and any other view gives false.
     * Only the TextView's own visibility is checked, so a label under a hidden parent still
     * counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops the next intent recorded on the application's shadow, so two calls in a row return two
     * different launches.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aGroupTabShowsTheDevicesOfThatGroup() throws Exception {
        RecyclerView all = showHome();
        assertTrue(shows(laidOut(all), "Front Door") && shows(all, "Warehouse NVR"));
        RecyclerView tabs = home.getView().findViewById(R.id.recycler_indicator_view);
        row(tabs, "Warehouse").performClick();
        // all is kept so the wait can tell that another page's list has replaced it after the tab
        // tap, and is not just the old list still showing the NVR.
        waitFor(() -> list() != all && list() != null && shows(laidOut(list()), "Warehouse NVR"));
        assertFalse(shows(list(), "Front Door"));
    }

    @Test
    public void aChannelCoverPlaysItsLiveVideo() throws Exception {
        in(showHome(), "Front Door", R.id.cover_img).performClick();
        Intent play = nextStarted();
        assertEquals("com.mm.android.playmodule.MediaPlayActivity", play.getComponent().getClassName());
        // The test expects the channel UUID to contain the camera's device id, so it checks
        // containment, not equality.
        assertTrue(play.getStringExtra("CHANNEL_UUID").contains(CAMERA));
    }

    @Test
    public void aDeviceNameOpensItsDetailPage() throws Exception {
        in(showHome(), "Front Door", R.id.tv_device_name).performClick();
        Intent detail = nextStarted();
        assertEquals("com.mm.android.devicemodule.devicemainpage.p_detail.DeviceDetailActivity", detail.getComponent().getClassName());
        assertEquals(CAMERA, detail.getStringExtra("device_id"));
    }

    @Test
    public void theWifiIconShowsTheStatePopUp() throws Exception {
        in(showHome(), "Front Door", R.id.wifi_state_img).performClick();
        // The tap shows a popup window and starts no activity, so the test checks that the latest
        // popup is showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theCardSwitchTurnsTheCameraCoverOnThroughTheCloud() throws Exception {
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        // Appending CloseCamera to the ability list before showHome gives the Front Door row the
        // cover switch that is tapped below.
        camera.put("ability", camera.getString("ability") + ",CloseCamera");
        View cover = in(showHome(), "Front Door", R.id.iv_camera_cover);
        cover.performClick();
        JSONObject channel = camera.getJSONArray("channels").getJSONObject(0);
        // Waits until the server has recorded abilityStatus on the first channel and the row's
        // switch is selected. The row is looked up again on each poll, since the list may rebind
        // it after the change.
        waitFor(() -> channel.has("abilityStatus") && in(list(), "Front Door", R.id.iv_camera_cover).isSelected());
        assertTrue(channel.getJSONObject("abilityStatus").getBoolean("closeCamera"));
    }

    @Test
    public void theIotSwitchTurnsTheProductOffThroughTheCloud() throws Exception {
        JSONObject plug = new JSONObject("{\"owner\":\"demo\",\"deviceId\":\"IOT0PLUG00001\",\"productId\":\"P_SMARTPLUG\","
                + "\"name\":\"Desk Plug\",\"status\":\"online\",\"shareStatus\":\"owner\",\"properties\":{\"_$1001\":1}}");
        // A smart plug record is added to the server's iots list before the page loads; its
        // property starts at 1, and the tap is expected to set it to 0.
        cloud.state.list("iots").put(plug);
        in(showHome(), "Desk Plug", R.id.img_state).performClick();
        // Passes once the server's property reads 0 and a visible Off label appears in the list.
        waitFor(() -> plug.getJSONObject("properties").getInt("_$1001") == 0 && shows(laidOut(list()), "Off"));
    }

    @Test
    public void theGatewayAlarmIsCancelledThroughTheCloud() throws Exception {
        in(showHome(), "Home Gateway", R.id.tv_cancel_alarm).performClick();
        // Two waits: first the gateway's alarmStatus on the server becomes normal, then the
        // confirmation toast appears on the main looper.
        waitFor(() -> "normal".equals(cloud.state.find("devices", "deviceId", "6K0E5F6PAZ00003").optString("alarmStatus")));
        waitFor(() -> "The alarm is cancelled".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineHelpOpensTheOfflineHelpPage() throws Exception {
        // Stores 1 under the per-user display-mode key before the page is built; with that
        // setting, the Loading Bay row shows the offline help link tapped next.
        preferences().putInt(DeviceHomeHelper.DEVICE_MODE_KEY + "_" + UnifiedApi.getAccountProvider().getUserId(), 1);
        in(showHome(), "Loading Bay", R.id.tv_offline_help).performClick();
        assertTrue(nextStarted().getStringExtra("url").contains("privacy_device_offline"));
    }

    @Test
    public void unfoldingARecorderShowsAllItsChannels() throws Exception {
        RecyclerView devices = showHome();
        // Before unfolding, Loading Bay is not among the laid-out rows; the unfold link on the
        // Warehouse NVR row adds it to the list.
        assertFalse(shows(laidOut(devices), "Loading Bay"));
        in(devices, "Warehouse NVR", R.id.tv_unfold).performClick();
        waitFor(() -> shows(laidOut(list()), "Loading Bay"));
    }

    @Test
    public void theSortButtonOpensTheSortPageWithTheDevices() throws Exception {
        // The sort button sits in the list row showing Sort devices, and its launch is read from
        // the host activity's shadow.
        row(showHome(), "Sort devices").findViewById(R.id.sort_btn).performClick();
        Intent sort = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("com.mm.android.devicemodule.devicemainpage.p_dragsort.DeviceSortActivity", sort.getComponent().getClassName());
        // device_list_param is a serialized list, and the test expects it to hold three devices.
        assertEquals(3, ((java.util.List<?>) sort.getSerializableExtra("device_list_param")).size());
    }

    @Test
    public void turningMessagesOffAsksFirstThenSwitchesThemOffInTheCloud() throws Exception {
        showHome();
        home.getView().findViewById(R.id.message_switch_layout).performClick();
        // Idling runs the pending transaction that adds the confirmation dialog; findFragmentByTag
        // would not see the dialog before that.
        shadowOf(Looper.getMainLooper()).idle();
        LCAlertDialog ask = (LCAlertDialog) host.get().getSupportFragmentManager().findFragmentByTag(LCAlertDialog.class.getName());
        // The right button of the LCAlertDialog confirms, and the wait then checks the demo user's
        // MessagePush switch on the server.
        ask.getDialog().findViewById(com.mm.android.mobilecommon.R.id.tv_right_btn).performClick();
        waitFor(() -> "off".equals(cloud.state.find("users", "username", "demo").getJSONObject("switches").optString("MessagePush")));
    }

    @Test
    public void theMessagesOffQuestionClosesWhenTheSystemRecreatesThePage() throws Exception {
        showHome();
        home.getView().findViewById(R.id.message_switch_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity while the question is open must not bring the dialog back;
        // idling afterwards lets any restore transaction run before the check.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag(LCAlertDialog.class.getName()));
    }

    @Test
    public void theAddButtonOpensAddingByScan() throws Exception {
        showHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.getView().findViewById(R.id.add_device_image).performClick();
        // The add button opens a popup menu, and its add_scan entry starts adding by scan.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.mm.android.mobilecommon.R.id.add_scan).performClick();
        Intent add = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("com.mm.android.deviceaddmodule.DeviceAddActivity", add.getComponent().getClassName());
        // The key is spelled the way the add page reads it; false is the default when the extra is
        // absent, so only an explicit true passes.
        assertTrue(add.getBooleanExtra("device_add_is_sacn", false));
    }

    @Test
    public void theDisplayGuideOpensOnceAndItsChoiceSwitchesTheListMode() throws Exception {
        guidesSeen(false);
        showHome();
        // With the guides turned back on, the first show starts the display guide, which is read
        // next from the host's shadow.
        Intent guide = shadowOf(host.get()).getNextStartedActivity();
        assertTrue(guide.getBooleanExtra("INTENT_EXTRA_KEY_IS_GUILD_PAGE", false));
        // The guide activity is built from the exact intent the home page started, so it sees the
        // guide-page flag. Picking small view and Done is then expected to switch the home list's
        // mode.
        ActivityController<DeviceDisplayActivity> display = Robolectric.buildActivity(DeviceDisplayActivity.class, guide).setup();
        display.get().findViewById(com.mm.android.easy4ip.R.id.small_view_layout).performClick();
        display.get().findViewById(com.mm.android.easy4ip.R.id.device_display_done).performClick();
        display.destroy();
        // Two parents up from a row's content view is its item view, so a DeviceSmallItem there
        // shows the list now uses the small layout.
        waitFor(() -> in(list(), "Front Door", R.id.content).getParent().getParent() instanceof DeviceSmallItem);
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() throws Exception {
        // The server is stopped before the page exists so the first load fails. The page is
        // therefore built by hand instead of with showHome, whose wait needs rows.
        cloud.stop();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
        home = new DeviceHomeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        waitFor(() -> home.getView().findViewById(R.id.error_button) != null && home.getView().findViewById(R.id.error_button).isShown());
        cloud = CloudServer.start();
        // A new server is started and the REST client pointed at its address before the retry tap,
        // so the second load can succeed.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        home.getView().findViewById(R.id.error_button).performClick();
        waitFor(() -> list() != null && shows(laidOut(list()), "Front Door"));
    }
}
