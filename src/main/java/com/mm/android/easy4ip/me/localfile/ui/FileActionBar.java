/*
 * Builds three equal-width buttons in code and routes each click, by the button's index, to the
 * ActionBarListener set on the bar. Clicks before a listener is set, or after release, do nothing.
 */
package com.mm.android.easy4ip.me.localfile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mm.android.easy4ip.R;

/**
 * The bar under a local-file grid in edit mode: button 0 shares the selection, button 1 deletes it
 * (ActionBarListener.onSave), button 2 deletes through onDelete (pages that delete in onSave hide it).
 * The buttons are enabled while something is selected.
 */
public class FileActionBar extends LinearLayout {
    /**
     * The indexes here, 0 to 2, are the same ones setButtonVisibility takes.
     */
    private final Button[] buttons = new Button[3];
    private ActionBarListener listener;

    public FileActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Buttons 1 and 2 carry the same delete label.
        int[] labels = {R.string.localfile_share, R.string.localfile_delete, R.string.localfile_delete};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so each lambda keeps its own index.
            final int index = i;
            buttons[i] = new Button(context);
            buttons[i].setText(labels[i]);
            buttons[i].setOnClickListener(v -> onButtonClick(index));
            // A width of 0 with weight 1 splits the bar's width evenly among the buttons.
            addView(buttons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onButtonClick(int index) {
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onShare();
        } else if (index == 1) {
            listener.onSave();
        } else {
            listener.onDelete();
        }
    }

    public void setOnActionBarClickListener(ActionBarListener listener) {
        this.listener = listener;
    }

    public void setBtnState(boolean enabled) {
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setButtonVisibility(int index, int visibility) {
        buttons[index].setVisibility(visibility);
    }

    /**
     * Drops the listener, so clicks are ignored from then on.
     */
    public void release() {
        listener = null;
    }

    public interface ActionBarListener {
        void onSave();

        void onShare();

        void onDelete();
    }
}
