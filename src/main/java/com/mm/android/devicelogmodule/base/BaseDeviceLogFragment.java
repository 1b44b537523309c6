/*
 * Base for the log flow screens, tying a CommonTitle, a network warning and one tracked
 * DeviceLogDialog to back handling. onCreate calls the initHelpers hook. initViews gets the title
 * from the subclass through createTitle and sends its clicks to onTitleClick. onResume shows a
 * toast when no network is up, unless setCheckNetwork(false) was called. Back, from the title or
 * the host, runs onBackPressed, where interceptBackPress chooses between the exit dialog and
 * popping or finishing. Each show…Dialog method first dismisses the tracked dialog, so
 * deviceLogDialog holds at most one of them at a time.
 */
package com.mm.android.devicelogmodule.base;

import android.os.Bundle;
import android.view.View;

import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.p_devicelog.DeviceLogDialog;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

public abstract class BaseDeviceLogFragment<T extends MvpPresenter> extends BaseMvpFragment<T> implements CommonTitle.TitleClickListener{
    protected CommonTitle titleBar;
    /**
     * Holds the dialog this class opened last. It is cleared only when dismissDeviceLogDialog
     * finds it visible.
     */
    private DeviceLogDialog deviceLogDialog;
    /**
     * Gates only the title's left button in onTitleClick; onBackPressed itself does not read it.
     */
    private boolean backEnabled = true;
    private boolean checkNetwork = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so subclasses can build helpers that their view code uses
        // later.
        initHelpers();
    }

    /** Makes what the screen works with (search, login, sound), once the host is known. */
    protected void initHelpers() {
    }

    /** false: the title's back button is off, as on the screens that must be finished first. */
    protected void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        // titleBar is set in initViews. A call made before that only stores the flag, and the
        // title is not restyled.
        if (titleBar != null) {
            titleBar.setTitleEnabled(enabled, CommonTitle.ID_LEFT);
        }
    }

    /** false: the screen does not warn of a missing network, as on the device's hotspot. */
    protected void setCheckNetwork(boolean check) {
        checkNetwork = check;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkNetwork && getActivity() != null && !NetworkUtils.isNetworkAvailable(getActivity())) {
            showToastInfo(R.string.mobile_common_network_exception);
        }
    }

    @Override
    protected void initViews(View view) {
        // A clickable root consumes touches on its empty areas instead of letting them reach views
        // beneath it.
        view.setClickable(true);
        titleBar = createTitle(view);
        if (titleBar != null) {
            titleBar.setVisibleBottom(View.GONE);
            titleBar.setOnTitleClickListener(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the host treats back as handled. Because the activity pushes the
        // first fragment onto the back stack, a count above 1 means an earlier screen exists to
        // return to; at 1 the host is finished.
        if (interceptBackPress()) {
            showExitDialog();
        } else if (getFragmentManager()!=null && getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }

    protected abstract CommonTitle createTitle(View view);

    protected void dismissDeviceLogDialog() {
        // A dialog that is no longer visible keeps its reference until a later dismiss finds it
        // visible.
        if (deviceLogDialog != null && deviceLogDialog.isVisible()) {
            deviceLogDialog.dismissAllowingStateLoss();
            deviceLogDialog = null;
        }
    }

    /**
     * Does nothing when the fragment has no FragmentManager, since the dialog needs one to show.
     * Cancel only closes the dialog; the exit button finishes the host.
     */
    protected void showExitDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        dismissDeviceLogDialog();
        DeviceLogDialog.Builder builder = new DeviceLogDialog.Builder(getActivity());
        builder.setTitle(R.string.me_tools_dialog_title)
                .setCancelable(false)
                .setMessage(R.string.me_tools_stop_flow_tip)
                .setLeftButton(R.string.common_cancel, new DeviceLogDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DeviceLogDialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setRightButton(R.string.device_manager_exit, new DeviceLogDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DeviceLogDialog dialog, int which) {
                        finish();
                    }
                });
        deviceLogDialog = builder.build();
        deviceLogDialog.setCancelOnTouchOutside(false);
        deviceLogDialog.show(getFragmentManager(), "deviceLogDialog");
    }

    /**
     * With a null listener, the continue button finishes the host; a given listener runs instead.
     * DeviceLogDialog dismisses itself after either one.
     */
    protected void showMessageDialog(int msgId, DeviceLogDialog.OnButtonClickListener onButtonClickListener) {
        if (getFragmentManager() == null) {
            return;
        }
        dismissDeviceLogDialog();
        DeviceLogDialog.Builder builder = new DeviceLogDialog.Builder(getActivity());
        builder.setTitle(R.string.me_tools_dialog_title)
                .setCancelable(false)
                .setMessage(msgId)
                .setLeftButton(R.string.common_cancel, new DeviceLogDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DeviceLogDialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setRightButton(R.string.mobile_common_go_on, onButtonClickListener == null ? new DeviceLogDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DeviceLogDialog dialog, int which) {
                        finish();
                    }
                } : onButtonClickListener);
        deviceLogDialog = builder.build();
        deviceLogDialog.setCancelOnTouchOutside(false);
        deviceLogDialog.show(getFragmentManager(), "deviceLogDialog");
    }

    /**
     * A one-button notice: confirm only closes the dialog, and nothing else runs.
     */
    protected void showConfirmDialog(int msgId) {
        if (getFragmentManager() == null) {
            return;
        }
        dismissDeviceLogDialog();
        DeviceLogDialog.Builder builder = new DeviceLogDialog.Builder(getActivity());
        builder.setTitle(R.string.me_tools_dialog_title)
                .setCancelable(false)
                .setMessage(msgId)
                .setRightButton(R.string.common_confirm, new DeviceLogDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DeviceLogDialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
        deviceLogDialog = builder.build();
        deviceLogDialog.setCancelOnTouchOutside(false);
        deviceLogDialog.show(getFragmentManager(), "deviceLogDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the dismiss that allows state loss, so it still works after the host has saved its
        // state.
        dismissDeviceLogDialog();
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT && backEnabled) {
            onBackPressed();
        }
    }

    /**
     * Hook: subclasses return true to show the exit dialog instead of leaving the screen.
     */
    protected boolean interceptBackPress() {
        return false;
    }
}
