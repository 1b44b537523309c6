/*
 * Keeps the channel of the selected window and, on share, asks the device provider for a
 * live-share link that expires SHARE_TIME after now, then opens the system chooser with the link
 * as plain text. refresh or update should run when the selected window changes, so the title
 * button and the cached channel agree. share falls back to reading the selected window when no
 * channel is cached. Only one share request is held at a time: release cancels it, and share calls
 * release before starting another.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.VideoPlayer;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Shares the live picture of the selected window: the cloud makes a share link valid for a day,
 * handed to the phone's share sheet. The title's share button shows for an own channel only.
 */
public class ShareController {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, added to the current time to form
     * the link's expiry.
     */
    private static final long SHARE_TIME = 24 * 3600 * 1000L;
    private final Fragment fragment;
    private final LCVideoView videoView;
    private final CommonTitle title;
    private DHChannel channel;
    private MessageCallback shareCallback;

    public ShareController(Fragment fragment, PlayerListener listener, LCVideoView videoView, CommonTitle title,
                           VideoPlayer videoPlayer, Handler handler) {
        this.fragment = fragment;
        this.videoView = videoView;
        this.title = title;
    }

    /** The selected window's channel, as its properties hold it. */
    public void refresh(int winId) {
        update(winId, (DHChannel) videoView.getObjectProperty(winId, "channelInfo"),
                (DHDevice) videoView.getObjectProperty(winId, "deviceInfo"));
    }

    public void update(int winId, DHChannel channel, DHDevice device) {
        this.channel = channel;
        // The second right title button is enabled only for a channel that is present and not
        // marked shared; a null channel disables it.
        title.setTitleEnabled(channel != null && !channel.isShared(), CommonTitle.ID_RIGHT_2);
    }

    public void share() {
        if (channel == null) {
            refresh(videoView.getSelectedWinID());
        }
        if (channel == null || channel.isShared()) {
            return;
        }
        // Cancels a reply still pending from an earlier tap, so two chooser screens cannot open.
        release();
        shareCallback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // A what of 1 is taken as success, with the link text in obj; the activity check
                // skips the chooser once the fragment is detached.
                if (msg.what == 1 && fragment.getActivity() != null) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, (String) msg.obj);
                    fragment.startActivity(Intent.createChooser(send, fragment.getString(R.string.play_module_share_live)));
                }
            }
        };
        UnifiedApi.getDeviceProvider().setLiveShare(channel.getDeviceId(), channel.getChannelId(),
                System.currentTimeMillis() + SHARE_TIME, shareCallback);
    }

    public void release() {
        if (shareCallback != null) {
            shareCallback.cancel();
            shareCallback = null;
        }
    }
}
