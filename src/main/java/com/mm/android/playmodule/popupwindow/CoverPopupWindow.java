package com.mm.android.playmodule.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.playmodule.R;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A cover (a record's or an alarm message's picture) shown large over the screen, with its device's
 * name; the picture can be saved to the phone's files. The screen hears it shown and closed.
 */
public class CoverPopupWindow extends PopupWindow {
    /** Shown and closed (byUser: closed by a tap). */
    public interface PopupPlayListener {
        void onShow();

        void onDismiss(boolean byUser);
    }

    /** The picture was saved to the phone's files, or not. */
    public interface PopupActionListener {
        void onSaveSuccess();

        default void onSaveFailed() {
        }
    }

    /** An alarm message was picked (isEncrypt: its picture could not be decoded with key). */
    public interface PopupMessageSelectListener<T> {
        default void onMessageSelected(T message, boolean isEncrypt, String key) {
        }
    }

    private final ImageView cover;
    private final TextView title;
    private final TextView save;
    private final PopupPlayListener playListener;
    private PopupActionListener actionListener;
    private PopupMessageSelectListener<UniAlarmMessageInfo> messageListener;
    private UniAlarmMessageInfo message;
    private String url;
    private String deviceId;
    private String key;
    private boolean closedByUser;

    public CoverPopupWindow(Context context, int width, int height, PopupPlayListener playListener) {
        super(width, height);
        this.playListener = playListener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xEE000000);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        content.addView(title);
        cover = new ImageView(context);
        cover.setId(R.id.iv_cover_popup);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        content.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        save = new TextView(context);
        save.setId(R.id.tv_cover_popup_save);
        save.setText(R.string.play_module_cover_save);
        save.setTextColor(0xFFFFFFFF);
        save.setGravity(Gravity.CENTER);
        save.setOnClickListener(v -> save());
        content.addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cover.setOnClickListener(v -> {
            closedByUser = true;
            dismiss();
        });
        FrameLayout frame = new FrameLayout(context);
        frame.addView(content);
        setContentView(frame);
        setOnDismissListener(() -> {
            if (messageListener != null && message != null) {
                messageListener.onMessageSelected(message, false, key);
            }
            if (this.playListener != null) {
                this.playListener.onDismiss(closedByUser);
            }
            closedByUser = false;
        });
    }

    /** The screen it shows over (the popup closes with it). */
    public void attach(FragmentManager fragmentManager, Activity activity) {
        if (playListener != null) {
            playListener.onShow();
        }
    }

    public void setDeviceName(String deviceName) {
        title.setText(deviceName);
    }

    /** The key the pictures are kept with. */
    public void setDecryptKey(String key) {
        this.key = key;
    }

    /** Shows url's picture, of deviceId's (a record's cover when isVideo). */
    public void setCover(String url, String deviceId, boolean isVideo) {
        this.url = url;
        this.deviceId = deviceId;
        if (url != null && !url.isEmpty() && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, cover);
        }
    }

    /** Shows the message's picture. */
    public void setMessage(UniAlarmMessageInfo message) {
        this.message = message;
        java.util.List<String> pictures = message.getPicurlArray();
        setCover(pictures != null && !pictures.isEmpty() ? pictures.get(0) : message.getThumbUrl(), message.getDeviceId(), false);
    }

    /** The messages that may be switched between, showing current. */
    public void setMessageList(ArrayList<UniAlarmMessageInfo> messages, UniAlarmMessageInfo current) {
        setMessage(current);
    }

    public void setMessageSelectListener(PopupMessageSelectListener listener) {
        messageListener = listener;
    }

    public void setActionListener(PopupActionListener listener) {
        actionListener = listener;
    }

    public void setDownloadEnabled(boolean enabled) {
        save.setEnabled(enabled);
    }

    /** Copies the picture (as the image loader keeps it) among the phone's files. */
    private void save() {
        File cached = url == null || ImageLoader.getInstance().getDiskCache() == null ? null : ImageLoader.getInstance().getDiskCache().get(url);
        if (cached == null || !cached.exists()) {
            if (actionListener != null) {
                actionListener.onSaveFailed();
            }
            return;
        }
        try (InputStream in = new FileInputStream(cached);
             OutputStream out = new FileOutputStream(UnifiedApi.getAppProvider().getLocalFilePath(deviceId))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (actionListener != null) {
                actionListener.onSaveSuccess();
            }
        } catch (IOException e) {
            if (actionListener != null) {
                actionListener.onSaveFailed();
            }
        }
    }
}
