/*
 * Robolectric tests open the settings sub pages hosted by CommonSubPageActivity, each with the
 * extras its settings row would send. Every test runs against its own CloudServer and checks the
 * outcome in that server's JSON state. Most tests follow the same cycle: wait for the read, flip a
 * switch or pick a value, assert the stored field, then open a second page to see the value read
 * back. Other tests cover offline or missing data, which show a failure or reload state. A few
 * follow links into the carrier pages. Ability strings and alarm-input counts are set on the
 * cached device or channel before its extras are built, because those extras carry whatever the
 * cached object holds at that moment.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** The settings sub pages that CommonSubPageActivity hosts, opened as the settings rows open them. */
@RunWith(RobolectricTestRunner.class)
public class SubPagesTest {
    private CloudServer cloud;

    /**
     * Start the server first because init needs its address; stopCloud ends it after each test, so
     * changes such as an offline status stay inside one test.
     */
    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * The caller's extras are copied first and the page type is added after them, so the page type
     * passed here decides which sub page is shown.
     */
    static CommonSubPageActivity open(String page, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSubPageActivity.class)
                .putExtras(extras).putExtra("DEVICE_SETTING_SUB_PAGE_TYPE", page);
        return Robolectric.buildActivity(CommonSubPageActivity.class, intent).setup().get();
    }

    /**
     * Channel "0" of the camera is serialized at call time, so an ability set on the cached
     * channel beforehand travels with it.
     */
    static Bundle channel() {
        Bundle extras = new Bundle();
        extras.putSerializable("DHCHANNEL_INFO", UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0"));
        return extras;
    }

    /**
     * Two alarm inputs give the local alarm list exactly two rows, which is the count input()
     * waits for.
     */
    private static Bundle deviceWithTwoInputs() {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(CAMERA);
        device.setAlarmInChannels(2);
        Bundle extras = new Bundle();
        extras.putSerializable("DHDEVICE_INFO", device);
        return extras;
    }

    /**
     * The result is the server's settings.config object for one owner, such as "device" or
     * "alarmIn1"; getJSONObject throws if any level is absent.
     */
    private JSONObject config(String owner) throws Exception {
        return cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings").getJSONObject("config").getJSONObject(owner);
    }

    /**
     * This waits for both rows before taking one, so index must be 0 or 1; each call looks the row
     * up again rather than reusing a CommonItem found earlier.
     */
    private static CommonItem input(CommonSubPageActivity activity, int index) throws Exception {
        ListView list = activity.findViewById(R.id.data_list_lv);
        waitFor(() -> list.getChildCount() == 2);
        return (CommonItem) list.getChildAt(index).findViewById(R.id.item_common_item);
    }

    @Test
    public void localAlarmInputsAreReadSwitchedOnTheDeviceAndReadBack() throws Exception {
        CommonSubPageActivity activity = open("SUB_PAGE_LOCAL_ALARM", deviceWithTwoInputs());
        CommonItem second = input(activity, 1);
        // Titles count from one while config keys count from zero: row index 1 is titled "Local
        // alarm2" and is stored under "alarmIn1".
        assertEquals("Local alarm2", second.getTitle());
        waitFor(() -> second.findViewById(R.id.common_item_switch).getVisibility() == View.VISIBLE);
        assertFalse(second.isSwitchSelected());

        second.findViewById(R.id.common_item_switch).performClick();
        waitFor(() -> input(activity, 1).isSwitchSelected());
        assertTrue(config("alarmIn1").getBoolean("alarmIn"));
        // Only the switched input gains an alarmIn field; the other input's config stays without
        // it.
        assertFalse(config("alarmIn0").has("alarmIn"));

        CommonSubPageActivity again = open("SUB_PAGE_LOCAL_ALARM", deviceWithTwoInputs());
        waitFor(() -> input(again, 1).isSwitchSelected());
        assertFalse(input(again, 0).isSwitchSelected());
    }

    @Test
    public void localAlarmOfAnOfflineDeviceShowsTheLoadFailure() throws Exception {
        cloud.state.find("devices", "deviceId", CAMERA).put("status", "offline");
        CommonSubPageActivity activity = open("SUB_PAGE_LOCAL_ALARM", deviceWithTwoInputs());
        // On a failed read, the row's name shows the retry text instead of a switch state.
        waitFor(() -> "Failed to get. Tap to retry".equals(input(activity, 0).getName()));
    }

    @Test
    public void soundLocalizationIsReadSwitchedAndReadBack() throws Exception {
        CommonSubPageActivity activity = open("SUB_PAGE_SMART_LOCATE", channel());
        View locate = activity.findViewById(R.id.setting_item_switch);
        waitFor(() -> locate.getVisibility() == View.VISIBLE);
        assertFalse(locate.isSelected());

        locate.performClick();
        waitFor(locate::isSelected);
        // Sound localization is kept per channel, under channels[0].abilityStatus on the server.
        JSONObject channel = cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0);
        assertTrue(channel.getJSONObject("abilityStatus").getBoolean("smartLocate"));
        CommonSubPageActivity again = open("SUB_PAGE_SMART_LOCATE", channel());
        waitFor(() -> again.findViewById(R.id.setting_item_switch).isSelected());
    }

    @Test
    public void batteryLevelsAreReadFromTheDevice() throws Exception {
        CommonSubPageActivity seeded = open(CommonSubPageActivity.SUB_PAGE_ELECTRIC, channel());
        waitFor(() -> seeded.findViewById(R.id.alk_electric).getVisibility() == View.VISIBLE);
        // The server's initial battery state yields 76% alkaline and 58% lithium.
        assertEquals("76%", ((CommonItem) seeded.findViewById(R.id.alk_electric)).getName());
        assertEquals("58%", ((CommonItem) seeded.findViewById(R.id.lit_electric)).getName());

        JSONObject state = cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("state").getJSONObject("0");
        // A lithium level of "-1" on the server must show as "0%", not as a negative percentage.
        state.getJSONObject("electric").put("litElec", "-1");
        CommonSubPageActivity activity = open(CommonSubPageActivity.SUB_PAGE_ELECTRIC, channel());
        CommonItem alkaline = activity.findViewById(R.id.alk_electric);
        waitFor(() -> alkaline.getVisibility() == View.VISIBLE);
        assertEquals("0%", ((CommonItem) activity.findViewById(R.id.lit_electric)).getName());

        // With the electric block removed, a reload makes the read fail. The reload button then
        // returns and the alkaline row is hidden.
        state.remove("electric");
        activity.findViewById(R.id.reload_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.reload_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, alkaline.getVisibility());
    }

    @Test
    public void sceneModeMenuOpensEachModesConfiguration() throws Exception {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(CAMERA);
        Bundle extras = new Bundle();
        extras.putSerializable("DHDEVICE_INFO", device);
        CommonSubPageActivity activity = open("SUB_PAGE_SCENE_MODE_SETTING", extras);
        // The away delay row starts hidden. Tapping the away row only starts
        // GatewayModeConfigActivity with MODE "Away"; no server state is checked here.
        assertEquals(View.GONE, activity.findViewById(R.id.scenemode_away_delay_setting).getVisibility());
        activity.findViewById(R.id.scenemode_away_setting).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mm.android.devicemodule.devicemainpage.p_mode.GatewayModeConfigActivity", started.getComponent().getClassName());
        assertEquals("Away", started.getStringExtra("MODE"));
    }

    @Test
    public void hoveringAlarmIsSwitchedAndItsStayTimeChangedOnTheDevice() throws Exception {
        // The HAV2 ability is set on the cached channel before channel() serializes it, so the
        // page sees it.
        UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0").setAbility("HAV2");
        CommonSubPageActivity activity = open("SUB_PAGE_HOVERING_ALARM", channel());
        CommonItem alarm = activity.findViewById(R.id.hovering_alarm);
        CommonItem stayTime = activity.findViewById(R.id.stay_time);
        // The stay time is read as "30s" while its row stays GONE, because the alarm switch is
        // off.
        waitFor(() -> "30s".equals(stayTime.getName()));
        assertFalse(alarm.isSwitchSelected());
        assertEquals(View.GONE, stayTime.getVisibility());

        alarm.findViewById(R.id.common_item_switch).performClick();
        waitFor(alarm::isSwitchSelected);
        JSONObject channel = cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0);
        assertTrue(channel.getJSONObject("abilityStatus").getBoolean("hoveringAlarm"));
        // Once the alarm is on, the detection distance row shows "Far".
        assertEquals("Far", ((CommonItem) activity.findViewById(R.id.detection_distance)).getName());

        stayTime.performClick();
        // Idling the main looper lets the dialog fragment be added before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("StayLongSelectDialogNew");
        ((com.mm.android.mobilecommon.widget.WheelPicker<?>) picker.getView().findViewById(R.id.wheel_vertical_view)).setCurrentPosition(0, false);
        picker.getView().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "Alarm at once".equals(stayTime.getName()));
        assertEquals(0, config("device").getInt("hoverStayLong"));

        CommonSubPageActivity again = open("SUB_PAGE_HOVERING_ALARM", channel());
        waitFor(() -> "Alarm at once".equals(((CommonItem) again.findViewById(R.id.stay_time)).getName()));
        assertTrue(((CommonItem) again.findViewById(R.id.hovering_alarm)).isSwitchSelected());
    }

    @Test
    public void whiteLightSwitchAndBrightnessAreSavedOnTheDevice() throws Exception {
        CommonSubPageActivity activity = open("SUB_PAGE_BRIGHTNESS_SETTING", channel());
        CommonItem light = activity.findViewById(R.id.linkage_white_light_switch);
        // The first child of gear_view holds the gear buttons; at first, the button at index 1 is
        // selected.
        ViewGroup gears = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gear_view)).getChildAt(0);
        waitFor(() -> gears.getChildAt(1).isSelected());
        waitFor(() -> light.findViewById(R.id.common_item_switch).getVisibility() == View.VISIBLE);
        assertFalse(light.isSwitchSelected());

        light.findViewById(R.id.common_item_switch).performClick();
        waitFor(light::isSwitchSelected);
        JSONObject device = cloud.state.find("devices", "deviceId", CAMERA);
        assertTrue(device.getJSONObject("abilityStatus").getBoolean("linkageWhiteLight"));

        // Choosing gear index 3 and tapping the title's right image saves and finishes the page.
        // The server then holds 100 under the literal key "gear.bright", since org.json getInt
        // does not follow dotted paths.
        gears.getChildAt(3).performClick();
        activity.findViewById(R.id.title_right_image).performClick();
        waitFor(activity::isFinishing);
        assertEquals(100, config("device").getInt("gear.bright"));
        CommonSubPageActivity again = open("SUB_PAGE_BRIGHTNESS_SETTING", channel());
        ViewGroup gearsAgain = (ViewGroup) ((ViewGroup) again.findViewById(R.id.gear_view)).getChildAt(0);
        waitFor(() -> gearsAgain.getChildAt(3).isSelected());
    }

    @Test
    public void searchLightModeIsChosenOnTheDeviceAndItsDurationShownForMotion() throws Exception {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(CAMERA);
        // AlarmPIRV4 is set on the cached device before its extras are built. Light mode starts as
        // "Manual" with the duration row hidden.
        device.setAbility("AlarmPIRV4");
        Bundle extras = new Bundle();
        extras.putSerializable("DHDEVICE_INFO", device);
        CommonSubPageActivity activity = open("SUB_PAGE_SEARCH_LIGHT_SETTING", extras);
        TextView mode = activity.findViewById(R.id.light_mode_value);
        waitFor(() -> "Manual".contentEquals(mode.getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.light_time_setting_ll).getVisibility());

        // Wheel position 2 is "Motion activation". It is stored as lightMode 2, and its duration
        // row appears showing "5min".
        chooseLightMode(activity, 2);
        TextView time = activity.findViewById(R.id.light_time_value);
        waitFor(() -> "5min".contentEquals(time.getText()));
        assertEquals("Motion activation", mode.getText().toString());
        assertEquals(2, config("device").getInt("lightMode"));

        // Choosing motion activation again keeps its duration row.
        chooseLightMode(activity, 2);
        // Waiting for the roll dialog to go away makes sure the second choice has been handled
        // before the duration row is checked.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CommonRollSelectDialog") == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.light_time_setting_ll).getVisibility());

        CommonSubPageActivity again = open("SUB_PAGE_SEARCH_LIGHT_SETTING", extras);
        waitFor(() -> "5min".contentEquals(((TextView) again.findViewById(R.id.light_time_value)).getText()));
    }

    /**
     * Opens the light mode dialog, sets the wheel to position, and confirms; the test calls it
     * twice in a row for the same position. ClickUtils.release(null) is called before each of the
     * two clicks.
     */
    private static void chooseLightMode(CommonSubPageActivity activity, int position) {
        ClickUtils.release(null);
        activity.findViewById(R.id.light_mode_setting_ll).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("CommonRollSelectDialog");
        ((com.mm.android.mobilecommon.widget.WheelPicker<?>) picker.getView().findViewById(R.id.wheel_vertical_view)).setCurrentPosition(position, false);
        ClickUtils.release(null);
        picker.getView().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void accessoryLinkageSirenIsSwitchedOnTheGateway() throws Exception {
        // The gateway's accessory "1" is sent as DHAP_INFO. The siren flag is stored per accessory
        // under functions.linkageSiren, so key "1" is set and key "2" is left alone.
        String gateway = "6K0E5F6PAZ00003";
        Bundle extras = new Bundle();
        extras.putSerializable("DHAP_INFO", UnifiedApi.getDeviceCacheManager().getAp(gateway, "1"));
        CommonSubPageActivity activity = open("SUB_PAGE_LINKAGE_SCOUT_SIREN", extras);
        View siren = activity.findViewById(R.id.setting_item_switch);
        waitFor(() -> siren.getVisibility() == View.VISIBLE);
        assertFalse(siren.isSelected());

        siren.performClick();
        waitFor(siren::isSelected);
        JSONObject functions = cloud.state.find("devices", "deviceId", gateway).getJSONObject("settings").getJSONObject("functions");
        assertTrue(functions.getJSONObject("linkageSiren").getBoolean("1"));
        assertFalse(functions.getJSONObject("linkageSiren").has("2"));
        CommonSubPageActivity again = open("SUB_PAGE_LINKAGE_SCOUT_SIREN", extras);
        waitFor(() -> again.findViewById(R.id.setting_item_switch).isSelected());
    }

    @Test
    public void aiHumanDetectionIsSwitchedAndVehicleRowHiddenWithoutItsAbility() throws Exception {
        // With only AiHuman as the channel's ability, the vehicle row is GONE and only human
        // detection is switchable.
        UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0").setAbility("AiHuman");
        CommonSubPageActivity activity = open("SUB_PAGE_AI_HUMAN_CAR", channel());
        View human = activity.findViewById(R.id.device_human_alarm_switch).findViewById(R.id.switch_item_switch);
        waitFor(() -> human.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.device_car_alarm_switch).getVisibility());
        assertFalse(human.isSelected());

        human.performClick();
        waitFor(human::isSelected);
        JSONObject channel = cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0);
        assertTrue(channel.getJSONObject("abilityStatus").getBoolean("aiHuman"));
        CommonSubPageActivity again = open("SUB_PAGE_AI_HUMAN_CAR", channel());
        waitFor(() -> again.findViewById(R.id.device_human_alarm_switch).findViewById(R.id.switch_item_switch).isSelected());
    }

    /**
     * Clicks item on caller and asserts the next started activity is page. It then builds that
     * page from the same intent, so the caller's extras reach it.
     */
    private static <A extends android.app.Activity> A follow(android.app.Activity caller, int item, Class<A> page) {
        caller.findViewById(item).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Types into the list's field at index, as a user who tapped it first. */
    private static void type(ListView list, int index, String text) {
        android.widget.EditText field = list.getChildAt(index).findViewById(R.id.input);
        // The down event at (1, 1) reaches the field before setText, as a tap would come before
        // typing.
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText(text);
    }

    @Test
    public void cellularPageShowsTheSignalAndSavesTheSimSettingsOnTheDevice() throws Exception {
        String gateway = "6K0E5F6PAZ00003";
        Bundle extras = new Bundle();
        extras.putSerializable("DHDEVICE_INFO", UnifiedApi.getDeviceCacheManager().getDevice(gateway));
        extras.putString("CARRIER_SIGNAL_VALUE", "");
        CommonSubPageActivity carrier = open(CommonSubPageActivity.SUB_PAGE_CARRIER, extras);
        TextView signal = carrier.findViewById(R.id.signal_strength_status);
        // The signal label is empty until the read completes, and then shows "normal".
        waitFor(() -> signal.getText().length() > 0);
        assertEquals("normal", signal.getText().toString());

        DeviceCarrierSettingActivity sim = follow(carrier, R.id.carrier_settings, DeviceCarrierSettingActivity.class);
        ListView list = sim.findViewById(R.id.listview);
        // The SIM page is loaded once its first field shows the APN "internet" read from the
        // device.
        waitFor(() -> list.getChildCount() > 0 && "internet".equals(((TextView) list.getChildAt(0).findViewById(R.id.input)).getText().toString()));
        // Save stays disabled until a field changes; it is disabled again after a successful save,
        // which is what the wait below watches for.
        assertFalse(sim.findViewById(R.id.title_right_image).isEnabled());
        type(list, 0, "iot.example");
        assertTrue(sim.findViewById(R.id.title_right_image).isEnabled());
        sim.findViewById(R.id.title_right_image).performClick();
        waitFor(() -> !sim.findViewById(R.id.title_right_image).isEnabled());
        JSONObject simInfo = cloud.state.find("devices", "deviceId", gateway).getJSONObject("settings").getJSONObject("config").getJSONObject("device").getJSONObject("simInfo");
        assertEquals("iot.example", simInfo.getString("apn"));
        // The number field was not edited and keeps its value "*99#", stored alongside the new
        // APN.
        assertEquals("*99#", simInfo.getString("number"));
    }

    @Test
    public void contactPhonesAreSavedOnTheDeviceAndAnOfflineDeviceOffersARetry() throws Exception {
        String gateway = "6K0E5F6PAZ00003";
        Bundle extras = new Bundle();
        extras.putSerializable("DHDEVICE_INFO", UnifiedApi.getDeviceCacheManager().getDevice(gateway));
        extras.putString("CARRIER_SIGNAL_VALUE", "4G");
        CommonSubPageActivity carrier = open(CommonSubPageActivity.SUB_PAGE_CARRIER, extras);
        ContactPhoneActivity contacts = follow(carrier, R.id.contact_phones, ContactPhoneActivity.class);
        ListView list = contacts.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() > 1 && list.getVisibility() == View.VISIBLE);
        type(list, 1, "5550100");
        contacts.findViewById(R.id.title_right_image).performClick();
        waitFor(() -> !contacts.findViewById(R.id.title_right_image).isEnabled());
        JSONObject config = cloud.state.find("devices", "deviceId", gateway).getJSONObject("settings").getJSONObject("config").getJSONObject("device");
        // Contact phones are stored as a list of eight; typing into row 1 fills only position 1
        // and leaves the other seven as empty strings.
        assertEquals("[\"\",\"5550100\",\"\",\"\",\"\",\"\",\"\",\"\"]", config.getJSONArray("contactPhones").toString());

        // The same carrier page is followed again after the gateway goes offline. The contacts
        // page then shows its failure layout, with the list hidden.
        cloud.state.find("devices", "deviceId", gateway).put("status", "offline");
        ContactPhoneActivity offline = follow(carrier, R.id.contact_phones, ContactPhoneActivity.class);
        waitFor(() -> offline.findViewById(R.id.common_failure_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.findViewById(R.id.listview).getVisibility());
    }
}
