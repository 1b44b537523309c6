/*
 * Drives the LAN device screens end to end against SimulatedLan devices: search, first-time
 * initialisation, login (including the compatible fallback), live play, device clock and details,
 * record playback and the four-step password reset. Each test adds devices to the simulated LAN,
 * opens the search screen through its ARouter route, taps rows and buttons the way a user would,
 * and polls with waitFor until the asynchronous work has changed the UI or the device. The static
 * helpers share no state of their own, but the simulated LAN is static and is cleared before and
 * after every test. Taps go through pause() so the screens do not read them as double taps.
 */
package com.mm.android.lc.ipDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.lc.ipDevice.play.IPDevicePlayActivity;
import com.mm.android.lc.ipDevice.play.IPPlayParams;
import com.mm.android.lc.ipDevice.play.MediaIPDeviceRecordSeekBarFragment;
import com.mm.android.lc.ipDevice.reset.ResetTipFragment;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

/** The LAN device screens against devices on the simulated LAN, as the route opens them. */
@RunWith(RobolectricTestRunner.class)
public class LanDeviceTest {

    @Before
    public void wifiOn() {
        // Clears devices left over from an earlier test, because SimulatedLan keeps them in static
        // state.
        SimulatedLan.clear();
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Makes the connectivity shadow report a connected Wi-Fi network, so any network-type
        // check in the screens sees Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void clearLan() {
        SimulatedLan.clear();
    }

    /**
     * Polls the condition up to 500 times, running the main looper and sleeping 10 ms on each
     * pass, which gives a bound of roughly 5 seconds plus looper time. It never fails on its own;
     * callers assert afterwards, so a timeout shows up as a clear assertion failure rather than a
     * hang.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One final idle so that work posted by the step that made the condition true still runs,
        // even when the loop ends on its first check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the search through its route and taps search, as a user on Wi-Fi does. */
    static IPDeviceSearchActivity openSearch(boolean resetMode) throws InterruptedException {
        ARouter.getInstance().build("/P2pDeviceModule/activity/IPDeviceSearchActivity")
                .withBoolean(LCConfiguration.IS_RESET_DEVICE_PWD, resetMode).navigation();
        // Under Robolectric the route only records the started intent, so the intent is taken from
        // the shadow application and the activity is built from it by hand, keeping the extras the
        // route set.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IPDeviceSearchActivity activity = Robolectric.buildActivity(IPDeviceSearchActivity.class, intent).setup().get();
        // Starts the search; the list view only exists once the search has produced results, which
        // is why the wait checks for the view itself.
        tap(activity.findViewById(R.id.btn));
        waitFor(() -> activity.findViewById(R.id.list_view) != null);
        return activity;
    }

    /** Taps after a second, as a person does: quicker taps are taken for double taps. */
    static void tap(android.view.View view) throws InterruptedException {
        pause();
        view.performClick();
    }

    static void pause() throws InterruptedException {
        // Advances the main looper's clock by one second, running any delayed tasks due in that
        // window, and also lets 600 ms of real time pass, so the next tap comes after both clocks
        // have moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(600);
    }

