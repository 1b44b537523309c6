/*
 * Base for screens that reach a device and then move on to the log steps. initHelpers builds a
 * search helper, an sc code helper and a login helper, all of which call back into this fragment;
 * onDestroy releases each one. handleLaunchParams picks the next step from the launch parameters:
 * device init, sc code init, a login, or straight to log operation. When a login or operation
 * callback arrives, the collect flag in DeviceLogManager chooses between the download result
 * screen and the collect screen.
 */
package com.mm.android.devicelogmodule.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.contract.DeviceSearchContract;
import com.mm.android.devicelogmodule.contract.LogOperationContract;
import com.mm.android.devicelogmodule.contract.SoftApContract;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.devicelogmodule.presenter.DeviceSearchHelper;
import com.mm.android.devicelogmodule.presenter.LoginHelper;
import com.mm.android.devicelogmodule.presenter.ScCodeHelper;

import java.util.List;

public abstract class BaseDeviceOperationFragment extends BaseDeviceLogFragment<LoginHelper> implements LogOperationContract.LogOperationCallback, DeviceSearchContract.DeviceSearchCallback, SoftApContract.ConnectCallback {
    private LoginHelper loginHelper;
    private DeviceSearchHelper searchHelper;
    private ScCodeHelper scCodeHelper;

    @Override
    protected void initHelpers() {
        searchHelper = new DeviceSearchHelper(this);
        scCodeHelper = new ScCodeHelper(this);
        loginHelper = new LoginHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_device, container, false);
    }

    protected void startTimeout() {
        // 30000 ms is a 30 second limit, run by the login helper.
        loginHelper.start(30000);
    }

    protected void startTimeoutFor(String deviceId) {
        loginHelper.startWithDevice(deviceId, 30000);
    }

    protected void stopTimeout() {
        loginHelper.stop();
    }

    @Override
    public void startLogDownload() {
        dismissDeviceLogDialog();
        // collectDeviceLog comes from the IS_COLLECT_DEVICE_LOG launch extra, which
        // UploadDeviceLogActivity stores in the manager.
        if (!DeviceLogManager.getInstance().collectDeviceLog) {
            DeviceLogActions.showResult(DeviceLogResult.StartDownload, this);
        } else {
            DeviceLogActions.goToCollectLog(this);
        }
    }

    @Override
    public void onOperationFailed() {
        DeviceLogActions.goToDeviceInit(this);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void restartLogTask() {
        if (!DeviceLogManager.getInstance().collectDeviceLog) {
            DeviceLogActions.showResult(DeviceLogResult.StartDownload, this);
        } else {
            DeviceLogActions.goToCollectLog(this);
        }
    }

    @Override
    public void onLoginResult(boolean isSuccess) {
        // Only success moves on. A failed login leaves the screen where it is.
        if (isSuccess) {
            DeviceLogActions.goToLogOperation(this);
        }
    }

    protected void handleLaunchParams(DeviceLogParams params) {
        // Examples: needInit with an empty sc code goes to device init. Without init, a password
        // and an sc code call login(password, scCode, true), and an sc code alone calls
        // loginWithScCode(scCode, true). Without init and with neither value, the flow goes
        // straight to log operation.
        if (params.isNeedInit()) {
            if (TextUtils.isEmpty(params.getScCode())) {
                dismissDeviceLogDialog();
                DeviceLogActions.goToDeviceInit(this);
            } else {
                scCodeHelper.initDevice(params.getScCode());
            }
        } else {
            if (TextUtils.isEmpty(params.getScCode()) && TextUtils.isEmpty(params.getDevicePassword())) {
                dismissDeviceLogDialog();
                DeviceLogActions.goToLogOperation(this);
            } else {
                // the device password takes precedence over the sc code
                String devicePassword = params.getDevicePassword();
                if (!TextUtils.isEmpty(devicePassword)) {
                    searchHelper.login(devicePassword, params.getScCode(), true);
                } else {
                    searchHelper.loginWithScCode(params.getScCode(), true);
                }
            }
        }
    }

    /** The device is the gateway of the hotspot that the phone joined. */
    protected void handleGatewayIp(String gatewayIp) {
        handleLaunchParams(DeviceLogManager.getInstance().createParamsByGateway(gatewayIp));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each helper is nulled after release, so a second pass through onDestroy does not release
        // it again.
        if (loginHelper != null) {
            loginHelper.release();
            loginHelper = null;
        }
        if (scCodeHelper != null) {
            scCodeHelper.release();
            scCodeHelper = null;
        }
        if (searchHelper != null) {
            searchHelper.release();
            searchHelper = null;
        }
    }

    @Override
    public void onDevicesFound(int secondsLeft, List<DEVICE_NET_INFO_EX> list) {
    }

    @Override
    public void onDeviceListReceived(List<DEVICE_NET_INFO_EX> list) {
    }
}
