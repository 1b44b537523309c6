/*
 * Builds a vertical layout in code: a four-slot bar above a one-pixel divider. Each slot carries
 * its position as a tag, and one shared onClick turns that tag into the position passed to
 * TitleClickListener. The left and right slots show either text or an icon, and each setter clears
 * the other.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar with two tabs between its left and right buttons. Positions: 0 left, 1 first tab,
 * 2 second tab, 3 right; a tap on an enabled one reaches the listener.
 */
public class CommonSwitchTitle extends LinearLayout implements View.OnClickListener {
    public interface TitleClickListener {
        void cancelCallback(int position);
    }

    private final TextView left;
    private final ImageView firstTab;
    private final ImageView secondTab;
    private final TextView right;
    private final View divider;
    private TitleClickListener listener;

    public CommonSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        left = new TextView(context);
        firstTab = new ImageView(context);
        secondTab = new ImageView(context);
        right = new TextView(context);
        // The array order sets the tags: left 0, first tab 1, second tab 2, right 3. onClick and
        // setTitleEnabled rely on these values.
        View[] items = {left, firstTab, secondTab, right};
        for (int i = 0; i < items.length; i++) {
            items[i].setTag(i);
            items[i].setOnClickListener(this);
            // A width of 0 with weight 1 gives the four slots equal widths.
            bar.addView(items[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(bar);
        divider = new View(context);
        divider.setBackgroundColor(0xFFE0E0E0);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    public void setIcons(int leftIcon, int rightIcon, int firstTabIcon, int secondTabIcon) {
        setIconLeft(leftIcon);
        setIconRight(rightIcon);
        firstTab.setImageResource(firstTabIcon);
        secondTab.setImageResource(secondTabIcon);
    }

    /** The tab at position 1 or 2. */
    public View getTabView(int position) {
        // Any position other than 1, such as 0 or 3, returns the second tab.
        return position == 1 ? firstTab : secondTab;
    }

    public void setVisibleBottomDivider(int visibility) {
        divider.setVisibility(visibility);
    }

    /**
     * Position 0 picks the left slot and 3 the right slot; any other value goes through
     * getTabView.
     */
    public void setTitleEnabled(boolean enabled, int position) {
        (position == 0 ? left : position == 3 ? right : getTabView(position)).setEnabled(enabled);
    }

    /**
     * Clears the icon first so the slot shows only the text; setIconLeft does the reverse.
     */
    public void setTitleLeft(int text) {
        left.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        left.setText(text);
    }

    public void setTitleRight(int text) {
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        right.setText(text);
    }

    public void setIconLeft(int icon) {
        left.setText("");
        left.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setIconRight(int icon) {
        right.setText("");
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    @Override
    public void onClick(View v) {
        // The tag set in the constructor is cast back to Integer, so a position from 0 to 3 is
        // reported. Nothing happens while no listener is set.
        if (listener != null && v.isEnabled()) {
            listener.cancelCallback((Integer) v.getTag());
        }
    }
}
