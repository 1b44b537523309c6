/*
 * Shows a device's ID and type read from its arguments. It lets the user copy the ID to the
 * clipboard, go back, and, in compatible mode, open the login-mode screen through ARouter. An
 * optional FragmentLifecycleListener passed to newInstance is told when the view is created and
 * destroyed, using the class's simple name. The listener is dropped on destroy.
 */
package com.mm.android.lc.ipDevice.play;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.lc.ipDevice.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

/**
 * 设备详情 fragment
 */
public class IPDeviceDetailFragment extends BaseFragment {

    /**
     * Read in onCreate from the keys "device_id", "deviceType" and "USE_COMPATIBALE_MODE". With no
     * arguments they stay null and false.
     */
    String deviceId;
    String deviceType;
    private CommonItem loginModeItem;
    boolean useCompatibleMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
            deviceType = getArguments().getString("deviceType");
            useCompatibleMode = getArguments().getBoolean("USE_COMPATIBALE_MODE");
        }
    }

    /**
     * Kept only on this instance, not in the arguments bundle. A fragment re-created by the system
     * from its arguments has none, and the null checks then skip the callbacks.
     */
    private FragmentLifecycleListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ip_device_detail, container, false);
        // Views are wired here, before the view is returned, so they are ready when onViewCreated
        // notifies the listener.
        initViews(view);
        return view;
    }

    public static IPDeviceDetailFragment newInstance(Bundle bundle, FragmentLifecycleListener lifecycleListener) {
        IPDeviceDetailFragment fragment = new IPDeviceDetailFragment();
        fragment.setArguments(bundle);
        fragment.listener = lifecycleListener;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onFragmentViewCreated(getClass().getSimpleName());
        }
    }

    public void initViews(View view) {

        TextView deviceIdText = view.findViewById(R.id.tv_device_id);
        TextView deviceTypeText = view.findViewById(R.id.tv_device_type);
        ImageView copyImg = view.findViewById(R.id.device_copy_item);

        CommonTitle titleBar = view.findViewById(R.id.title);

        copyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A fast repeat tap is dropped but still reported to the tracking helper.
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                copyDeviceIdToClipboard();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int res) {
                // Repeat taps on the title are dropped.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                switch (res) {
                    case CommonTitle.ID_LEFT:
                        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack();
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        titleBar.initView(R.drawable.play_module_common_title_back, 0, R.string.device_detail);

        deviceIdText.setText(deviceId);
        deviceTypeText.setText(deviceType);

        loginModeItem = view.findViewById(R.id.device_login_mode_item);
        loginModeItem.setTitle(R.string.device_manager_device_login_mode);
        // The login-mode entry appears only when the arguments asked for compatible mode.
        loginModeItem.setVisibility(useCompatibleMode ? View.VISIBLE : View.GONE);
        loginModeItem.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/DHDeviceModule/activity/DeviceLoginModeActivityPath").navigation();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public boolean isBackPressBlocked() {
        // When not attached, returns false so the host handles back itself; otherwise it pops one
        // entry if there is one and reports back as handled.
        if (!isAdded()) {
            return false;
        }

        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is cleared after its destroyed callback, so later view callbacks on this
        // instance report nothing.
        if (listener != null) {
            listener.onFragmentDestroyed(getClass().getSimpleName());
            listener = null;
        }
    }

    //将当前SN复制到剪贴板上
    public void copyDeviceIdToClipboard() {
        // Copies the plain device ID with no label; the success toast appears only when the
        // clipboard service was obtained.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText(null, deviceId));
            showToastRes(R.string.common_copy_success);
        }
    }

}
