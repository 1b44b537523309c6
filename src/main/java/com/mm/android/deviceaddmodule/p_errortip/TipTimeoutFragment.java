/*
 * Shows the tip screen for a timeout while adding a device. Five generic action text views are
 * relabelled for each case, and taps on them are forwarded to a presenter. newInstance stores an
 * error code and device type in the arguments. initData builds a TimeoutPresenterImpl, hands both
 * values to initTip, and sets the shared title mode from the error code and the config mode held
 * by DeviceAddInfoManager. The remaining public methods are the presenter's view callbacks. Some
 * choose which slots show and with what text, color and icon; others pop the back stack to a named
 * entry, open another step, post a DeviceAddEvent on EventBus, or offer a device log upload.
 */
package com.mm.android.deviceaddmodule.p_errortip;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.contract.AddDeviceTimeoutContract;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.TimeoutPresenterImpl;
import com.mm.android.deviceaddmodule.views.UploadDeviceLogDialog;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.entity.ClientLogFileInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

/**
 * The view half of AddDeviceTimeoutContract. It makes no choice about which tip to show and only
 * forwards clicks and carries out the layout or navigation the presenter asks for.
 */
public class TipTimeoutFragment extends BaseDevAddFragment implements View.OnClickListener, AddDeviceTimeoutContract.AddDeviceTimeoutView {
    /**
     * Argument key for the int error code. newInstance writes it and initData reads it, so both
     * sides must use this same field.
     */
    public static String errorParamsKey = "error_params";
    /**
     * Argument key for the device type string, which is passed unchanged to the presenter's
     * initTip.
     */
    public static String devTypeParamsKey = "dev_type_params";
    /**
     * Created in initData. onClick dereferences it, so clicks must not reach onClick before
     * initData has run.
     */
    AddDeviceTimeoutContract.AddDeviceTimeoutPresenter presenter;
    /**
     * Five generic slots whose text, color, background, icon and visibility are set per case by
     * the show methods below. A slot that a show method does not touch keeps whatever state it
     * already had.
     */
    TextView action1View;
    TextView action2View;
    TextView action3View;
    TextView action4View;
    TextView action5View;


    /**
     * Packs the error code and device type into the arguments Bundle rather than into fields, so
     * the framework restores them if the fragment is recreated.
     */
    public static TipTimeoutFragment newInstance(int errorCode, String devType) {
        TipTimeoutFragment fragment = new TipTimeoutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(errorParamsKey, errorCode);
        bundle.putString(devTypeParamsKey, devType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_tip_timeout, container, false);
    }

