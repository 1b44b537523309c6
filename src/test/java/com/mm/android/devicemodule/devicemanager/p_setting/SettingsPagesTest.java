/*
 * Reaches the device settings pages the way a user does, from the home device list, then checks
 * both the screen and the server's JSON after each action. showList hosts DeviceMainPageFragment
 * in a plain FragmentActivity and waits for three rows; the helpers then tap a row's more button,
 * an accessory, or a popup option. settingsOpened builds DeviceSettingActivity from the intent the
 * application recorded, page() tells which settings fragment that host chose, and tapMenu presses
 * a labelled button in the bottom menu dialog. Rows 0 and 2 of the list are the camera and the
 * gateway.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.view.DeviceMainPageFragment;
import com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceBaseInfoActivity;
import com.mm.android.devicemodule.devicemanager.p_deviceinfo.ModifyDeviceNameActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.devicemodule.devicemanager.p_smartcruise.SmartCruiseActivity;
import com.mm.android.devicemodule.devicemanager.p_voiceinteraction.WeatherSettingFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * Device ids in the server's seed data; the gateway is row 2 and the camera row 0 of the home
     * list.
     */
    private static final String GATEWAY = "6K0E5F6PAZ00003";
    private static final String CAMERA = "4K0A1B2PAZ00001";
    private CloudServer cloud;
    /**
     * Host of the home list; stopCloud finishes it when a test has shown the list.
     */
    private FragmentActivity home;
    private ListView list;

    @Before
    public void openTheHomeList() throws Exception {
        ClickUtils.release(null);
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
    }

    @After
    public void stopCloud() {
        // The home list may still be reloading: once finished, it shows no late failure in the next test.
        if (home != null) {
            home.finish();
        }
        cloud.stop();
    }

    private void showList() throws Exception {
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceMainPageFragment<?> page = new DeviceMainPageFragment<>();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The device list is a PullToRefreshListView, and the real ListView sits inside it.
        list = ((com.lorreno.pulltorefreshlistview.PullToRefreshListView) page.getView().findViewById(R.id.device_list)).getRefreshableView();
        // The count comes from the wrapped adapter, so the list's header rows are not counted
        // among the three devices.
        waitFor(() -> list.getAdapter() != null && rows().getCount() == 3);
    }

    private android.widget.ListAdapter rows() {
        // The list wraps its adapter to add header views, so positions used in these tests are
        // positions in the wrapped adapter.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The settings host that a tap on the home list opened, with its page. */
    private DeviceSettingActivity settingsOpened() {
        // The home list starts settings through the application, so the intent is recorded on the
        // application's shadow and not on home.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceSettingActivity.class.getName(), intent.getComponent().getClassName());
        DeviceSettingActivity host = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        // Running the main looper finishes the host's fragment transaction before page() looks up
        // the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static Fragment page(FragmentActivity host) {
        // The settings fragment sits in the container with id R.id.comment.
        return host.getSupportFragmentManager().findFragmentById(R.id.comment);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The gateway's settings, opened by its row's more button on the home list. */
    private DeviceSettingActivity gatewaySettings() throws Exception {
        showList();
        // Builds row 2, the gateway, with a throwaway parent; a tap on its more button opens the
        // settings.
        rows().getView(2, null, new FrameLayout(home)).findViewById(R.id.more_img).performClick();
        DeviceSettingActivity host = settingsOpened();
        // A device without channels gets DeviceNoChannelSettingFragment.
        assertTrue(page(host) instanceof DeviceNoChannelSettingFragment);
        return host;
    }

    /** Taps the bottom menu's button with this text. */
    private static void tapMenu(FragmentActivity host, int textId) {
        // Lets the menu dialog fragment be added before it is looked up by its "device_menu" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("device_menu");
        ViewGroup buttons = menu.getView().findViewById(R.id.comm);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // contentEquals compares the button's CharSequence text with the label, whatever kind
            // of CharSequence the button holds.
            if (host.getString(textId).contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        // Fails with the missing label when no button carries it.
        throw new AssertionError("no menu button " + host.getString(textId));
    }

    @Test
    public void theGatewaysSettingsShowItsRowsAndOpenItsCarrierPage() throws Exception {
        DeviceSettingActivity host = gatewaySettings();
        View page = page(host).getView();
        assertEquals("Home Gateway", text(page, R.id.device_name));
        // The carrier row shows "4G" from the gateway's server state.
        assertEquals("4G", text(page.findViewById(R.id.viewstub_carrier), R.id.setting_item_content));
        // The local storage row is hidden for the gateway.
        assertEquals(View.GONE, page.findViewById(R.id.viewstub_local_storage).getVisibility());

        page.findViewById(R.id.viewstub_carrier).performClick();
        Intent sub = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonSubPageActivity.class.getName(), sub.getComponent().getClassName());
        // The sub page type extra makes CommonSubPageActivity show the carrier page.
        assertEquals(CommonSubPageActivity.SUB_PAGE_CARRIER, sub.getStringExtra("DEVICE_SETTING_SUB_PAGE_TYPE"));
    }

    @Test
    public void deletingTheGatewayAfterConfirmingTakesItOffTheAccount() throws Exception {
        DeviceSettingActivity host = gatewaySettings();
        host.findViewById(R.id.device_setting_delete_btn).performClick();
        // Deleting needs the button and then the menu's confirm; afterwards the server no longer
        // holds the gateway, so find returns null.
        tapMenu(host, R.string.device_manager_delete_device);
        waitFor(host::isFinishing);
        assertEquals(null, cloud.state.find("devices", "deviceId", GATEWAY));
    }

    @Test
    public void aSharedDeviceIsRemovedFromTheAccountNotDeleted() throws Exception {
        // shareStatus "share" makes the gateway a device shared with this account, which changes
        // the button to Remove and the menu to Remove device.
        cloud.state.find("devices", "deviceId", GATEWAY).put("shareStatus", "share");
        DeviceSettingActivity host = gatewaySettings();
        TextView remove = host.findViewById(R.id.device_setting_delete_btn);
        assertEquals(host.getString(R.string.device_manager_remove), remove.getText().toString());
        remove.performClick();
        tapMenu(host, R.string.device_manager_remove_device);
        waitFor(host::isFinishing);
        // Removing a shared device also takes it off this account, leaving no gateway in the
        // server state.
        assertEquals(null, cloud.state.find("devices", "deviceId", GATEWAY));
    }

    /** The gateway's accessories as its row on the home list shows them. */
    private RecyclerView accessories() {
        View row = rows().getView(2, null, new FrameLayout(home));
        // A RecyclerView lays out children only after measure and layout, so the row is measured
        // 1080 wide with free height and laid out before getChildAt is used.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        return row.findViewById(R.id.child_list);
    }

    /** The first accessory's settings, opened by a tap on it on the home list. */
    private DeviceSettingActivity accessorySettings() throws Exception {
        showList();
        // A tap on the first accessory in the gateway's row opens its settings.
        accessories().getChildAt(0).performClick();
        DeviceSettingActivity host = settingsOpened();
        // An accessory gets ApSettingFragment.
        assertTrue(page(host) instanceof ApSettingFragment);
        return host;
    }

    @Test
    public void anAccessorysSettingsShowItsSignalAndShareCount() throws Exception {
        // The gateway's first accessory is seeded with the SigInfo ability, a share count of 2 and
        // one RF signal of intensity 4.
        JSONObject sensor = cloud.state.find("devices", "deviceId", GATEWAY).getJSONArray("aps").getJSONObject(0);
        sensor.put("ability", "SigInfo").put("shareCount", 2).put("signals", new JSONArray().put(new JSONObject().put("type", "RF").put("intensity", 4)));
        DeviceSettingActivity host = accessorySettings();
        View signal = host.findViewById(R.id.viewstub_signal_strength);
        // An RF intensity of 4 shows as "Strong".
        waitFor(() -> "Strong".equals(text(signal, R.id.setting_item_content)));
        View share = host.findViewById(R.id.viewstub_device_share);
        waitFor(() -> "2".equals(text(share, R.id.setting_item_content)));

        share.performClick();
        Intent sharing = shadowOf(host).getNextStartedActivity();
        // Feeds back the sharing page's result with request code 40002 and share_number 3, after
        // which the row shows "3".
        shadowOf(host).receiveResult(sharing, 40002, new Intent().putExtra("share_number", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(share, R.id.setting_item_content));
    }

    @Test
    public void renamingAnAccessoryRenamesItNotItsHubAndEveryPageShowsTheNewName() throws Exception {
        DeviceSettingActivity host = accessorySettings();
        // The rename path runs from the device info header through the base info page to the name
        // row and its rename page.
        host.findViewById(R.id.include_device_info).performClick();
        Intent info = shadowOf(host).getNextStartedActivity();
        DeviceBaseInfoActivity infoPage = Robolectric.buildActivity(DeviceBaseInfoActivity.class, info).setup().get();
        infoPage.findViewById(R.id.device_name_item).performClick();
        Intent rename = shadowOf(infoPage).getNextStartedActivity();
        ModifyDeviceNameActivity<?> renamePage = Robolectric.buildActivity(ModifyDeviceNameActivity.class, rename).setup().get();
        ((android.widget.EditText) renamePage.findViewById(R.id.name_input_et)).setText("Hallway");
        // The title bar's right button saves the new name and closes the rename page.
        renamePage.findViewById(R.id.title_right_image).performClick();
        waitFor(renamePage::isFinishing);

        JSONObject gateway = cloud.state.find("devices", "deviceId", GATEWAY);
        // Only the accessory's apName changes; the gateway keeps its own name "Home Gateway".
        assertEquals("Hallway", gateway.getJSONArray("aps").getJSONObject(0).getString("apName"));
        assertEquals("Home Gateway", gateway.getString("name"));
        // The cached accessory "1" of the gateway is renamed as well.
        assertEquals("Hallway", UnifiedApi.getDeviceCacheManager().getAp(GATEWAY, "1").getApName());
        // The still open settings host shows the new name in its header without being rebuilt.
        assertEquals("Hallway", text(host.findViewById(R.id.include_device_info), R.id.device_name));
        // The home list's accessory row picks up the new name too, once it reloads.
        waitFor(() -> "Hallway".equals(text(accessories().getChildAt(0), R.id.ap_txt)));
    }

    /** The camera's channel settings, opened from its row's options on the home list. */
    private DeviceSettingActivity cameraSettings(String abilities) throws Exception {
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        // Extra abilities are appended to the comma separated string, so the argument starts with
        // a comma.
        camera.put("ability", camera.getString("ability") + abilities);
        showList();
        rows().getView(0, null, new FrameLayout(home)).findViewById(R.id.more_img).performClick();
        // The more button opens a popup window, whose settings option opens the channel settings.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option_settings).performClick();
        DeviceSettingActivity host = settingsOpened();
        // A camera channel gets ChannelSettingFragment.
        assertTrue(page(host) instanceof ChannelSettingFragment);
        return host;
    }

    @Test
    public void aChannelsSettingsOpenItsRecordingsWifiAndTimedCruise() throws Exception {
        // A storage plan marked "soonExpire" on channel 0 is what the cloud storage row below
        // shows as in use.
        cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0).put("storageStrategyStatus", "soonExpire");
        DeviceSettingActivity host = cameraSettings(",TimedCruise");
        assertEquals("Front Door", text(host.findViewById(R.id.include_device_info), R.id.device_name));
        View wifi = host.findViewById(R.id.viewstub_network_config);
        // The Wi-Fi row shows the camera's network "HomeNet" and passes it on as DEVICE_WIFI_SSID.
        assertEquals("HomeNet", text(wifi, R.id.setting_item_content));
        wifi.performClick();
        assertEquals("HomeNet", shadowOf(host).getNextStartedActivity().getStringExtra("DEVICE_WIFI_SSID"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.viewstub_cloud_storage).getVisibility());
        // a plan about to expire is still in use
        assertEquals(host.getString(R.string.device_manager_storage_using), text(host.findViewById(R.id.viewstub_cloud_storage), R.id.setting_item_content));
        GridView shortcuts = host.findViewById(R.id.shortcut_button_grid);
        int all = 0;
        // The grid's items are string resource ids; the loop finds the all recordings shortcut and
        // throws once it runs past the end if that shortcut is missing.
        while ((Integer) shortcuts.getAdapter().getItem(all) != R.string.all_recordings) {
            all++;
        }
        shortcuts.performItemClick(shortcuts.getAdapter().getView(all, null, shortcuts), all, all);
        assertEquals("com.mm.android.playmodule.alarmrecord.fragment.RecordManagerActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        host.findViewById(R.id.viewstub_smart_cruise).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        SmartCruiseActivity cruise = Robolectric.buildActivity(SmartCruiseActivity.class, intent).setup().get();
        View cruiseSwitch = cruise.findViewById(R.id.smart_cruise_switch);
        // The cruise switch appears only after its state has loaded.
        waitFor(() -> cruiseSwitch.getVisibility() == View.VISIBLE);
        cruiseSwitch.performClick();
        JSONObject channel = cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0);
        // abilityStatus is absent on the channel until the server first stores a value, so has
        // guards the read.
        waitFor(() -> channel.has("abilityStatus") && channel.getJSONObject("abilityStatus").optBoolean("timedCruise"));
    }

    @Test
    public void theVoiceInteractionRowOpensItsPageWhereTheSwitchOpensTheWeatherPlace() throws Exception {
        DeviceSettingActivity host = cameraSettings(",VoiceInteraction");
        host.findViewById(R.id.viewstub_voice_interaction).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        CommonSubPageActivity sub = Robolectric.buildActivity(CommonSubPageActivity.class, intent).setup().get();
        View weather = sub.findViewById(R.id.weather_setting);
        View voiceSwitch = sub.findViewById(R.id.speech_interaction).findViewById(R.id.setting_item_switch);
        waitFor(() -> voiceSwitch.getVisibility() == View.VISIBLE);
        // The weather row stays disabled while voice interaction is off.
        assertTrue(!weather.isEnabled());
        voiceSwitch.performClick();
        waitFor(weather::isEnabled);
        weather.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sub page replaced its fragment in the same container with the weather place page.
        WeatherSettingFragment<?> place = (WeatherSettingFragment<?>) page(sub);
        // a device that holds no place answers "": no place, and no load failure
        waitFor(() -> sub.getString(R.string.device_manager_weather_no_location).equals(text(place.getView(), R.id.cam_local_search)));

        // a tap on the weather page's empty area, over the video message row, stays on the weather page
        View videoRow = sub.findViewById(R.id.video_message_setting);
        int[] at = new int[2];
        videoRow.getLocationInWindow(at);
        // Centre of the video message row in window coordinates, where the synthetic tap lands.
        float x = at[0] + videoRow.getWidth() / 2f, y = at[1] + videoRow.getHeight() / 2f;
        ClickUtils.release(null);
        long now = SystemClock.uptimeMillis();
        // A down and up pair sent to the decor view acts as a real tap; the weather page covers
        // the row, so the tap must not reach the row beneath it.
        sub.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        sub.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(sub) == place);

        // leaving with an unsaved place asks first
        place.saveLocation("Zhejiang", "Hangzhou", "Xihu");
        sub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The page stays open and a dialog fragment asks before leaving.
        assertTrue(page(sub) == place && !sub.isFinishing());
        assertTrue(sub.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
    }

    @Test
    public void turningTheChannelsAudioOffAsksFirst() throws Exception {
        JSONObject channel = cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0);
        // The channel starts with audio encoding on, so the switch loads as selected.
        channel.put("abilityStatus", new JSONObject().put("audioEncodeControl", true));
        DeviceSettingActivity host = cameraSettings(",AudioEncodeControl");
        View audioSwitch = host.findViewById(R.id.viewstub_audio_encode_control).findViewById(R.id.setting_item_switch);
        waitFor(audioSwitch::isSelected);

        audioSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap alone only shows a confirm dialog; the server value stays true until the user
        // confirms.
        assertTrue(channel.getJSONObject("abilityStatus").getBoolean("audioEncodeControl"));
        DialogFragment confirm = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("setting_tip");
        confirm.getView().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> !audioSwitch.isSelected());
        // After the confirm the server stores false and the switch turns off.
        assertEquals(false, channel.getJSONObject("abilityStatus").getBoolean("audioEncodeControl"));
    }
}
