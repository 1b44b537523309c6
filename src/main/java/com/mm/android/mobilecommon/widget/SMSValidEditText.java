/*
 * Lays out an input field and a send button side by side in code. A tap on the button only calls
 * the listener, and the caller starts the countdown itself. The countdown disables the button and
 * counts down its label until onFinish or stopCountDown restores it.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;

/**
 * A field for a code sent by text message, with a button that asks for another one. The button
 * is off for 60 seconds after each request, counting down.
 */
public class SMSValidEditText extends LinearLayout {
    public interface SMSValidClickListener {
        void onValidCodeClick();
    }

    private final EditText codeInput;
    private final TextView sendButton;
    private SMSValidClickListener listener;
    private CountDownTimer countDown;

    public SMSValidEditText(Context context) {
        this(context, null);
    }

    public SMSValidEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        codeInput = new EditText(context);
        addView(codeInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new TextView(context);
        sendButton.setText(R.string.mobile_common_get_valid_code);
        // While the countdown has the button disabled, taps do not reach this handler. With no
        // listener set, a tap does nothing.
        sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onValidCodeClick();
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getValidCode() {
        return codeInput.getText().toString();
    }

    public void setHintText(int resId) {
        codeInput.setHint(resId);
    }

    public void setSMSValidOnclick(SMSValidClickListener listener) {
        this.listener = listener;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        codeInput.addTextChangedListener(watcher);
    }

    public void setFilters(InputFilter[] filters) {
        codeInput.setFilters(filters);
    }

    public void startCountDown() {
        // Cancels any running timer first, so two timers never rewrite the label at once.
        stopCountDown();
        sendButton.setEnabled(false);
        countDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up: for example, 59,990 ms left gives 59 + 1 = 60
                // seconds in the label.
                sendButton.setText(getResources().getString(R.string.mobile_common_resend_after, millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                sendButton.setEnabled(true);
                sendButton.setText(R.string.mobile_common_get_valid_code);
            }
        }.start();
    }

    /**
     * Also works when no timer is running. Either way, the button ends up enabled with its first
     * label.
     */
    public void stopCountDown() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        sendButton.setEnabled(true);
        sendButton.setText(R.string.mobile_common_get_valid_code);
    }
}
