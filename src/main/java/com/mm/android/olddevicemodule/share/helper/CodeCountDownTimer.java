package com.mm.android.olddevicemodule.share.helper;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.mm.android.olddevicemodule.R;

/**
 * The wait before another code may be sent: the send view shows the seconds left and can't be
 * tapped until the time is up, then offers to send again.
 */
public class CodeCountDownTimer extends CountDownTimer {
    private final Context context;
    private final TextView sendView;

    public CodeCountDownTimer(Context context, TextView sendView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.sendView = sendView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        sendView.setEnabled(false);
        sendView.setText(context.getString(R.string.old_device_code_count_down, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        sendView.setEnabled(true);
        sendView.setText(R.string.mobile_common_send);
    }
}
