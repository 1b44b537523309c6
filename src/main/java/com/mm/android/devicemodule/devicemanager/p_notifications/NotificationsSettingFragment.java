/*
 * Shows three notification switches (alarm message, doorbell call, device offline) and passes user
 * taps to a ChannelSettingsPresenter bound to this fragment. initViews wires each CommonItem with
 * its loading indicator on and this fragment as the switch listener, and initData then hands the
 * host activity's intent to the presenter. A tap never flips a switch locally; it asks the
 * presenter for the opposite of the current state. The presenter reflects the outcome through the
 * view methods below, which set the checked state, visibility, loading or load-failed text of each
 * item.
 */
package com.mm.android.devicemodule.devicemanager.p_notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.contract.ChannelSettingsContract;
import com.mm.android.devicemodule.devicemanager.presenter.ChannelSettingsPresenter;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.jjevent.bean.EventBean;
import com.mm.android.mobilecommon.jjevent.JjEventTracker;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class NotificationsSettingFragment<T extends ChannelSettingsContract.ChannelSettingsPresenter> extends
        BaseDeviceFragment<T> implements ChannelSettingsContract.ChannelSettingsView,
        CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener {

    /**
     * The alarm item is shown or hidden directly, while the doorbell and offline items are shown
     * or hidden through their enclosing row layouts.
     */
    protected CommonItem alarmNotificationSwitch;
    protected LinearLayout doorbellCallLayout;
    protected CommonItem doorbellCallSwitch;
    protected LinearLayout offlineNotificationLayout;
    protected CommonItem offlineNotificationSwitch;
    protected CommonTitle titleBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment framework attaches
        // the returned view itself.
        return inflater.inflate(R.layout.fragment_notifications_setting, container, false);
    }

    @Override
    protected View initTitle(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_notifications);
        // Only the left (back) tap has an effect, handled in onTitleClick.
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    protected void initViews(View view) {
        alarmNotificationSwitch = (CommonItem) view.findViewById(R.id.alarm_notification_switch);
        alarmNotificationSwitch.setTitle(R.string.device_manager_alarm_message_warn);
        alarmNotificationSwitch.setSubVisible(false);
        // Each item starts with its loading indicator visible until the presenter calls
        // showItemLoading with false for that position.
        alarmNotificationSwitch.setLoadingVisible(true);
        alarmNotificationSwitch.setOnSwitchClickListener(this);
        doorbellCallLayout = (LinearLayout) view.findViewById(R.id.doorbell_call_notification_layout);
        doorbellCallSwitch = (CommonItem) view.findViewById(R.id.doorbell_call_notification_switch);
        doorbellCallSwitch.setTitle(R.string.device_manager_doorbell_call);
        doorbellCallSwitch.setSubVisible(false);
        doorbellCallSwitch.setLoadingVisible(true);
        doorbellCallSwitch.setOnSwitchClickListener(this);
        offlineNotificationLayout = (LinearLayout) view.findViewById(R.id.device_offline_notification_layout);
        offlineNotificationSwitch = (CommonItem) view.findViewById(R.id.device_offline_notification_switch);
        offlineNotificationSwitch.setTitle(R.string.common_camera_offline);
        offlineNotificationSwitch.setSubVisible(false);
        offlineNotificationSwitch.setLoadingVisible(true);
        offlineNotificationSwitch.setOnSwitchClickListener(this);
    }

    @Override
    public void createPresenter() {
        // Binds the presenter to this fragment as its view, so presenter callbacks land in the set
        // and show methods below.
        this.presenter = (T) new ChannelSettingsPresenter(this);
    }

    @Override
    protected void initData() {
        // The presenter reads its arguments from the host activity's intent; while detached, the
        // presenter gets no intent.
        if (getActivity() != null)
            ((ChannelSettingsContract.ChannelSettingsPresenter) this.presenter).parseIntent(getActivity().getIntent());
    }

    @Override
    public void onTitleClick(int status) {
        // Title ids other than ID_LEFT fall through and are ignored.
        switch (status) {
            case CommonTitle.ID_LEFT:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onCommonSwitchClick(View view) {
        // Each switch reports its own view id; ids that match no item are ignored.
        int id = view.getId();
        // The request carries the negated current state, e.g. a selected alarm switch sends
        // setOnlineEnabled(false); the switch itself changes only when the presenter calls
        // setOnlineChecked.
        if (id == R.id.alarm_notification_switch) {
            ((ChannelSettingsContract.ChannelSettingsPresenter) this.presenter).setOnlineEnabled(!this.alarmNotificationSwitch.isSwitchSelected());
        } else if (id == R.id.doorbell_call_notification_switch) {
            ((ChannelSettingsContract.ChannelSettingsPresenter) this.presenter).setCallEnabled(!this.doorbellCallSwitch.isSwitchSelected());
        } else if (id == R.id.device_offline_notification_switch) {
            boolean onoff = !this.offlineNotificationSwitch.isSwitchSelected();
            // The tracking event is chosen by the requested new state and is sent before the
            // presenter call, whether or not that call succeeds.
            JjEventTracker.onEvent(onoff ? EventBean.EventType.offline_switch_on.type: EventBean.EventType.offline_switch_off.type);
            ((ChannelSettingsContract.ChannelSettingsPresenter) this.presenter).setOfflineEnabled(onoff);
        }
    }

    @Override
    public void setOnlineItemVisible(boolean visible) {
        // Acts on the same item as setChannelOptionVisible, so whichever of the two is called last
        // decides the alarm item's visibility.
        this.alarmNotificationSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnlineChecked(boolean checked) {
        this.alarmNotificationSwitch.setSwitchSelected(checked);
    }

    @Override
    public void setAlarmSwitchEnabled(boolean enable) {
        // The null check makes a call before initViews do nothing.
        if (this.alarmNotificationSwitch != null) {
            this.alarmNotificationSwitch.setSwitchEnable(enable);
        }
    }

    /** The edition without call and offline items shows the alarm item for multi-channel devices only. */
    @Override
    public void setChannelOptionVisible(boolean visible) {
        this.alarmNotificationSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCallItemVisible(boolean visible) {
        // Hides the whole doorbell row, not only the switch.
        this.doorbellCallLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void setCallChecked(boolean checked) {
        this.doorbellCallSwitch.setSwitchSelected(checked);
    }

    @Override
    public void setOfflineItemVisible(boolean visible) {
        this.offlineNotificationLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void setOfflineChecked(boolean checked) {
        this.offlineNotificationSwitch.setSwitchSelected(checked);
    }

    // Item positions: 0 alarm message, 1 doorbell call, 2 device offline.
    @Override
    public void showItemLoading(int itemPosition, boolean loading) {
        // Positions other than 0, 1 and 2 are ignored.
        if (itemPosition == 0) {
            this.alarmNotificationSwitch.setLoadingVisible(loading);
        } else if (1 == itemPosition) {
            this.doorbellCallSwitch.setLoadingVisible(loading);
        } else if (2 == itemPosition) {
            this.offlineNotificationSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void showItemLoadFailed(int itemPosition) {
        switch (itemPosition) {
            case 0:
                // Only the item's text changes to the load-failed message; its loading indicator
                // is left as it was.
                this.alarmNotificationSwitch.setNoArrowName(R.string.device_manager_load_failed);
                return;
            case 1:
                this.doorbellCallSwitch.setNoArrowName(R.string.device_manager_load_failed);
                return;
            case 2:
                this.offlineNotificationSwitch.setNoArrowName(R.string.device_manager_load_failed);
                return;
            default:
                return;
        }
    }
}
