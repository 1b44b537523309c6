/*
 * Builds a focusable popup whose content is a vertical LinearLayout of text rows. setItems
 * rebuilds the rows on each call, and release dismisses the popup and empties them, so setItems
 * must run again before the popup is shown next.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.playmodule.R;

import java.util.List;

/** A list of text items; a tap gives the listener the item's view, its text as tag. */
public class SettingsPopup extends PopupWindow {
    public SettingsPopup(Context context) {
        // The last argument makes the popup focusable, so it takes key input such as back; both
        // wrap-content sizes fit the popup to its widest and total row height.
        super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((LinearLayout) getContentView()).setOrientation(LinearLayout.VERTICAL);
        getContentView().setBackgroundResource(R.color.play_module_menu_bg);
    }

    public void setItems(List<String> items, View.OnClickListener listener) {
        LinearLayout menu = (LinearLayout) getContentView();
        // Old rows are removed first, so calling setItems twice shows only the second list, not
        // both.
        menu.removeAllViews();
        for (String text : items) {
            TextView item = new TextView(menu.getContext());
            item.setText(text);
            item.setTag(text);
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(listener);
            menu.addView(item);
        }
    }

    public void release() {
        dismiss();
        ((LinearLayout) getContentView()).removeAllViews();
    }
}
