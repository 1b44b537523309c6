package com.mm.android.playmodule.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Loads a device's cover picture (kept with the device's key) and tells the callback where the
 * picture was saved, or the loader's error. Another listener may hear the loading too.
 */
public class CoverImageRequest extends SimpleImageLoadingListener {
    private final String key;
    private final String deviceSn;
    private final CoverUrlUtils.CoverLoadCallback callback;
    private ImageLoadingListener next;

    public CoverImageRequest(String key, String deviceSn, CoverUrlUtils.CoverLoadCallback callback) {
        this.key = key;
        this.deviceSn = deviceSn;
        this.callback = callback;
    }

    /** A device's cover, kept with the device's stored key. */
    public CoverImageRequest(String deviceSn) {
        this(com.mm.android.unifiedapimodule.UnifiedApi.getDeviceProvider().getPassword(deviceSn), deviceSn, null);
    }

    public String getKey() {
        return key;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    /** Shows url's picture in view; listener (may be null) hears the loading as well. */
    public void load(String url, ImageView view, ImageLoadingListener listener) {
        next = listener;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, view, this);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (next != null) {
            next.onLoadingComplete(imageUri, view, loadedImage);
        }
        File saved = imageUri == null || ImageLoader.getInstance().getDiskCache() == null ? null : ImageLoader.getInstance().getDiskCache().get(imageUri);
        if (callback != null) {
            callback.onSuccess(saved == null ? imageUri : saved.getPath());
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (next != null) {
            next.onLoadingFailed(imageUri, view, failReason);
        }
        if (callback != null) {
            callback.onError(failReason.getType().ordinal());
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (next != null) {
            next.onLoadingCancelled(imageUri, view);
        }
    }
}
