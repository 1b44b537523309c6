/*
 * Shows one SOS alarm and lets the user preview, ignore or disarm it, acting as the view of a
 * SosAlarmPresenter that it creates itself. initData passes the activity intent to the presenter,
 * starts it and sets LCConfiguration.isSosPageShowing, which onDestroyView clears. Two flags block
 * further handling: dealt is set when an sosStopAlarm event arrives, and timedOut when the message
 * queued by scheduleTimeout fires. Once either is set, ignore and disarm only show a tip, and
 * leaving needs no confirmation. finishPage releases the presenter, posts a refresh event with the
 * alarm data and finishes the activity.
 */
package com.mm.android.devicemodule.devicemanager.p_sos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SosAlarmContract;
import com.mm.android.devicemodule.devicemanager.presenter.SosAlarmPresenter;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SOSAlarmFragment<T extends SosAlarmContract.Presenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, SosAlarmContract.View2, CommonTitle.TitleClickListener {

    protected CommonTitle titleBar;
    protected TextView timeText;
    protected TextView infoText;
    protected TextView goPreviewButton;
    protected Handler timeoutHandler;
    /**
     * Both flags only go from false to true; onClick and confirmExit read them to decide whether
     * the alarm can still be acted on.
     */
    protected boolean timedOut;
    protected boolean dealt;
    /**
     * Message code shared by scheduleTimeout, the timeout handler and the removal in
     * onDestroyView.
     */
    private final int timeoutWhat = 0x123;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sos_alarm_layout, container, false);
        return view;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof RenameSuccessEvent) {
            if (UniAlarmMessageType.sosStopAlarm.name().equalsIgnoreCase(event.getCode())) {
                dealt = true;
                if (!((SosAlarmContract.Presenter) presenter).isProcessing()) {
                    showToastInfo(R.string.device_manager_sos_has_dealed_title);
                    finishPage();
                }
            } else if ("event_message_finish_sos_page".equalsIgnoreCase(event.getCode())) {
                finishPage();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending timeout is removed so it cannot fire after the view is gone; timeoutHandler
        // is assumed to have been created in initViews.
        dismissDialogs();
        ((SosAlarmContract.Presenter) presenter).release();
        LCConfiguration.isSosPageShowing = false;
        timeoutHandler.removeMessages(timeoutWhat);
    }

    @Override
    public void setTitle(String title) {
        titleBar.setTitleTextCenter(title);
    }

    @Override
    public void setTimeText(String text) {
        timeText.setText(text);
    }

    @Override
    public void setInfoText(String text) {
        infoText.setText(text);
    }

    @Override
    public void scheduleTimeout(int delay) {
        // A negative delay is replaced with 1000 ms: -1 gives 1000, while 0 fires on the next loop
        // pass.
        timeoutHandler.sendEmptyMessageDelayed(timeoutWhat, delay < 0 ? 1000 : delay);
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        goPreviewButton.setEnabled(enabled);
        // A disabled button is drawn half transparent; initViews starts it disabled.
        goPreviewButton.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void finishPage() {
        ((SosAlarmContract.Presenter) presenter).release();
        EventBus.getDefault().post(new RenameSuccessEvent("event_refresh_sub_message_page", ((SosAlarmContract.Presenter) presenter).getAlarmData()));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void initViews(View persistView) {
        titleBar = (CommonTitle) persistView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, 0);
        titleBar.setOnTitleClickListener(this);
        timeText = (TextView) persistView.findViewById(R.id.sos_time_tv);
        infoText = (TextView) persistView.findViewById(R.id.sos_info_tv);
        goPreviewButton = (TextView) persistView.findViewById(R.id.sos_go_preview_btn);
        setPreviewEnabled(false);
        goPreviewButton.setOnClickListener(this);
        persistView.findViewById(R.id.sos_ignore_btn).setOnClickListener(this);
        persistView.findViewById(R.id.sos_disarm_btn).setOnClickListener(this);
        // When the timeout fires, timedOut is set and the presenter released. The page closes at
        // once only if the presenter is not processing; otherwise it stays with actions blocked.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == timeoutWhat) {
                    timedOut = true;
                    ((SosAlarmContract.Presenter) presenter).release();
                    if (!((SosAlarmContract.Presenter) presenter).isProcessing()) {
                        showToastInfo(R.string.device_manager_sos_overtime_title);
                        finishPage();
                    }
                }
            }
        };
    }

    @Override
    protected void initData() {
        ((SosAlarmContract.Presenter) presenter).parseIntent(getActivity().getIntent());
        ((SosAlarmContract.Presenter) presenter).start();
        LCConfiguration.isSosPageShowing = true;
    }

    @Override
    public void createPresenter() {
        presenter = (T) new SosAlarmPresenter<>(this);
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            confirmExit();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Preview is never blocked by the flags. For ignore and disarm, dealt is checked before
        // timedOut, so an alarm that is both handled and expired shows the handled tip.
        if (id == R.id.sos_go_preview_btn) {
            ((SosAlarmContract.Presenter) presenter).goPreview();
        } else if (id == R.id.sos_ignore_btn) {
            if (dealt) {
                showTipDialog(R.string.device_manager_sos_has_dealed_title, R.string.device_manager_sos_has_dealed_tip);
            } else if (timedOut) {
                showTipDialog(R.string.device_manager_sos_overtime_title, R.string.device_manager_sos_overtime_tip);
            } else {
                ((SosAlarmContract.Presenter) presenter).ignoreAlarm(true);
            }
        } else if (id == R.id.sos_disarm_btn) {
            if (dealt) {
                showTipDialog(R.string.device_manager_sos_has_dealed_title, R.string.device_manager_sos_has_dealed_tip);
            } else if (timedOut) {
                showTipDialog(R.string.device_manager_sos_overtime_title, R.string.device_manager_sos_overtime_tip);
            } else {
                ((SosAlarmContract.Presenter) presenter).disarm();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Confirming the tip always closes the page; the dialog is shown only while an activity is
     * attached.
     */
    private void showTipDialog(int titleId, int tipId) {
        LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity()).setTitle(titleId).setMessage(tipId)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isForbidden) {
                        finishPage();
                    }
                }).build();
        if (getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    private void confirmExit() {
        // While the alarm is still open, leaving needs confirmation: Exit sends
        // ignoreAlarm(false), unlike the ignore button's true, then closes, and Cancel just
        // dismisses the dialog.
        if (!timedOut && !dealt) {
            LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.device_manager_sos_not_deal_title)
                    .setMessage(R.string.device_manager_sos_not_deal_tip)
                    .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int which, boolean isForbidden) {
                            ((SosAlarmContract.Presenter) presenter).ignoreAlarm(false);
                            finishPage();
                        }
                    }).setLeftButton(R.string.common_cancel, null).build();
            if (getActivity() != null) {
                dialog.show(getActivity().getSupportFragmentManager(), "");
            }
        } else {
            finishPage();
        }
    }

    @Override
    public boolean onBackPressed() {
        confirmExit();
        return true;
    }

    /**
     * Assumes the host is a BaseFragmentActivity. dismissAllowingStateLoss is used because
     * teardown may come after the activity state has been saved.
     */
    public void dismissDialogs() {
        if (getActivity() == null) {
            return;
        }
        List<BaseDialogFragment> dialogFragments = ((BaseFragmentActivity) getActivity()).getDialogFragments();
        if (dialogFragments != null) {
            for (BaseDialogFragment dialogFragment : dialogFragments) {
                if (dialogFragment.isVisible()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }
}
