/*
 * Builds a focusable popup whose scrolling content is a vertical list that a
 * PopupChannelController fills, reloading it on creation and on each refresh call. When the
 * controller reports a picked channel, the popup closes and then hands the channel key to its
 * action listener, if one is set.
 */
package com.mm.android.playmodule.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.channel.PopupChannelController;

/**
 * The live view's channel popup: the account's channels, to pick the one the selected window
 * plays.
 */
public class RecordPopupWindow extends PopupWindow implements PopupChannelController.Listener {
    private final PopupChannelController channelController;
    private PopupActionListener listener;
    private Activity activity;

    public RecordPopupWindow(Activity activity, int width, int height) {
        // The content is a ScrollView made here, and the constructor casts getContentView back to
        // it, so it has to stay a ScrollView.
        super(new ScrollView(activity), width, height, true);
        this.activity = activity;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.color.play_module_menu_bg);
        ((ScrollView) getContentView()).addView(list);
        // The controller fills list and reports picks back through this popup's onChannelPicked.
        channelController = new PopupChannelController(list, this);
        channelController.reload();
    }

    public void setActionListener(PopupActionListener listener) {
        this.listener = listener;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public PopupChannelController getChannelController() {
        return channelController;
    }

    public void refreshChannels(Context context) {
        channelController.reload();
    }

    /**
     * Devices and channels refresh the same way, by reloading the controller; context is not used.
     */
    public void refreshDevices(Context context) {
        channelController.reload();
    }

    public void updateLayout(int width, int height, int gravity) {
        // Only the size is applied; gravity is not used.
        update(width, height);
    }

    @Override
    public void onChannelPicked(String channelUuid) {
        // The popup is already dismissed when the listener hears the pick.
        dismiss();
        if (listener != null) {
            listener.onChannelSelected(channelUuid);
        }
    }

    public interface PopupActionListener {
        void onChannelSelected(String channelUuid);
    }
}
