/*
 * Builds a white dialog in code: an icon hidden until setIcon, a padded message, and a row of
 * buttons. Each setPositiveButton or setNegativeButton call appends an equal-width button in call
 * order. The setters return the dialog so calls can be chained. A tap closes the dialog first and
 * then reports which kind of button was pressed.
 */
package com.mm.android.olddevicemodule.share.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an optional icon, a message and buttons added in order; a button closes the dialog
 * and then tells its listener (if any). A positive button of type 1 is a warning (red text).
 */
public class CommonDialog extends Dialog {
    public static final int BUTTON_NEGATIVE = 0;
    public static final int BUTTON_POSITIVE = 1;

    public interface ButtonListener {
        void onClick(CommonDialog dialog, int which);
    }

    private final ImageView iconView;
    private final TextView messageView;
    private final LinearLayout buttons;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        iconView = new ImageView(context);
        // GONE, so a dialog without an icon leaves no empty space above the message.
        iconView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setPadding(48, 48, 48, 48);
        buttons = new LinearLayout(context);
        content.addView(iconView);
        content.addView(messageView);
        content.addView(buttons);
        setContentView(content);
    }

    public CommonDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public CommonDialog setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public CommonDialog setPositiveButton(String text, ButtonListener listener) {
        // Type 0 gives a normal button; only type 1 turns the text red.
        return setPositiveButton(text, 0, listener);
    }

    public CommonDialog setPositiveButton(String text, int buttonType, ButtonListener listener) {
        Button button = addButton(text, BUTTON_POSITIVE, listener);
        if (buttonType == 1) {
            button.setTextColor(Color.RED);
        }
        return this;
    }

    public CommonDialog setNegativeButton(String text, ButtonListener listener) {
        addButton(text, BUTTON_NEGATIVE, listener);
        return this;
    }

    /**
     * Both button kinds are built here. which is captured per button, so two positive buttons both
     * report BUTTON_POSITIVE.
     */
    private Button addButton(String text, final int which, final ButtonListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no listener was given.
                dismiss();
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                }
            }
        });
        // Width 0 with weight 1 splits the row evenly; for example, two buttons each take half.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
