/*
 * Drives the selected window's siren and white light through provider calls, and mirrors each
 * result on two sets of buttons: the control bar's, addressed by string keys, and the landscape
 * ImageViews. bindViews must run before any method that touches a view, since the views are null
 * until then. Each feature holds one pending MessageCallback that is cancelled when a new request
 * starts, so only the latest reply updates the buttons. The siren's remaining time from a
 * successful reply drives a CountDownTimer that refreshes the countdown text each second, and
 * destroy cancels the timer and both callbacks.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The siren and white light of the selected window's device: the siren sounds for a while with a
 * countdown shown, the white light is the channel's "WhiteLight" switch. The portrait buttons
 * are the control bar's, the landscape ones sit on the right and show with the more button.
 */
public class SoundLightController {
    /**
     * Duration requested when the siren is switched on; 0 is sent to switch it off.
     */
    private static final int SIREN_SECONDS = 10;
    private final Fragment fragment;
    private final LCVideoView videoView;
    private VideoControlBar controlBar;
    private ImageView sirenButton;
    private TextView sirenCountdownText;
    private ImageView whiteLightButton;
    private ImageView moreButton;
    private MessageCallback sirenCallback;
    private MessageCallback lightCallback;
    private CountDownTimer sirenTimer;

    public SoundLightController(Fragment fragment, PlayerListener listener, LCVideoView videoView) {
        this.fragment = fragment;
        this.videoView = videoView;
    }

    public void bindViews(ScrollView controlArea, VideoControlBar controlBar, ImageView sirenButton, TextView sirenCountdownText,
                          ImageView whiteLightButton, ImageView moreButton, ImageView fourScreenButton) {
        this.controlBar = controlBar;
        this.sirenButton = sirenButton;
        this.sirenCountdownText = sirenCountdownText;
        this.whiteLightButton = whiteLightButton;
        this.moreButton = moreButton;
    }

    /**
     * The device and channel are read from the selected window's properties on each call, so they
     * follow window switches without caching; either may be null.
     */
    private DHDevice device() {
        return (DHDevice) videoView.getObjectProperty(videoView.getSelectedWinID(), "deviceInfo");
    }

    private DHChannel channel() {
        return (DHChannel) videoView.getObjectProperty(videoView.getSelectedWinID(), "channelInfo");
    }

    private void showError(Message msg) {
        // Only a BusinessException in obj gets a toast, and only while the fragment is attached.
        if (fragment.getActivity() != null && msg.obj instanceof BusinessException) {
            Toast.makeText(fragment.getActivity(), ErrorCodeUtils.getErrorMessage((BusinessException) msg.obj, fragment.getActivity()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** Sounds (for SIREN_SECONDS) or stops the siren. */
    public void setSiren(final boolean on) {
        DHDevice device = device();
        if (device == null) {
            return;
        }
        // Cancelling the earlier callback keeps a late reply from an earlier press from overriding
        // the newer state.
        if (sirenCallback != null) {
            sirenCallback.cancel();
        }
        sirenCallback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // On success, obj is taken as the seconds the siren still sounds; switching
                    // off passes 0, which clears the countdown whatever obj holds.
                    showSiren(on ? (Integer) msg.obj : 0);
                } else {
                    showError(msg);
                }
            }
        };
        UnifiedApi.getDeviceProvider().setSiren(device.getDeviceId(), on ? SIREN_SECONDS : 0, sirenCallback);
    }

    /** The siren sounds for seconds more (0: it is off). */
    private void showSiren(int seconds) {
        // Any running countdown is cancelled first, so two timers never write the same text.
        stopAll();
        setSirenSelected(seconds > 0);
        if (seconds > 0) {
            sirenTimer = new CountDownTimer(seconds * 1000L, 1000) {
                @Override
                public void onTick(long left) {
                    // Rounds the remaining milliseconds up to whole seconds: with 9,400 ms left,
                    // (9400 + 999) / 1000 = 10, so it shows 10, not 9.
                    String text = String.valueOf((left + 999) / 1000);
                    controlBar.setControlText(text, "control_btn_down_siren");
                    sirenCountdownText.setText(text);
                }

                @Override
                public void onFinish() {
                    // Nulling the field marks the siren as stopped for setSirenSound and
                    // showLandscapePanel, which both test sirenTimer.
                    sirenTimer = null;
                    setSirenSelected(false);
                }
            }.start();
        }
    }

    private void setSirenSelected(boolean on) {
        controlBar.setControlSelected(on, "control_btn_sound_alarm");
        sirenButton.setSelected(on);
        // The landscape countdown shows only while the siren is on and its landscape button is
        // visible, so it stays hidden while that panel is closed.
        sirenCountdownText.setVisibility(on && sirenButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        if (!on) {
            controlBar.setControlText("", "control_btn_down_siren");
        }
    }

    /** The siren's sound goes with the siren: off stops a sounding siren (while talking). */
    public void setSirenSound(boolean on) {
        // Only a running countdown triggers a stop request; passing true does nothing here.
        if (!on && sirenTimer != null) {
            setSiren(false);
        }
    }

    public void setWhiteLight(final boolean on) {
        DHChannel channel = channel();
        if (channel == null) {
            return;
        }
        if (lightCallback != null) {
            lightCallback.cancel();
        }
        lightCallback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // The buttons take the requested state only after the device confirms it.
                    setLightSelected(on);
                } else {
                    showError(msg);
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), "WhiteLight", on, lightCallback);
    }

