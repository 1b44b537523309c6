/*
 * A bottom-anchored, full-width dialog for picking a duration from two wheels: hours from 0 up to
 * a maximum, and minutes limited to "00" or "30". getEndTime turns the choice into seconds. When
 * the view is built, initViews finds the wheels and buttons, and initDefaultValues then sets 00:30
 * and configures both wheels. Each wheel's change listener stores its value as a two-digit string
 * and recomputes getEndTime. That result enables the confirm button, or disables and dims it.
 * setOnConfirmClickListener must be called before the view is created. The cancel button and the
 * back key dismiss the dialog, and onDismiss then forwards to the listener set with
 * setOnDismissListener2.
 */
package com.mm.android.playmodule.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.AbstractWheel;
import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.OnWheelChangedListener;
import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import com.mm.android.playmodule.R;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Locale;

public class EndTimeSettingNoDaysDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Pads to two digits, so 5 becomes "05". It formats the hour wheel labels and the stored
     * hourValue alike.
     */
    private final String timeFormat = "%02d";
    private AbstractWheel minuteWheel;
    private AbstractWheel hourWheel;
    /**
     * Both values are kept as strings and parsed back with Long.valueOf in getEndTime, so they
     * must stay numeric.
     */
    private String hourValue;
    private String minuteValue;
    private TextView confirmBtn;
    private View.OnClickListener confirmListener;
    private DialogInterface.OnDismissListener dismissListener;
    private long endTime = -1;

    public EndTimeSettingNoDaysDialog() {
    }

    /**
     * The default is 0 hours 30 minutes. This must run after initViews has assigned the wheel
     * fields, because setupWheels dereferences them.
     */
    private void initDefaultValues() {
        this.hourValue = String.format(Locale.US, this.timeFormat, 0);
        this.minuteValue = String.format(Locale.US, this.timeFormat, 30);
        setupWheels();
    }

    /**
     * Falls back to the application context when the fragment has no context of its own, such as
     * when it is detached.
     */
    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            context = UnifiedApi.getAppProvider().getAppContext();
        }

        return context;
    }

    /**
     * Gives 6 when the app type is 1 and 24 otherwise. It sets both the top item of the hour wheel
     * and the upper bound checked in getEndTime.
     */
    private int getMaxHours() {
        return UnifiedApi.getAppProvider().getAppType() == 1 ? 6 : 24;
    }

    private void setupWheels() {
        // The adapter range is inclusive, so with a maximum of 24 the wheel shows 25 items, 00 to
        // 24.
        this.hourWheel.setViewAdapter(new NumericWheelAdapter(UnifiedApi.getAppProvider().getAppContext(), 0, this.getMaxHours(), this.timeFormat));
        this.hourWheel.setCyclic(true);
        this.hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
        this.hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                EndTimeSettingNoDaysDialog.this.hourValue = String.format(Locale.US, EndTimeSettingNoDaysDialog.this.timeFormat, newValue);
                long total = EndTimeSettingNoDaysDialog.this.getEndTime();
                if (EndTimeSettingNoDaysDialog.this.confirmBtn != null) {
                    // Confirm is enabled only for a positive, in-range total. For example, 0h +
                    // "00" gives -1 and 24h + "30" gives 88200 > 86400, so it returns -2. Either
                    // way the button is disabled and drawn at 0.3 alpha.
                    ClickUtils.setEnabled(total != -1L && total != -2L, new View[]{EndTimeSettingNoDaysDialog.this.confirmBtn});
                    EndTimeSettingNoDaysDialog.this.confirmBtn.setAlpha(total != -1L && total != -2L ? 1.0F : 0.3F);
                }

            }
        });
        // Parses the stored default "00" to select item 0.
        this.hourWheel.setCurrentItem(Integer.valueOf(this.hourValue));
        this.minuteWheel.setViewAdapter(new ArrayWheelAdapter<>(UnifiedApi.getAppProvider().getAppContext(), new String[]{"00", "30"}));
        this.minuteWheel.setCyclic(false);
        this.minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());
        this.minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The minute value is read back from the adapter's text, so it is always one of
                // the two entries, "00" or "30".
                EndTimeSettingNoDaysDialog.this.minuteValue = (String) ((ArrayWheelAdapter) wheel.getViewAdapter()).getItemText(newValue);
                long total = EndTimeSettingNoDaysDialog.this.getEndTime();
                if (EndTimeSettingNoDaysDialog.this.confirmBtn != null) {
                    ClickUtils.setEnabled(total != -1L && total != -2L, new View[]{EndTimeSettingNoDaysDialog.this.confirmBtn});
                    EndTimeSettingNoDaysDialog.this.confirmBtn.setAlpha(total != -1L && total != -2L ? 1.0F : 0.3F);
                }

            }
        });
        // Index 1 is "30", which matches the default minuteValue.
        this.minuteWheel.setCurrentItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(0, R.style.mobile_common_Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_module_pop_date_edit_no_day_layout, null);
        this.initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getDialog().setCanceledOnTouchOutside(false);

        // Without a window the bottom, full-width sizing below is skipped, but
        // cancel-on-touch-outside is already off.
        if (this.getDialog().getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        this.getDialog().getWindow().setAttributes(params);
    }

    public void setOnDismissListener2(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener set with setOnDismissListener2 runs after the fragment's own handling.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    private void initViews(View view) {
        this.minuteWheel = (AbstractWheel) view.findViewById(R.id.minute_wheel);
        this.hourWheel = (AbstractWheel) view.findViewById(R.id.hour_wheel);
        this.confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        ((TextView) view.findViewById(R.id.cancal_btn)).setOnClickListener(this);
        // The confirm listener is attached only here, so a listener set after the view exists is
        // not applied to this button.
        if (this.confirmListener != null) {
            this.confirmBtn.setOnClickListener(this.confirmListener);
        }

        this.initDefaultValues();
    }

    // Selected duration in seconds; -1 when it is zero, -2 when it exceeds the maximum hours.
    public long getEndTime() {
        // Example: hour "02" and minute "30" give 2*3600 + 30*60 = 9000 seconds, which is within
        // the 6- or 24-hour limit.
        long total = Long.valueOf(this.hourValue) * 60L * 60L + Long.valueOf(this.minuteValue) * 60L;
        long ret;
        if (total <= 0L) {
            ret = -1L;
        } else if (total > (long) this.getMaxHours() * 60L * 60L) {
            ret = -2L;
        } else {
            ret = total;
        }

        return ret;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Registered only on the cancel button in initViews, so any click reaching here just closes
     * the dialog.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first back press acts, since key repeats are ignored. Returning false leaves
        // the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.dismissAllowingStateLoss();
        }

        return false;
    }
}
