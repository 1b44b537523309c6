/*
 * Shows a doorbell's quick replies as a focusable popup of tappable text rows, one per RingBean,
 * which setRingList builds. Each row keeps its own ring and hands it to whichever listener is set
 * when it is tapped. Nothing here closes the popup after a pick.
 */
package com.mm.android.playmodule.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.playmodule.R;

import java.util.List;

/** A doorbell's quick replies, to pick the one it plays to the visitor. */
public class RingtoneReplyPopupWindow extends PopupWindow {
    private OnRingSelectedListener listener;

    public RingtoneReplyPopupWindow(Activity activity, int width, int height) {
        super(new LinearLayout(activity), width, height, true);
        ((LinearLayout) getContentView()).setOrientation(LinearLayout.VERTICAL);
        getContentView().setBackgroundResource(R.color.play_module_menu_bg);
    }

    public void setOnRingSelectedListener(OnRingSelectedListener listener) {
        this.listener = listener;
    }

    public void setRingList(List<RingstoneConfig.RingBean> rings) {
        LinearLayout list = (LinearLayout) getContentView();
        // Old rows go first, so a second call replaces the list rather than adding to it; an empty
        // list leaves the popup empty.
        list.removeAllViews();
        for (final RingstoneConfig.RingBean ring : rings) {
            TextView item = new TextView(list.getContext());
            item.setText(ring.getName());
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setRingList still hears
                    // the taps.
                    if (listener != null) {
                        listener.onRingSelected(ring);
                    }
                }
            });
            list.addView(item);
        }
    }

    public interface OnRingSelectedListener {
        void onRingSelected(RingstoneConfig.RingBean ring);
    }
}