    /**
     * Returns the first visible LCAlertDialog among the activity's fragments, or null if none is
     * showing; hidden or dismissed dialogs are skipped.
     */
    static LCAlertDialog dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LCAlertDialog && fragment.isVisible()) {
                return (LCAlertDialog) fragment;
            }
        }
        return null;
    }

    static ListView list(FragmentActivity activity) {
        return activity.findViewById(R.id.list_view);
    }

    /**
     * The fragment in the content container is the current step of the flow (for example init,
     * login or the reset result).
     */
    static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static void tapRow(FragmentActivity activity, int row) throws InterruptedException {
        ListView list = list(activity);
        pause();
        // The row view is built through the adapter because a ListView under Robolectric may not
        // have laid out its children; the row index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Runs what the click handler posted to the main thread, such as a fragment transaction
        // that swaps the current step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player the login opened (through its route): its intent carries the session. */
    static Intent startedPlayer() throws InterruptedException {
        // A one-element array holds the intent because the lambda can only capture effectively
        // final locals. Each getNextStartedActivity call consumes one intent, so intents for other
        // activities are skipped until the player's appears or the wait runs out.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && IPDevicePlayActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // Repeats the check as an assertion, so a timeout fails here with the class name shown
        // instead of a null pointer below.
        assertEquals(IPDevicePlayActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static IPPlayParams params(Intent player) {
        return (IPPlayParams) player.getSerializableExtra("IPPlayActivityParams");
    }

    /** Searches, logs in to the one device with its password and opens the player it starts. */
    static IPDevicePlayActivity logInAndPlay(SimulatedDevice device) throws InterruptedException {
        IPDeviceSearchActivity activity = openSearch(false);
        // Assumes the device being played is the only one on the LAN, so row 0 is that device.
        waitFor(() -> list(activity).getAdapter().getCount() == 1);
        tapRow(activity, 0);
        ((EditText) activity.findViewById(R.id.et_password)).setText(device.password);
        tap(activity.findViewById(R.id.btn_confirm));
        IPDevicePlayActivity player = Robolectric.buildActivity(IPDevicePlayActivity.class, startedPlayer()).setup().get();
        LCVideoView video = player.findViewById(R.id.video_view);
        // Channel 0 is the single live window; the player counts as open only once its state is
        // PLAYING.
        waitFor(() -> video.getPlayState(0) == PlayState.PLAYING);
        assertEquals(PlayState.PLAYING, video.getPlayState(0));
        return player;
    }

    @Test
    public void searchListsTheDevicesOnTheLan() throws Exception {
        // add returns the device it was given, so the password is set inline; the second device is
        // left without one.
        SimulatedLan.add(new SimulatedDevice("4K0A1B2C3D", "192.168.1.20")).password = "admin123";
        SimulatedLan.add(new SimulatedDevice("5L1B2C3D4E", "192.168.1.21"));
        IPDeviceSearchActivity activity = openSearch(false);
        waitFor(() -> list(activity).getAdapter().getCount() == 2);
        assertEquals(2, list(activity).getAdapter().getCount());
        // Row 0 is expected to be the first device added, at 192.168.1.20.
        TextView ip = list(activity).getAdapter().getView(0, null, list(activity)).findViewById(R.id.tv_device_ip);
        assertEquals("192.168.1.20", ip.getText().toString());
    }

    @Test
    public void initThenLoginRefusesAWrongPasswordAndOpensThePlayer() throws Exception {
        // No password is set on this device, and the test expects tapping its row to open the
        // initialisation step rather than the login.
        SimulatedDevice device = SimulatedLan.add(new SimulatedDevice("5L1B2C3D4E", "192.168.1.21"));
        device.port = 37778;
        IPDeviceSearchActivity activity = openSearch(false);
        waitFor(() -> list(activity).getAdapter().getCount() == 1);
        tapRow(activity, 0);
        assertTrue(top(activity) instanceof InitDeviceFragment);
        ((EditText) activity.findViewById(R.id.et_pwd_new)).setText("abcd1234");
        tap(activity.findViewById(R.id.tv_init));
        waitFor(() -> top(activity) instanceof IPDeviceLoginFragment);
        // Initialisation is expected to have written the new password to the simulated device
        // itself.
        assertEquals("abcd1234", device.password);

        EditText password = activity.findViewById(R.id.et_password);
        // The login step is expected to be prefilled with the password just chosen during
        // initialisation.
        assertEquals("abcd1234", password.getText().toString());
        password.setText("wrong999");
        tap(activity.findViewById(R.id.btn_confirm));
        // A wrong password is reported only through a toast, so the test waits for one to appear
        // and then compares its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.mobile_common_bec_common_account_error), ShadowToast.getTextOfLatestToast());

        password.setText("abcd1234");
        tap(activity.findViewById(R.id.btn_confirm));
        waitFor(() -> SimulatedLan.isLoggedIn(device));
        assertTrue(SimulatedLan.isLoggedIn(device));
        // A successful login passes a non-zero login handle to the player inside its serialized
        // parameters.
        assertTrue(params(startedPlayer()).loginSuccessHandle != 0);
    }

    @Test
    public void aDeviceWithoutTheSecureLoginIsLoggedInCompatiblyAfterTwoWarnings() throws Exception {
        SimulatedDevice device = SimulatedLan.add(new SimulatedDevice("6M2C3D4E5F", "192.168.1.22"));
        device.password = "admin123";
        // Turns off the device's high-security login so that the app has to fall back to the
        // compatible login.
        device.highSecurity = false;
        IPDeviceSearchActivity activity = openSearch(false);
        waitFor(() -> list(activity).getAdapter().getCount() == 1);
        tapRow(activity, 0);
        ((EditText) activity.findViewById(R.id.et_password)).setText("admin123");
        tap(activity.findViewById(R.id.btn_confirm));
        for (int warning = 0; warning < 2; warning++) {
            // Remembers the dialog now showing (null on the first pass) and waits for a different
            // one, so the same warning is never confirmed twice; each pass confirms with the
            // right-hand button.
            LCAlertDialog shown = dialog(activity);
            waitFor(() -> dialog(activity) != null && dialog(activity) != shown);
            dialog(activity).getDialog().findViewById(com.mm.android.mobilecommon.R.id.tv_right_btn).performClick();
        }
        waitFor(() -> SimulatedLan.isLoggedIn(device));
        assertTrue(SimulatedLan.isLoggedIn(device));
        // The fallback login is expected to mark the player's parameters as compatible mode.
        assertTrue(params(startedPlayer()).useCompatibleMode);
    }

    @Test
    public void thePlayerShowsTheLiveVideoSetsTheDeviceClockAndShowsTheDetails() throws Exception {
        SimulatedDevice device = SimulatedLan.add(new SimulatedDevice("8P4E5F6G7H", "192.168.1.24"));
        device.password = "admin123";
        // Sets the device's clock one hour (3,600,000 ms) behind; after the time-check tap the
        // offset is expected to be under 5 seconds.
        device.clockOffset = -3600_000;
        IPDevicePlayActivity player = logInAndPlay(device);
        tap(player.findViewById(R.id.check_time));
        waitFor(() -> Math.abs(device.clockOffset) < 5000);
        assertTrue(Math.abs(device.clockOffset) < 5000);
        // The title bar's right image is expected to open the details view, which shows the device
        // id.
        tap(player.findViewById(com.mm.android.mobilecommon.R.id.title_right_image));
        waitFor(() -> player.findViewById(R.id.tv_device_id) != null);
        assertEquals("8P4E5F6G7H", ((TextView) player.findViewById(R.id.tv_device_id)).getText().toString());
    }

    @Test
    public void theDaysRecordsOfTheDevicePlay() throws Exception {
        SimulatedDevice device = SimulatedLan.add(new SimulatedDevice("9Q5F6G7H8J", "192.168.1.25"));
        device.password = "admin123";
        // Midnight today in the default time zone, in epoch milliseconds; the record added below
        // runs from 00:01 to 00:10 of that day (60,000 ms and 600,000 ms after midnight).
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        device.addRecord(0, 1, today + 60_000, today + 600_000, 0);
        IPDevicePlayActivity player = logInAndPlay(device);
        tap(player.findViewById(R.id.main_stream_record));
        // The record screen is a fragment added under this tag, so the test finds it by the tag
        // and waits for it to appear.
        waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("MediaIPDeviceRecordSeekBarFragment") != null);
        MediaIPDeviceRecordSeekBarFragment records = (MediaIPDeviceRecordSeekBarFragment)
                player.getSupportFragmentManager().findFragmentByTag("MediaIPDeviceRecordSeekBarFragment");
        waitFor(() -> records.getVideoView().getPlayState(0) == PlayState.PLAYING);
        assertEquals(PlayState.PLAYING, records.getVideoView().getPlayState(0));
    }

    @Test
    public void passwordResetGoesThroughItsFourSteps() throws Exception {
        SimulatedDevice device = SimulatedLan.add(new SimulatedDevice("7N3D4E5F6G", "192.168.1.23"));
        device.password = "forgotten1";
        device.reservedPhone = "13812345678";
        // true opens the search in reset mode, so tapping a device starts the password reset
        // instead of the login.
        IPDeviceSearchActivity activity = openSearch(true);
        waitFor(() -> list(activity).getAdapter().getCount() == 1);
        tapRow(activity, 0);
        // step 1 reads the description again, step 2 takes the reserved phone
        waitFor(() -> activity.findViewById(R.id.et_phone_number) != null);
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("13812345678");
        // The disclaimer is tapped before submitting, following the order a user would.
        activity.findViewById(R.id.tv_disclaimer).performClick();
        activity.findViewById(R.id.tv_submit).performClick();
        // step 3: the code texted to the phone and the new password
        waitFor(() -> activity.findViewById(R.id.modify_password_new_et) != null && device.securityCode != null);
        ((EditText) ((ViewGroup) activity.findViewById(R.id.et_valid_code)).getChildAt(0)).setText(device.securityCode);
        ((EditText) activity.findViewById(R.id.modify_password_new_et)).setText("newpass123");
        ((EditText) activity.findViewById(R.id.modify_password_new_again)).setText("newpass123");
        tap(activity.findViewById(R.id.tv_confirm));
        // step 4: the result
        waitFor(() -> top(activity) instanceof ResetTipFragment);
        assertEquals("newpass123", device.password);
        assertEquals(activity.getString(R.string.device_pwd_reset_success), ((TextView) activity.findViewById(R.id.tip_txt)).getText().toString());
    }
}
