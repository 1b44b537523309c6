/*
 * Entry screen for the device log flow. onCreate copies the launch extras (device id, sc code,
 * device password, collect flag and function id) into the DeviceLogManager singleton, then shows
 * one first fragment in R.id.content: SearchDeviceFragment when the device id is non-empty,
 * otherwise LANGuildFragment. onDestroy tears the shared session down. It logs out the SDK handle
 * held by the manager, clears the stored login and device info, and releases the connection helper
 * and then the manager.
 */
package com.mm.android.devicelogmodule;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.INetSDK;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragmentActivity;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.devicelogmodule.p_devicelog.LANGuildFragment;
import com.mm.android.devicelogmodule.p_deviceoperation.SearchDeviceFragment;
import com.mm.android.mobilecommon.entity.ClientLogFileInfo;
import com.mm.android.mobilecommon.utils.ConnectionHelper;

public class UploadDeviceLogActivity extends BaseDeviceLogFragmentActivity {
    /**
     * Starts from LANGuildFragment and switches to SearchDeviceFragment only when the caller
     * passed a device id.
     */
    private BaseDeviceLogFragment getFragment(boolean hasDeviceId) {
        BaseDeviceLogFragment targetFragment = LANGuildFragment.newInstance();
        if (hasDeviceId) {
            targetFragment = SearchDeviceFragment.newInstance(true);
        }
        return targetFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_frame_layout);
        String deviceId = null;
        // Without extras, deviceId stays null, the manager is left as it was, and the LAN guide
        // screen is shown.
        if(getIntent() !=null && getIntent().getExtras() != null){
            deviceId = getIntent().getExtras().getString("device_id");
            String scCode = getIntent().getExtras().getString("sc_code_param");
            String devicePwd = getIntent().getExtras().getString("device_pwd_param");
            boolean isCollectDeviceLog = getIntent().getExtras().getBoolean("IS_COLLECT_DEVICE_LOG", false);
            ClientLogFileInfo.FunctionId id = (ClientLogFileInfo.FunctionId)getIntent().getExtras().getSerializable("COLLECT_DEVICE_LOG_FUNCTION_ID");
            DeviceLogManager.getInstance().collectDeviceLog = isCollectDeviceLog;
            DeviceLogManager.getInstance().functionId = id;
            DeviceLogManager.getInstance().setDeviceId(deviceId);
            DeviceLogManager.getInstance().setDevicePassword(devicePwd);
            DeviceLogManager.getInstance().setScCode(scCode);
        }
        // The first fragment is pushed onto the back stack, so the count is 1 while it is alone.
        // BaseDeviceLogFragment.onBackPressed then finishes the activity instead of popping to an
        // empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, getFragment(!TextUtils.isEmpty(deviceId))).addToBackStack(null).commit();
    }

    @Override
    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The login handle is read from the manager here, before the manager is released at the
        // end of this method.
        INetSDK.Logout(DeviceLogManager.getInstance().getDeviceLogParams().getLoginSuccessHandle());
        DeviceLogActions.clearLoginInfo();
        DeviceLogActions.clearDeviceInfo();
        ConnectionHelper.getInstance(this).release();
        DeviceLogManager.getInstance().release();
    }
}
