/*
 * Reads the cloud switch through the push module once init runs, and writes it back when the icon
 * is tapped. Both callbacks treat msg.what of 1 as success and hand any other result's msg.arg1
 * code to showError. The period is read from PushPeriodSettings and split into four numbers for
 * the picker. The picked values come back through updatePeriod to be formatted for the view. The
 * presenter keeps no state besides the view, so the switch's shown state lives only in the view.
 */
package com.mm.android.easy4ip.me.settings.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.settings.view.NewMessagePushView;
import com.mm.android.logic.settings.PushPeriodSettings;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.telberen.client.api.user.switches.GetEnable;
import com.telberen.client.api.user.switches.SetEnable;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The message push settings: the account's "MessagePush" switch in the cloud (read when the page
 * opens, turned on or off by the switch icon) and the push period (picked from the period row).
 */
public class NewMessagePushPresenter implements View.OnClickListener {
    /**
     * The same key names the switch when it is read and when it is written, and it is matched
     * without case in the reply.
     */
    public static final String MESSAGE_PUSH = "MessagePush";

    private final NewMessagePushView view;

    public NewMessagePushPresenter(NewMessagePushView view) {
        this.view = view;
    }

    /** Shows the switch as the cloud holds it. */
    public void init() {
        UnifiedApi.getPushModule().getSwitchEnable(MESSAGE_PUSH, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (msg.what != 1) {
                    showError(msg);
                    return;
                }
                // msg.obj is the cloud's list of switches. Every element named MessagePush sets
                // the view, so with duplicates the last one wins.
                for (GetEnable.ResponseData.SwitchesElement element : (List<GetEnable.ResponseData.SwitchesElement>) msg.obj) {
                    if (MESSAGE_PUSH.equalsIgnoreCase(element.userSwitch)) {
                        view.setPushEnabled("on".equals(element.enable));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.me_settings_msg_right_icon) {
            // The request asks for the opposite of what the icon shows. The icon itself changes
            // only after the cloud agrees.
            switchPush(!view.isPushSelected());
        } else if (v.getId() == R.id.me_settings_period_layout) {
            String period = PushPeriodSettings.getPeriod();
            // A stored period without a dash falls back to the whole day: for example, "" gives 0,
            // 0, 23, 59.
            int[] t = parse(period.contains("-") ? period : "00:00-23:59");
            view.showPeriodSelectDialog(t[0], t[1], t[2], t[3]);
        }
    }

    private void switchPush(final boolean enable) {
        SetEnable.RequestData.SwitchesElement element = new SetEnable.RequestData.SwitchesElement();
        element.userSwitch = MESSAGE_PUSH;
        element.enable = enable ? "on" : "off";
        view.showProgress("");
        UnifiedApi.getPushModule().setSwitchEnable(Collections.singletonList(element), new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                view.hideProgress();
                // On failure the view keeps its previous state and only the error is shown. The
                // progress is hidden either way.
                if (msg.what == 1) {
                    view.setPushEnabled(enable);
                } else {
                    showError(msg);
                }
            }
        });
    }

    public void updatePeriod(int beginHour, int beginMinute, int endHour, int endMinute) {
        // Locale.US keeps ASCII digits: 8, 5, 22, 0 gives "08:05-22:00".
        view.showPeriod(String.format(Locale.US, "%02d:%02d-%02d:%02d", beginHour, beginMinute, endHour, endMinute));
    }

    private void showError(Message msg) {
        view.showErrorToast(ErrorCodeUtils.getErrorMessage(msg.arg1), msg.arg1);
    }

    private static int[] parse(String period) {
        // Turning the dash into a colon leaves four fields: "08:30-22:15" becomes "08:30:22:15"
        // and then 8, 30, 22, 15.
        String[] parts = period.replace('-', ':').split(":");
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }
}
