/*
 * Shows a device's name, up to three state buttons (SIM, power, network access) and two switch
 * rows: one for alarm messages, one for large-image alarms. The public fields presenter and
 * deviceId are read when the view is built. onCreateView inflates and binds the layout, hides each
 * state button whose icon id is not positive, fills the texts from presenter, then asks the
 * SwitchListener to load both switch states. A switch tap does not flip the row itself; it reports
 * the requested state to the listener, and the row changes only when a setter such as
 * setAlarmSwitchSelected is called. onResume sizes the window, and onDismiss forwards the event
 * and drops the listeners.
 */
package com.mm.android.devicemodule.devicemainpage.views;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceDetailInfo;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonDialogItem;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class DHLCDeviceDetailInfoDialog extends BaseDialogFragment implements View.OnClickListener, CommonDialogItem.OnSwitchClickListener, CommonDialogItem.OnItemClickListener {

    private TextView deviceNameView;
    private ImageView deviceTypeIcon;
    private TextView simStateButton;
    private TextView electricStateButton;
    private TextView netAccessStateButton;
    private CommonDialogItem alarmNotificationSwitch;
    private CommonDialogItem alarmLargeDiagramSwitch;
    /**
     * Drawable resource ids for the three state buttons; 0 or less hides the matching button in
     * bindViews.
     */
    private int simStateIconRes;
    private int electricStateIconRes;
    private int netAccessIconRes;
    /**
     * Receives the dismiss event in onDismiss, then is cleared together with viewCreatedListener.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private ViewCreatedListener viewCreatedListener;
    /**
     * Source of the name and state texts. When null, bindViews leaves the inflated texts as they
     * are and refreshDeviceState does nothing.
     */
    public DeviceDetailInfo presenter;
    /**
     * Sent with switch changes in onSwitchClick; refreshDeviceState uses presenter.getDeviceId()
     * instead of this field.
     */
    public String deviceId;
    //添加开关状态的接口
    private SwitchListener switchListener;
    //默认不允许点击外部取消
    boolean cancelOnTouchOutside = false;
    //告警消息开关的点击处理
    @Override
    public void onSwitchClick(View view) {
        // The requested state is the inverse of what the row shows now: a selected alarm switch
        // sends false. Without a listener the tap has no effect.
        if (view.getId() == R.id.alarm_notification_switch) {
            boolean alarmEnable = !alarmNotificationSwitch.isSwitchSelected();
            if (switchListener != null) {
                switchListener.onAlarmSwitchChanged(deviceId, alarmEnable);
            }
        } else if (view.getId() == R.id.alarm_large_diagram_notification_switch) {
            boolean alarmEnable = !alarmLargeDiagramSwitch.isSwitchSelected();
            if (switchListener != null) {
                switchListener.onLargeDiagramSwitchChanged(deviceId, alarmEnable);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built, because setStyle only takes effect when called
        // before onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are dropped; the window width
        // is set in adjustWindowLayout instead.
        View view = inflater.inflate(R.layout.device_detail_info_dialog_layout, null);
        bindViews(view);
        // Fires after bindViews, so the switch-row setters below can be used from this callback
        // without null views.
        if (viewCreatedListener != null)
            viewCreatedListener.onViewReady();
        return view;
    }
    /**
     * These setters use rows bound in bindViews; calling them before onCreateView throws a
     * NullPointerException.
     */
    public void setAlarmSwitchSelected(boolean selected){
        alarmNotificationSwitch.setSwitchSelected(selected);
    }
    public void setLargeDiagramSwitchSelected(boolean selected){
        alarmLargeDiagramSwitch.setSwitchSelected(selected);
    }
    public void setAlarmLoadingVisible(boolean visible){
        alarmNotificationSwitch.setLoadingVisible(visible);
    }
    public void setLargeDiagramLoadingVisible(boolean visible){
        alarmLargeDiagramSwitch.setLoadingVisible(visible);
    }
    public void setAlarmNoArrowName(int id){
        alarmNotificationSwitch.setNoArrowName(id);
    }
    public void setLargeDiagramNoArrowName(int id){
        alarmLargeDiagramSwitch.setNoArrowName(id);
    }
    /**
     * Both rows start with the loading indicator shown. It stays until setAlarmLoadingVisible or
     * setLargeDiagramLoadingVisible hides it.
     */
    public void initAlarmSwitch(){
        alarmNotificationSwitch.setTitle(R.string.device_manager_alarm_message_warn);
        alarmNotificationSwitch.setTopLineVisible(false);
        alarmNotificationSwitch.setBottomLineVisible(false);
        alarmNotificationSwitch.setSubVisible(false);
        alarmNotificationSwitch.setLoadingVisible(true);
        alarmNotificationSwitch.setOnSwitchClickListener(this);
    }
    public void initLargeDiagramSwitch(){
        alarmLargeDiagramSwitch.setTitle(R.string.alarm_large_diagram_notification_switch);
        alarmLargeDiagramSwitch.setTopLineVisible(false);
        alarmLargeDiagramSwitch.setBottomLineVisible(false);
        alarmLargeDiagramSwitch.setSubVisible(false);
        alarmLargeDiagramSwitch.setLoadingVisible(true);
        alarmLargeDiagramSwitch.setOnSwitchClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a rotation that recreates the window gets the width for the new
        // orientation.
        adjustWindowLayout();
    }

    /**
     * 调整弹窗的位置和宽度
     */
    private void adjustWindowLayout() {
        // Returns early when the activity is gone or closing. If the dialog or its window is
        // missing, the catch leaves attributes null, which also returns early.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        WindowManager.LayoutParams attributes = null;
        try {
            attributes = getDialog().getWindow().getAttributes();
        } catch (Exception e) {
        }
        if (attributes == null) {
            return;
        }
        int width;
        // Moves the window up by getDensity's value × 100 / 3. For example, 3.0 gives y = -(3.0 ×
        // 100 / 3) = -100 px.
        attributes.y = -(int) (ClickUtils.getDensity(getActivity()) * 100f / 3);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int orientation = getResources().getConfiguration().orientation;
        // Width is 4/5 of widthPixels in portrait and of heightPixels in landscape. For example, a
        // 1080×1920 portrait screen gives 864 px. Any other orientation value falls back to
        // widthPixels.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = dm.widthPixels * 4 / 5;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = dm.heightPixels * 4 / 5;
        } else {
            width = dm.widthPixels * 4 / 5;
        }
        attributes.width = width;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // cancelOnTouchOutside is read once here, so changing it after the view is created does
        // not affect this dialog.
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    private void bindViews(View rootView) {
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name_tv);
        deviceTypeIcon = (ImageView) rootView.findViewById(R.id.device_type_iv);
        simStateButton = (TextView) rootView.findViewById(R.id.sim_state_btn);
        electricStateButton = (TextView) rootView.findViewById(R.id.electric_state_btn);
        netAccessStateButton = (TextView) rootView.findViewById(R.id.netaccess_state_btn);

        alarmNotificationSwitch = (CommonDialogItem) rootView.findViewById(R.id.alarm_notification_switch);
        alarmLargeDiagramSwitch = (CommonDialogItem) rootView.findViewById(R.id.alarm_large_diagram_notification_switch);

        initAlarmSwitch();
        initLargeDiagramSwitch();

        // The icon goes in the top drawable slot, above the button text.
        if (simStateIconRes > 0) {
            simStateButton.setVisibility(View.VISIBLE);
            simStateButton.setCompoundDrawables(null, getResources().getDrawable(simStateIconRes), null, null);
        } else {
            simStateButton.setVisibility(View.GONE);
        }

        if (electricStateIconRes > 0) {
            electricStateButton.setVisibility(View.VISIBLE);
            electricStateButton.setCompoundDrawables(null, getResources().getDrawable(electricStateIconRes), null, null);
        } else {
            electricStateButton.setVisibility(View.GONE);
        }

        if (netAccessIconRes > 0) {
            netAccessStateButton.setVisibility(View.VISIBLE);
            netAccessStateButton.setCompoundDrawables(null, getResources().getDrawable(netAccessIconRes), null, null);
        } else {
            netAccessStateButton.setVisibility(View.GONE);
        }

        if (presenter != null) {
            deviceNameView.setText(presenter.getDeviceName());
            simStateButton.setText(presenter.getSimStateText());
            // String.valueOf turns whatever type getElectricState returns into its string form.
            electricStateButton.setText(String.valueOf(presenter.getElectricState()));
            netAccessStateButton.setText(presenter.getNetAccessText());
        }
        // Called on each view creation, so the switch rows are reloaded whenever the dialog's view
        // is rebuilt.
        refreshDeviceState();

    }

    public void refreshDeviceState(){
        // Needs both the listener and the presenter, and uses the presenter's device id rather
        // than the deviceId field.
        if (switchListener != null && presenter != null) {
            switchListener.onAlarmStateRefresh(presenter.getDeviceId());
            switchListener.onLargeDiagramStateRefresh(presenter.getDeviceId());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listeners are cleared after forwarding, so the dismissed dialog keeps no reference
        // to its host; showing the dialog again needs new ones.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
        dismissListener = null;
        viewCreatedListener = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only reports the click to the tracking helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Host callbacks. The Changed methods carry the requested new state; the Refresh methods ask
     * for the current state to be loaded.
     */
    public interface SwitchListener {
        /**
         * 设备告警开关状态改变时触发
         */
        void onAlarmSwitchChanged(String deviceId, boolean isOpen);
        /**
         * 大图告警开关状态改变时触发
         */
        void onLargeDiagramSwitchChanged(String deviceId,boolean isOpen);

        /**
         * 更新设备告警开关状态
         */
        void onAlarmStateRefresh(String deviceId);
        /**
         * 更新大图告警开关状态
         */
        void onLargeDiagramStateRefresh(String deviceId);
    }

    /**
     * Notified on each onCreateView, right after the views are bound.
     */
    public interface ViewCreatedListener {
        void onViewReady();
    }

    @Override
    public void onItemClick(View v) {

    }
}