    @Override
    protected void initViews(View view) {
        // Binds the five slots and routes all their clicks to this fragment's onClick, which tells
        // them apart by view id. These fields must be bound before any show method runs, since
        // every show method dereferences them.
        action1View = (TextView) view.findViewById(R.id.tv_action1);
        action2View = (TextView) view.findViewById(R.id.tv_action2);
        action3View = (TextView) view.findViewById(R.id.tv_action3);
        action4View = (TextView) view.findViewById(R.id.tv_action4);
        action5View = (TextView) view.findViewById(R.id.tv_action5);

        action1View.setOnClickListener(this);
        action2View.setOnClickListener(this);
        action3View.setOnClickListener(this);
        action4View.setOnClickListener(this);
        action5View.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The presenter is created even when there are no arguments. In that case initTip is never
        // called and the title mode is left as it was.
        presenter = new TimeoutPresenterImpl(this);
        if (getArguments() != null) {
            int errorCode = getArguments().getInt(errorParamsKey);
            String devType = getArguments().getString(devTypeParamsKey);
            // Only initTip sees the device type. This class uses the error code itself just to
            // pick the title mode below.
            presenter.initTip(errorCode, devType);

            // Only the three codes 3001, 7007 and 7008 look at the config mode; any other code
            // gets TitleMode.MORE.
            if (errorCode == 3001 || errorCode == 7007 || errorCode == 7008) {
                DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
                // MORE2 is chosen only when the config mode string contains LAN (case-sensitive)
                // yet does not equal LAN ignoring case. A mode equal to lan gives MORE through the
                // first test, and one with no LAN in it gives MORE through the second. One with
                // LAN plus other text gives MORE2.
                if (DeviceAddInfo.ConfigMode.LAN.name().equalsIgnoreCase(deviceAddInfo.getConfigMode()) ||
                        !deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.LAN.name())) {
                    DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE);
                } else {
                    DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE2);
                }
            } else {
                DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each id maps to one presenter callback by slot position, not by label. What a tap means
        // therefore depends on which show method last relabelled that slot.
        int id = v.getId();
        if (id == R.id.tv_action1) {
            presenter.onAction1Click();

        } else if (id == R.id.tv_action2) {
            presenter.onAction2Click();
        } else if (id == R.id.tv_action3) {
            presenter.onAction3Click();
        } else if (id == R.id.tv_action4) {
            presenter.onAction4Click();
        } else if (id == R.id.tv_action5) {
            presenter.onAction5Click();
        }
        // Click tracking runs after the presenter callback on every click, including ids that
        // match none of the branches above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showYellowRedGreenBlueLights() {
        action1View.setVisibility(View.VISIBLE);
        action2View.setVisibility(View.VISIBLE);
        action3View.setVisibility(View.VISIBLE);
        action4View.setVisibility(View.VISIBLE);

        action1View.setText(R.string.add_device_flashing_yellow);
        action1View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_yellow_light_color_ffbc17));
        action1View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable1 = getResources().getDrawable(R.drawable.adddevice_light_yellowflash);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // its minimum size first. Without this step the icon would keep empty bounds and not
        // appear.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        action1View.setCompoundDrawables(drawable1, null, null, null);

        action2View.setText(R.string.add_device_solid_red);
        action2View.setTextColor(getActivity().getResources().getColor(R.color.c30));
        action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable2 = getResources().getDrawable(R.drawable.adddevice_light_redalways);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        action2View.setCompoundDrawables(drawable2, null, null, null);

        action3View.setText(R.string.add_device_flashing_green);
        action3View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_green_light_color_12d574));
        action3View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable3 = getResources().getDrawable(R.drawable.adddevice_light_greenflash);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        action3View.setCompoundDrawables(drawable3, null, null, null);

        action4View.setText(R.string.add_device_solid_blue);
        action4View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_blue_light_color_4ea7f2));
        action4View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable4 = getResources().getDrawable(R.drawable.adddevice_light_bluealways);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        action4View.setCompoundDrawables(drawable4, null, null, null);
    }

    @Override
    public void showRedRedGreenGreenLights() {
        action1View.setVisibility(View.VISIBLE);
        action2View.setVisibility(View.VISIBLE);
        action3View.setVisibility(View.VISIBLE);
        action4View.setVisibility(View.VISIBLE);

        action1View.setText(R.string.add_device_flashing_red);
        action1View.setTextColor(getActivity().getResources().getColor(R.color.c30));
        action1View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable1 = getResources().getDrawable(R.drawable.adddevice_light_redflash);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        action1View.setCompoundDrawables(drawable1, null, null, null);

        action2View.setText(R.string.add_device_solid_red);
        action2View.setTextColor(getActivity().getResources().getColor(R.color.c30));
        action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable2 = getResources().getDrawable(R.drawable.adddevice_light_redalways);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        action2View.setCompoundDrawables(drawable2, null, null, null);

        action3View.setText(R.string.add_device_flashing_green);
        action3View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_green_light_color_12d574));
        action3View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable3 = getResources().getDrawable(R.drawable.adddevice_light_greenflash);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        action3View.setCompoundDrawables(drawable3, null, null, null);

        action4View.setText(R.string.add_device_solid_green);
        action4View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_green_light_color_12d574));
        action4View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable4 = getResources().getDrawable(R.drawable.adddevice_light_greenalways);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        action4View.setCompoundDrawables(drawable4, null, null, null);
    }

    @Override
    public void showRetryAndWiredOptions(boolean hasWired, boolean hasQRCode) {
        // Logs a statistics event, using the same string as id and label, every time this layout
        // is shown.
        UnifiedApi.getStatistics().onEvent("J07_device_connecting_router_timeout_common", "J07_device_connecting_router_timeout_common");

        if (hasQRCode) {
            action1View.setVisibility(View.VISIBLE);
            action1View.setText(R.string.add_device_timeout_add_by_qrcode);
            Drawable drawable1 = getResources().getDrawable(R.drawable.adddevice_icon_code);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            action1View.setCompoundDrawables(drawable1, null, null, null);

            action2View.setVisibility(View.VISIBLE);
            // Zeroes only the left padding and reads the other three sides back, so they stay as
            // they were. getPaddingEnd is passed as the right side.
            action2View.setPadding(0, action2View.getPaddingTop(), action2View.getPaddingEnd(), action2View.getPaddingBottom());
            action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
            action2View.setTextColor(getActivity().getResources().getColor(R.color.c40));
            action2View.setText(R.string.mobile_common_retry);
        } else {
            // Without a QR code, slot one is hidden. Retry in slot two then keeps the background
            // and text color it already had, since neither is set in this branch.
            action1View.setVisibility(View.GONE);
            action2View.setPadding(0, action2View.getPaddingTop(), action2View.getPaddingEnd(), action2View.getPaddingBottom());
            action2View.setVisibility(View.VISIBLE);
            action2View.setPadding(0, action2View.getPaddingTop(), action2View.getPaddingEnd(), action2View.getPaddingBottom());
            action2View.setText(R.string.mobile_common_retry);
        }

        if (hasWired) {
            action3View.setVisibility(View.VISIBLE);
            action3View.setPadding(0, action3View.getPaddingTop(), action3View.getPaddingEnd(), action3View.getPaddingBottom());
            action3View.setBackgroundResource(R.drawable.common_border_bg_normal);
            action3View.setTextColor(getActivity().getResources().getColor(R.color.c40));
            action3View.setText(R.string.add_device_add_by_wired);
        } else {
            // A GONE view receives no clicks, so onAction3Click cannot fire when there is no wired
            // option.
            action3View.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRetryButton() {
        action1View.setVisibility(View.VISIBLE);
        action1View.setPadding(0, action1View.getPaddingTop(), action1View.getPaddingEnd(), action1View.getPaddingBottom());
        action1View.setText(R.string.mobile_common_retry);
    }

    @Override
    public void showWaitRetryQuitOptions() {
        action1View.setVisibility(View.VISIBLE);
        action2View.setVisibility(View.VISIBLE);
        action3View.setVisibility(View.VISIBLE);

        action1View.setPadding(0, action1View.getPaddingTop(), action1View.getPaddingEnd(), action1View.getPaddingBottom());
        action2View.setPadding(0, action2View.getPaddingTop(), action2View.getPaddingEnd(), action2View.getPaddingBottom());
        action3View.setPadding(0, action3View.getPaddingTop(), action3View.getPaddingEnd(), action3View.getPaddingBottom());

        action1View.setText(R.string.add_device_continue_to_wait);
        action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
        action2View.setTextColor(getActivity().getResources().getColor(R.color.c40));
        action2View.setText(R.string.mobile_common_retry);
        action3View.setText(R.string.add_device_quit_add_process);
        action3View.setBackgroundResource(R.drawable.common_border_bg_normal);
        action3View.setTextColor(getActivity().getResources().getColor(R.color.c40));
    }

    @Override
    public void showLightStatusWithQrcode(boolean hasQrcode) {
        UnifiedApi.getStatistics().onEvent("J05_device_connecting_router_timeout_TP1", "J05_device_connecting_router_timeout_TP1");
        action2View.setVisibility(View.VISIBLE);
        action3View.setVisibility(View.VISIBLE);
        action4View.setVisibility(View.VISIBLE);
        action5View.setVisibility(View.VISIBLE);

        action2View.setText(R.string.add_device_flashing_red);
        action2View.setTextColor(getActivity().getResources().getColor(R.color.c30));
        action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable1 = getResources().getDrawable(R.drawable.adddevice_light_redflash);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        action2View.setCompoundDrawables(drawable1, null, null, null);

        action3View.setText(R.string.add_device_solid_red);
        action3View.setTextColor(getActivity().getResources().getColor(R.color.c30));
        action3View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable2 = getResources().getDrawable(R.drawable.adddevice_light_redalways);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        action3View.setCompoundDrawables(drawable2, null, null, null);

        action4View.setText(R.string.add_device_flashing_green);
        action4View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_green_light_color_12d574));
        action4View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable3 = getResources().getDrawable(R.drawable.adddevice_light_greenflash);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        action4View.setCompoundDrawables(drawable3, null, null, null);

        // Slot five pairs the add_device_timeout_light_tip9 text with the solid green icon and
        // green text color.
        action5View.setText(R.string.add_device_timeout_light_tip9);
        action5View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_green_light_color_12d574));
        action5View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable4 = getResources().getDrawable(R.drawable.adddevice_light_greenalways);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        action5View.setCompoundDrawables(drawable4, null, null, null);

        // Slot one is hidden outright when there is no QR code, so the light list starts at slot
        // two either way.
        if (hasQrcode) {
            action1View.setVisibility(View.VISIBLE);
            action1View.setText(R.string.add_device_timeout_add_by_qrcode);
            Drawable drawable5 = getResources().getDrawable(R.drawable.adddevice_icon_code);
            drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
            action1View.setCompoundDrawables(drawable5, null, null, null);
        } else {
            action1View.setVisibility(View.GONE);
        }
    }

    @Override
    public void showYellowLightStatusWithQrcode(boolean hasQrcode) {
        UnifiedApi.getStatistics().onEvent("J06_device_connecting_router_timeout_TP1S", "J06_device_connecting_router_timeout_TP1S");
        action2View.setVisibility(View.VISIBLE);
        action3View.setVisibility(View.VISIBLE);
        action4View.setVisibility(View.VISIBLE);

        action2View.setText(R.string.add_device_flashing_yellow);
        action2View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_yellow_light_color_ffbc17));
        action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable1 = getResources().getDrawable(R.drawable.adddevice_light_yellowflash);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        action2View.setCompoundDrawables(drawable1, null, null, null);

        action3View.setText(R.string.add_device_solid_red);
        action3View.setTextColor(getActivity().getResources().getColor(R.color.c30));
        action3View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable2 = getResources().getDrawable(R.drawable.adddevice_light_redalways);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        action3View.setCompoundDrawables(drawable2, null, null, null);

        action4View.setText(R.string.add_device_timeout_light_tip9);
        action4View.setTextColor(getActivity().getResources().getColor(R.color.add_device_timeout_green_light_color_12d574));
        action4View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable3 = getResources().getDrawable(R.drawable.adddevice_light_greenflash);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        action4View.setCompoundDrawables(drawable3, null, null, null);

        if (hasQrcode) {
            action1View.setVisibility(View.VISIBLE);
            action1View.setText(R.string.add_device_timeout_add_by_qrcode);
            Drawable drawable4 = getResources().getDrawable(R.drawable.adddevice_icon_code);
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
            action1View.setCompoundDrawables(drawable4, null, null, null);
        } else {
            action1View.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRedFlashingLight() {
        UnifiedApi.getStatistics().onEvent("J08_device_connecting_router_timeout_G1", "J08_device_connecting_router_timeout_G1");
        action1View.setVisibility(View.VISIBLE);
        action1View.setText(R.string.add_device_flashing_red);
        action1View.setTextColor(getActivity().getResources().getColor(R.color.c30));
        action1View.setBackgroundResource(R.drawable.common_border_bg_normal);
        Drawable drawable1 = getResources().getDrawable(R.drawable.adddevice_light_redflash);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        action1View.setCompoundDrawables(drawable1, null, null, null);
    }

    @Override
    public void showRouterAndNetworkFailed() {
        action1View.setVisibility(View.VISIBLE);
        action1View.setPadding(0, action1View.getPaddingTop(), action1View.getPaddingEnd(), action1View.getPaddingBottom());
        action2View.setVisibility(View.VISIBLE);
        action2View.setPadding(0, action2View.getPaddingTop(), action2View.getPaddingEnd(), action2View.getPaddingBottom());
        action1View.setBackgroundResource(R.drawable.common_border_bg_normal);
        action1View.setTextColor(getActivity().getResources().getColor(R.color.c40));
        action1View.setText(R.string.add_device_timeout_router_failed);
        action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
        action2View.setTextColor(getActivity().getResources().getColor(R.color.c40));
        action2View.setText(R.string.add_device_timeout_network_failed);
    }

    @Override
    public void showRestartButton() {
        action1View.setVisibility(View.VISIBLE);
        action1View.setPadding(0, action1View.getPaddingTop(), action1View.getPaddingEnd(), action1View.getPaddingBottom());
        action1View.setText(R.string.add_device_restart);
    }

    @Override
    public void showRetryAndQuitButtons() {
        action1View.setVisibility(View.VISIBLE);
        action2View.setVisibility(View.VISIBLE);
        action1View.setPadding(0, action1View.getPaddingTop(), action1View.getPaddingEnd(), action1View.getPaddingBottom());
        action2View.setPadding(0, action2View.getPaddingTop(), action2View.getPaddingEnd(), action2View.getPaddingBottom());
        action1View.setText(R.string.mobile_common_retry);
        action2View.setText(R.string.add_device_quit_add_process);
        action2View.setBackgroundResource(R.drawable.common_border_bg_normal);
        action2View.setTextColor(getActivity().getResources().getColor(R.color.c40));
    }

    @Override
    public void showSingleRetryButton() {
        action1View.setVisibility(View.VISIBLE);
        action1View.setPadding(0, action1View.getPaddingTop(), action1View.getPaddingEnd(), action1View.getPaddingBottom());
        action1View.setText(R.string.mobile_common_retry);
    }

    @Override
    public void showConfirmButton() {
        // Relabels only slot one as confirm.
        action1View.setVisibility(View.VISIBLE);
        action1View.setPadding(0, action1View.getPaddingTop(), action1View.getPaddingEnd(), action1View.getPaddingBottom());
        action1View.setText(R.string.common_confirm);
    }

    @Override
    public void popWifiPwdFragment() {
        // Flag 0 pops the entries above the one added under the name wifi_pwd_fragment but keeps
        // that entry, so it becomes the top again.
        getActivity().getSupportFragmentManager().popBackStack("wifi_pwd_fragment", 0);
    }

    @Override
    public void openConfigStep() {
        // Navigates relative to the fragment currently in the R.id.content container, not relative
        // to this fragment. The other open*Step methods do the same.
        DeviceAddNavigator.gotoConfigStep(getActivity().getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Override
    public void popPowerTipAndPostEvent(boolean isAWS) {
        // Pops back to the power tip entry, then posts RETRY_AWS_ACTION when isAWS and
        // RETRY_DEFAULT_ACTION otherwise. popBackStack only queues the pop, so subscribers can
        // receive the event before the pop has been carried out.
        getActivity().getSupportFragmentManager().popBackStack("tip_power_fragment", 0);
        if (isAWS) {
            EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.RETRY_AWS_ACTION));
        } else {
            EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.RETRY_DEFAULT_ACTION));
        }
    }

    @Override
    public void popShowModelFragment() {
        // Same pattern as the other named pops: flag 0 keeps the show_model_fragment entry and
        // removes everything above it.
        getActivity().getSupportFragmentManager().popBackStack("show_model_fragment", 0);
    }

    @Override
    public void backToPrevious() {
        // Delegates to this class's own popBackStack, which pops just the top entry.
        popBackStack();
    }

    @Override
    public void popApTipFragment() {
        // Flag 0 returns to the ap_tip_fragment entry without removing it.
        getActivity().getSupportFragmentManager().popBackStack("ap_tip_fragment", 0);
    }

    @Override
    public void returnToParentWith7007() {
        // Goes to the error tip for the code via the parent fragment, not via the content
        // container used by the open*Step methods. The 7006 and 7008 variants below differ only in
        // the code.
        DeviceAddNavigator.gotoErrorTip(getParentFragment(), 7007);
    }

    @Override
    public void returnToParentWith7006() {
        DeviceAddNavigator.gotoErrorTip(getParentFragment(), 7006);
    }

    @Override
    public void returnToParentWith7008() {
        DeviceAddNavigator.gotoErrorTip(getParentFragment(), 7008);
    }

    @Override
    public void popAllFragments() {
        // A null name with flag 1 (inclusive) pops every entry on the activity's back stack.
        getActivity().getSupportFragmentManager().popBackStack(null, 1);
    }

    @Override
    public void popSecurityCheckFragment() {
        // Flag 0 returns to the security_check_fragment entry without removing it.
        getActivity().getSupportFragmentManager().popBackStack("security_check_fragment", 0);
    }

    @Override
    public void openReconfigStep() {
        DeviceAddNavigator.gotoReconfigStep(getActivity().getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Override
    public void popBackStack() {
        // Pops only the top entry of the activity's fragment manager.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void postTimeoutNotifyEvent() {
        // Only posts the event; any further reaction is left to its subscribers.
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.TIMEOUT_NOTIFY_ACTION));
    }

    @Override
    public void openRecoveryStep() {
        DeviceAddNavigator.gotoRecoveryStep(getActivity().getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Override
    public void openHelpStep() {
        DeviceAddNavigator.gotoHelpStep(getActivity().getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Override
    public void showUploadDeviceLogDialog() {
        UploadDeviceLogDialog uploadDeviceLogDialog = new UploadDeviceLogDialog();
        uploadDeviceLogDialog.setUploadListener(new UploadDeviceLogDialog.UploadListener() {
            @Override
            public void onUpload(final UploadDeviceLogDialog dialog) {
                final DeviceAddInfo deviceInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
                final String deviceSn = deviceInfo.getDeviceSn();
                // With no serial number the tap is ignored, and the dialog stays open.
                if (TextUtils.isEmpty(deviceSn)) {
                    return;
                }
                PermissionHelper permissionRequester = new PermissionHelper(getActivity());
                // Write storage permission is checked first. The upload is only started from
                // onGranted, so if permission is refused the dialog stays open and nothing is
                // uploaded.
                if (!permissionRequester.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    permissionRequester.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // dismissAllowingStateLoss avoids the exception a plain dismiss would
                            // throw if the activity state was saved while the permission prompt
                            // was showing.
                            dialog.dismissAllowingStateLoss();
                            uploadDeviceLog(deviceSn, deviceInfo.getSc(), deviceInfo.getDevicePwd());
                        }
                    });
                } else {
                    dialog.dismissAllowingStateLoss();
                    uploadDeviceLog(deviceSn, deviceInfo.getSc(), deviceInfo.getDevicePwd());
                }
            }
        });
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        uploadDeviceLogDialog.show(getChildFragmentManager(), "UploadDeviceLogDialog");
    }

    private void uploadDeviceLog(String deviceSn, String sc, String devicePwd) {
        // Passes the serial, sc and device password, plus the AddingDeviceLog function id, under
        // plain string keys. These keys and the route path must match what the upload screen
        // reads, since nothing checks them at compile time.
        Bundle bundleUploadLog = new Bundle();
        bundleUploadLog.putString("device_id", deviceSn);
        bundleUploadLog.putString("sc_code_param", sc);
        bundleUploadLog.putString("device_pwd_param", devicePwd);
        bundleUploadLog.putSerializable("COLLECT_DEVICE_LOG_FUNCTION_ID", ClientLogFileInfo.FunctionId.AddingDeviceLog);
        // ARouter resolves the path at run time and starts the activity registered for it. The
        // bundle is attached with with() before navigation.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/DeviceLogModule/activity/UploadDeviceLogActivity")
                .with(bundleUploadLog)
                .navigation();
    }
}
