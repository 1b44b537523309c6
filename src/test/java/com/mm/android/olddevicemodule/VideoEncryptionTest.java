package com.mm.android.olddevicemodule;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.devicemanager.p_videoencryption.VideoEncryptionActivity;
import com.mm.android.logic.db.DeviceDbManager;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.olddevicemodule.view.encryption.EncryptionPasswordActivity;
import com.mm.android.olddevicemodule.view.encryption.EncryptionUpdatePwdFragment;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class VideoEncryptionTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
        DeviceDbManager.getInstance().reset();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The camera's records encrypted with key (the device's own serial = not encrypted). */
    private void encryptWith(String key) throws Exception {
        Easy4IpComponentApi.instance().SetRecordCryptKey(CAMERA, key);
        // The cloud's encryptMode is updated together with the SDK key: "default" when the key is
        // the serial, "custom" otherwise.
        cloud.state.find("devices", "deviceId", CAMERA).put("encryptMode", key.equals(CAMERA) ? "default" : "custom");
        // Reloading makes the cached device pick up the new encryptMode.
        loadDevices();
    }

    /** Opens the camera's page through the route, as the live share prompt does. */
    private static VideoEncryptionActivity open() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("device_id", CAMERA);
        UnifiedApi.getAppProvider().goEncryptionSetting(caller, args);
        // The route only starts an activity from the caller, so the page is built here from that
        // started intent.
        return Robolectric.buildActivity(VideoEncryptionActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static EncryptionPasswordActivity passwordPage(Intent intent) {
        // A route that opened some other page fails here, before any field lookups.
        assertEquals(EncryptionPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EncryptionPasswordActivity.class, intent).setup().get();
    }

    /**
     * Fills both password fields and taps the title's right image, which acts as save. It works on
     * any view holding these ids, both an activity's decor view and a fragment's view.
     */
    private static void savePassword(View page, String password, String again) {
        ((EditText) page.findViewById(R.id.et_input_psw)).setText(password);
        ((EditText) page.findViewById(R.id.et_input_psw_again)).setText(again);
        page.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
    }

    private static boolean isKey(String key) {
        // The key is passed through PasswordUtils.encodePassword before the check, and a result of
        // 0 counts as a match.
        return Easy4IpComponentApi.instance().CheckRecordCryptKey(CAMERA, PasswordUtils.encodePassword(key)) == 0;
    }

    /** Taps the view (the switch or change password) and types the password asked for. */
    private static void typeOldPassword(VideoEncryptionActivity page, int tapped, String password) throws Exception {
        page.findViewById(tapped).performClick();
        // The dialog is shown asynchronously and is found by its class-name tag.
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(VideoEncryptInputDialog.class.getName()) != null);
        AlertDialog dialog = (AlertDialog) ((VideoEncryptInputDialog) page.getSupportFragmentManager()
                .findFragmentByTag(VideoEncryptInputDialog.class.getName())).getDialog();
        ((EditText) dialog.findViewById(com.mm.android.playmodule.R.id.et_encrypt_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void encryptionIsSwitchedOnWithANewPasswordButNotWithTheSerialAndOffWithThePassword() throws Exception {
        // With the serial as key, encryption starts off, so the switch is unselected.
        encryptWith(CAMERA);
        VideoEncryptionActivity page = open();
        View encryption = page.findViewById(R.id.video_encryption_img);
        assertFalse(encryption.isSelected());
        encryption.performClick();
        // Switching on first asks for confirmation in an LCAlertDialog; its right button goes on.
        waitFor(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LCAlertDialog));
        page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LCAlertDialog).findFirst().get()
                .getView().findViewById(com.mm.android.mobilecommon.R.id.tv_right_btn).performClick();
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        EncryptionPasswordActivity set = passwordPage(started);

        // The serial is refused, with the no-serial rule shown as a toast, and the page stays
        // open.
        savePassword(set.getWindow().getDecorView(), CAMERA, CAMERA);
        assertEquals(set.getString(R.string.device_modify_password_rule_no_sn), ShadowToast.getTextOfLatestToast());
        savePassword(set.getWindow().getDecorView(), "Secret-12", "Secret-12");
        waitFor(set::isFinishing);
        // A valid password finishes the page with RESULT_OK and updates all three places: the SDK
        // key, the cached encryptMode and the cached cloud password.
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(isKey("Secret-12"));
        assertEquals("custom", UnifiedApi.getDeviceCacheManager().getDevice(CAMERA).getEncryptMode());
        assertEquals("Secret-12", UnifiedApi.getDeviceCacheManager().getDeviceExtra(CAMERA).getCloudEncryptPassword());

        // The result is handed to the settings page here; only after it does the switch turn
        // selected and the password options show.
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(encryption.isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.password_function_layout).getVisibility());

        // Switching off asks for the current password and then restores the serial as key and
        // "default" as the mode.
        typeOldPassword(page, R.id.video_encryption_img, "Secret-12");
        waitFor(() -> !encryption.isSelected());
        assertTrue(isKey(CAMERA));
        assertEquals("default", UnifiedApi.getDeviceCacheManager().getDevice(CAMERA).getEncryptMode());
    }

    @Test
    public void thePasswordIsChangedAfterTheOldOneIsCheckedAndAWrongOneRefused() throws Exception {
        encryptWith("Secret-12");
        VideoEncryptionActivity page = open();
        assertTrue(page.findViewById(R.id.video_encryption_img).isSelected());

        // A wrong old password shows a retry toast and starts no page.
        typeOldPassword(page, R.id.device_settings_modify_psw_tx, "Secret-13");
        waitFor(() -> page.getString(R.string.playback_pwd_error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());

        typeOldPassword(page, R.id.device_settings_modify_psw_tx, "Secret-12");
        // The password page is started only after the old password is checked asynchronously, so
        // this peeks first and then takes the intent.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        // The change path marks the password page as an update.
        assertTrue(started.getBooleanExtra("IS_UPDATE_PASSWORD", false));
        EncryptionPasswordActivity update = passwordPage(started);
        savePassword(update.getWindow().getDecorView(), "Newer-345", "Newer-345");
        waitFor(update::isFinishing);
        assertTrue(isKey("Newer-345"));
        assertEquals("Newer-345", UnifiedApi.getDeviceCacheManager().getDeviceExtra(CAMERA).getCloudEncryptPassword());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToTheAccountsEmail() throws Exception {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
        LoginTest.logIn(Robolectric.buildActivity(UserLoginActivity.class).setup().get(), "demo@example.com", "demo1234");
        encryptWith("Secret-12");
        VideoEncryptionActivity page = open();
        page.findViewById(R.id.device_settings_forget_psw_tx).performClick();
        EncryptionPasswordActivity forget = passwordPage(shadowOf(page).getNextStartedActivity());
        // The tip shows the account's email domain, so the user can see where the code goes.
        assertTrue(((TextView) forget.findViewById(R.id.encryption_tip)).getText().toString().contains("@example.com"));

        forget.findViewById(R.id.register_code_count_down).performClick();
        waitFor(() -> forget.getString(R.string.user_register_look_email).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the cloud stored for the account and checks that it was issued for
        // CloudStorage.
        JSONObject sent = cloud.state.find("validCodes", "account", "demo@example.com");
        assertEquals("CloudStorage", sent.getString("usage"));
        String code = sent.getString("code");
        EditText codeInput = forget.findViewById(R.id.register_code);
        // Picks whichever of two fixed codes differs from the real one, so the entry is surely
        // wrong.
        codeInput.setText(code.equals("123456") ? "654321" : "123456");
        forget.findViewById(R.id.register_code_next).performClick();
        waitFor(() -> forget.getString(R.string.user_register_code_invalid).equals(ShadowToast.getTextOfLatestToast()));

        codeInput.setText(code);
        forget.findViewById(R.id.register_code_next).performClick();
        // A valid code replaces the fragment in the comment container with the password update
        // fragment.
        waitFor(() -> forget.getSupportFragmentManager().findFragmentById(R.id.comment) instanceof EncryptionUpdatePwdFragment);
        Fragment update = forget.getSupportFragmentManager().findFragmentById(R.id.comment);
        // The update fragment uses the same field and save ids, so savePassword works on its view.
        savePassword(update.getView(), "Reset-678", "Reset-678");
        waitFor(forget::isFinishing);
        assertTrue(isKey("Reset-678"));
    }
}
