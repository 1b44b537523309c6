/*
 * Settings screen for message push: whether push is on, the daily push period, and whether
 * messages are shown on the home device list. loadSettings fills in the push state and the saved
 * period, creates the presenter, routes taps on the period row and the switch icon to it, and then
 * calls presenter.init. The presenter talks back through the NewMessagePushView methods, such as
 * setPushEnabled, showPeriod and showPeriodSelectDialog. The home-list switch is handled here
 * directly: the local preference is shown first and then replaced by the server value, and a tap
 * changes it only after the server confirms. Periods are "HH:mm-HH:mm" strings stored through
 * PushPeriodSettings.
 */
package com.mm.android.easy4ip.me.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telberen.client.api.user.switches.GetEnable;
import com.telberen.client.api.user.switches.SetEnable;
import com.mm.android.common.baseclass.BaseFragmentActivity;
import com.mm.android.devicemodule.devicemanager.views.TimeSelectDialog;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.settings.presenter.NewMessagePushPresenter;
import com.mm.android.easy4ip.me.settings.view.NewMessagePushView;
import com.mm.android.logic.settings.PushPeriodSettings;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class NewMessagePushActivity extends BaseFragmentActivity implements NewMessagePushView, CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener {

    CommonTitle titleBar;
    CommonItem messageItem;
    RelativeLayout periodLayout;
    ImageView rightIcon;

    public NewMessagePushPresenter presenter;

    /**
     * Begin and end of the push period as shown on screen; showPeriod reads them back to build the
     * stored period string.
     */
    private TextView timeBegin;
    private TextView timeEnd;
    /**
     * Marker shown when the period runs past midnight into the next day.
     */
    private TextView nextDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgpull_notify_setting);
        initViews();
        initMessageItem();
        loadSettings();
    }

    /**
     * The order matters: the presenter must exist before it is set as a click listener, and init
     * runs last, after the switch icon and period texts already show the saved settings.
     */
    private void loadSettings() {
        titleBar.setOnTitleClickListener(this);
        presenter = new NewMessagePushPresenter(this);
        periodLayout.setOnClickListener(presenter);
        rightIcon.setOnClickListener(presenter);

        if (true == UnifiedApi.getPushModule().isMessagePushEnabled()) {
            setPushEnabled(true);
            String timeRange = PushPeriodSettings.getPeriod();
            if (!"".equals(timeRange)) {
                // Expects "HH:mm-HH:mm". For example, "22:00-06:00" gives begin "22:00" and end
                // "06:00", and since 22 > 6 the next-day marker is shown.
                String[] times = timeRange.split("-");
                String begin = times[0];
                String end = times[1];
                if (isTimeAfter(begin, end)) {
                    nextDay.setVisibility(View.VISIBLE);
                } else {
                    nextDay.setVisibility(View.GONE);
                }
                timeBegin.setText(begin);
                timeEnd.setText(end);
            }
        } else {
            setPushEnabled(false);
        }
        presenter.init();
    }

    private void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.msg_setting_title);
        rightIcon = (ImageView) findViewById(R.id.me_settings_msg_right_icon);
        titleBar.initView(R.drawable.common_image_nav_back, 0, R.string.me_setting_recieve_new_message);
        periodLayout = (RelativeLayout) findViewById(R.id.me_settings_period_layout);
        timeBegin = (TextView) findViewById(R.id.me_settings_time_begin);
        timeEnd = (TextView) findViewById(R.id.me_settings_time_end);
        nextDay = (TextView) findViewById(R.id.me_settings_next_day);
    }

    /**
     * Shows the home-list message switch from the local preference, true when unset, so the switch
     * has a value before the server replies.
     */
    private void initMessageItem() {
        messageItem = (CommonItem) findViewById(R.id.device_main_message_display_item);
        messageItem.setTitle(R.string.homePage_message_show);
        messageItem.getTittle().setTextSize(15);
        messageItem.setSubVisible(false);
        messageItem.setSwitchVisible(true);
        messageItem.setBottomLineVisible(false);
        messageItem.setOnSwitchClickListener(this);
        boolean messageDisplay = PreferenceHelper.getInstance(this).getBoolean("HOME_DEVICE_LIST_MESSAGE_DISPLAY", true);
        messageItem.setSwitchSelected(messageDisplay);
        // Sync the switch with the value stored on the server
        UnifiedApi.getPushModule().getSwitchEnable("HomePageAlarm", new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // A what of 1 is treated as success; any other result leaves the local value on
                // screen. Only elements named "HomePageAlarm" are applied: "on" means selected,
                // any other value means off, and the result is written back to the preference.
                if (1 == msg.what) {
                    List<GetEnable.ResponseData.SwitchesElement> elementList = (List<GetEnable.ResponseData.SwitchesElement>) msg.obj;
                    if (elementList != null && elementList.size() > 0) {
                        for (GetEnable.ResponseData.SwitchesElement element : elementList) {
                            if ("HomePageAlarm".equalsIgnoreCase(element.userSwitch)) {
                                messageItem.setSwitchSelected("on".equals(element.enable));
                                PreferenceHelper.getInstance(NewMessagePushActivity.this).putBoolean("HOME_DEVICE_LIST_MESSAGE_DISPLAY", messageItem.isSwitchSelected());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCommonSwitchClick(View v) {
        if (v.getId() == R.id.device_main_message_display_item) {
            // The target state is the opposite of what the switch shows; the switch itself is not
            // flipped here.
            final boolean enable = !messageItem.isSwitchSelected();
            List<SetEnable.RequestData.SwitchesElement> elements = new ArrayList<SetEnable.RequestData.SwitchesElement>();
            SetEnable.RequestData.SwitchesElement element = new SetEnable.RequestData.SwitchesElement();
            element.enable = enable ? "on" : "off";
            element.userSwitch = "HomePageAlarm";
            elements.add(element);
            showProgress("");
            UnifiedApi.getPushModule().setSwitchEnable(elements, new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    NewMessagePushActivity.this.hideProgress();
                    // The progress indicator is hidden for every result, but the preference and
                    // the switch change only on success, so a failed request leaves the old state
                    // on screen.
                    if (1 == msg.what) {
                        PreferenceHelper.getInstance(NewMessagePushActivity.this).putBoolean("HOME_DEVICE_LIST_MESSAGE_DISPLAY", enable);
                        messageItem.setSwitchSelected(enable);
                    }
                }
            });
        }
    }


    /**
     * Returns true when the end time ("HH:mm") is not after the start time,
     * i.e. the period ends on the next day.
     */
    public boolean isTimeAfter(String startDate, String endDate) {
        // Both values are split on ":" and parsed as ints; a value without ":" or with non-digit
        // parts throws. Equal times count as wrapping: "08:30" to "08:30" returns true, while
        // "08:00" to "17:00" returns false.
        String[] start = startDate.split(":");
        String[] end = endDate.split(":");
        int startHour = Integer.parseInt(start[0]);
        int startMinute = Integer.parseInt(start[1]);
        int endHour = Integer.parseInt(end[0]);
        int endMinute = Integer.parseInt(end[1]);
        if (startHour > endHour) {
            return true;
        } else if (startHour == endHour) {
            if (startMinute >= endMinute) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void setPushEnabled(boolean isEnable) {
        rightIcon.setSelected(isEnable);
        periodLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isPushSelected() {
        // The selected state of the switch icon is where the on/off push state is kept and read
        // back.
        return rightIcon.isSelected();
    }

    @Override
    public boolean isBusy() {
        // Always reports not busy.
        return false;
    }

    @Override
    public void showProgress(String content) {
        showLoading(content, false);
    }

    @Override
    public void hideProgress() {
        dismissLoading();
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void showTextToast(String message) {
        showToast(message);
    }

    @Override
    public void showErrorToast(String message, int errorCode) {
        showToastWithCode(message, errorCode);
    }

    @Override
    public void showTip(String toast) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    @Override
    public void showPeriod(String timeRange) {
        // Without a "-", the whole day from 00:00 to 23:59 is shown, and the next-day marker keeps
        // whatever visibility it had before.
        if (timeRange.contains("-")) {
            String[] times = timeRange.split("-");
            String begin = times[0];
            String end = times[1];
            timeBegin.setText(begin);
            timeEnd.setText(end);
            if (isTimeAfter(begin, end)) {
                nextDay.setVisibility(View.VISIBLE);
            } else {
                nextDay.setVisibility(View.GONE);
            }
        } else {
            timeBegin.setText("00:00");
            timeEnd.setText("23:59");
        }
        // Saves whatever the two texts now show, so the full-day default above is saved too. For
        // example, "23:00-07:00" is stored unchanged, with the marker visible.
        PushPeriodSettings.setPeriod(timeBegin.getText().toString() + "-" + timeEnd.getText().toString());
    }

    @Override
    public void showPeriodSelectDialog(int hourBegin, int minuteBegin, int hourEnd, int minuteEnd) {
        // The current period goes in as fragment arguments. The listener hands the picked period
        // to presenter.updatePeriod and then closes the dialog.
        TimeSelectDialog dialog = new TimeSelectDialog();
        dialog.setOnTimeSelectedListener(new TimeSelectDialog.OnTimeSelectedListener() {
            @Override
            public void checkPeriodResult(int beginHour, int beginMinute, int endHour, int endMinute, BaseDialogFragment dialog) {
                presenter.updatePeriod(beginHour, beginMinute, endHour, endMinute);
                dialog.dismiss();
            }
        });
        Bundle arg = new Bundle();
        arg.putInt("BEGIN_HOUR", hourBegin);
        arg.putInt("BEGIN_MINUTE", minuteBegin);
        arg.putInt("END_HOUR", hourEnd);
        arg.putInt("END_MINUTE", minuteEnd);
        dialog.setArguments(arg);
        dialog.show(getSupportFragmentManager(), "PeriodSelectDialog");
    }

    @Override
    public void onTitleClick(int viewId) {
        // Only the left title item closes this screen.
        if (viewId == CommonTitle.ID_LEFT) {
            finish();
        }
    }
}