    private void setLightSelected(boolean on) {
        controlBar.setControlSelected(on, "control_btn_light_white");
        whiteLightButton.setSelected(on);
    }

    /** Reads the white light's state again; a siren's countdown goes on as it was. */
    public void refreshState(boolean force) {
        DHChannel channel = channel();
        if (channel == null) {
            return;
        }
        // Shares lightCallback with setWhiteLight, so a read started now drops the reply of a
        // pending switch, and the reverse.
        if (lightCallback != null) {
            lightCallback.cancel();
        }
        lightCallback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // Here obj is read as a Boolean state; failures are ignored, leaving the
                    // buttons as they were.
                    setLightSelected((Boolean) msg.obj);
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), "WhiteLight", lightCallback);
    }

    /** An alarm of the selected device (its siren went off): its state is read again. */
    public void onAlarmReceived(String msgType, String deviceId) {
        DHDevice device = device();
        if (device != null && TextUtils.equals(device.getDeviceId(), deviceId)) {
            refreshState(true);
        }
    }

    /** The landscape siren and light buttons show (behind the more button). */
    public void show() {
        moreButton.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        moreButton.setVisibility(View.GONE);
        moreButton.setSelected(false);
        sirenButton.setVisibility(View.GONE);
        whiteLightButton.setVisibility(View.GONE);
        sirenCountdownText.setVisibility(View.GONE);
    }

    public void showLandscapePanel() {
        DHChannel channel = channel();
        DHDevice device = device();
        // The siren button shows when either the channel or the device reports Siren; && binds
        // tighter than ||, so each side checks its own object for null.
        boolean siren = channel != null && channel.hasAbilityInDevice("Siren") || device != null && device.hasAbility("Siren");
        boolean light = channel != null && channel.hasAbilityInDevice("WhiteLight");
        sirenButton.setVisibility(siren ? View.VISIBLE : View.GONE);
        whiteLightButton.setVisibility(light ? View.VISIBLE : View.GONE);
        // The countdown reappears on reopening the panel only if a siren timer is still running.
        sirenCountdownText.setVisibility(siren && sirenTimer != null ? View.VISIBLE : View.GONE);
    }

    public void toggleMorePanel() {
        // The more button's selected state stands for whether the landscape panel is open.
        moreButton.setSelected(!moreButton.isSelected());
        if (moreButton.isSelected()) {
            showLandscapePanel();
        } else {
            sirenButton.setVisibility(View.GONE);
            whiteLightButton.setVisibility(View.GONE);
            sirenCountdownText.setVisibility(View.GONE);
        }
    }

    /** Stops the siren's countdown (the device's siren runs out by itself). */
    public void stopAll() {
        // Only the local countdown stops; no request goes to the device.
        if (sirenTimer != null) {
            sirenTimer.cancel();
            sirenTimer = null;
        }
    }

    public void destroy() {
        stopAll();
        if (sirenCallback != null) {
            sirenCallback.cancel();
        }
        if (lightCallback != null) {
            lightCallback.cancel();
        }
    }
}
