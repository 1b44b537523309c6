/*
 * Fills the device information page from the device cache and starts the pages or pickers that
 * edit it. parseIntent must run first: it looks up the device, channel and accessory by the
 * intent's ids, then sets each field and its visibility. modifyName, modifyPassword and copySn
 * then use the stored device. The name edit and the cover pick are started for a result with
 * request codes 201 and 202, which the host handles. updateCover only records the cover type that
 * getCoverType returns.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceInfoContract;
import com.mm.android.devicemodule.devicemanager.p_deviceinfo.ModifyDeviceNameActivity;
import com.mm.android.devicemodule.devicemanager.p_deviceinfo.ModifyDevicePasswordActivity;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Shows a device's (channel's, accessory's) name, model and serial number from the cache and
 * opens the pages that change them: the name (an owner's device, or a channel of a device with
 * several), the password (an owner's online device), the cover picture.
 */
public class DeviceInfoPresenter<T extends DeviceInfoContract.View> extends BasePresenter<T> implements DeviceInfoContract.Presenter {
    /**
     * Looked up in parseIntent and read by every later action; it stays null when the id is not in
     * the cache.
     */
    private DHDevice device;
    private String channelId;
    private String apId;
    private String coverType;

    public DeviceInfoPresenter(T view) {
        super(view);
    }

    @Override
    public void parseIntent(Intent intent) {
        T view = viewRef.get();
        device = UnifiedApi.getDeviceCacheManager().getDevice(intent.getStringExtra("device_id"));
        // With no view or no cached device, nothing is shown and channelId and apId stay unset.
        if (view == null || device == null) {
            return;
        }
        channelId = intent.getStringExtra("channel_id");
        apId = intent.getStringExtra("ap_id");
        // A shared device is not owned: its serial row, password row and clickable items follow
        // from this flag.
        boolean owner = !device.isShare();
        view.setDeviceName(device.getName());
        view.setDeviceModel(device.getDeviceModelName());
        view.setDeviceModelVisible(!TextUtils.isEmpty(device.getDeviceModelName()));
        view.setDeviceSn(device.getDeviceId());
        view.setSnLayoutVisible(owner);
        // The cover row is always hidden by this method.
        view.setCoverVisible(false);
        // The password row needs all three: ownership, an online device and a device user name.
        view.setPasswordVisible(owner && device.isOnline() && !TextUtils.isEmpty(device.getDeviceUsername()));
        // The cache is only queried when the intent named a channel.
        DHChannel channel = channelId == null ? null : UnifiedApi.getDeviceCacheManager().getChannel(device.getDeviceId(), channelId);
        // The channel name row needs a cached channel and a device with several channels; a
        // single-channel device hides it even when a channel_id was given.
        view.setChannelNameVisible(channel != null && DeviceStateChecker.isMultiChannelDevice(device));
        if (channel != null) {
            view.setChannelName(channel.getChannelName());
        }
        DHAp ap = apId == null ? null : UnifiedApi.getDeviceCacheManager().getAp(device.getDeviceId(), apId);
        // The hub pairing flag depends only on whether the accessory was found in the cache.
        view.setPairHub(ap != null, device.getDeviceId());
        if (ap != null) {
            // This overrides the device name set above, so an accessory page shows the accessory's
            // name; the order of the two calls matters.
            view.setDeviceName(ap.getApName());
        }
        view.setItemsClickable(owner);
    }

    @Override
    public void modifyName(boolean channel) {
        T view = viewRef.get();
        Intent intent = new Intent(view.getContextInfo(), ModifyDeviceNameActivity.class).putExtra("device_id", device.getDeviceId());
        // The flag picks which id and which current name go to the edit page; the other id is not
        // sent.
        if (channel) {
            intent.putExtra("channel_id", channelId).putExtra("DEVICE_NAME", view.getChannelName());
        } else {
            intent.putExtra("ap_id", apId).putExtra("DEVICE_NAME", view.getDeviceName());
        }
        // Request code 201 lets the host match the rename result.
        view.getHostActivity().startActivityForResult(intent, 201);
    }

    @Override
    public void modifyPassword() {
        T view = viewRef.get();
        view.getHostActivity().startActivity(new Intent(view.getContextInfo(), ModifyDevicePasswordActivity.class)
                .putExtra("device_id", device.getDeviceId()));
    }

    @Override
    public void copySn() {
        T view = viewRef.get();
        // Copies the serial number, which here is the device id, as plain text labelled SN.
        ClipboardManager clipboard = (ClipboardManager) view.getContextInfo().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("SN", device.getDeviceId()));
        view.showToastInfo(R.string.device_manager_copy_success);
    }

    @Override
    public void changeCover(Fragment page) {
        // The picker result goes to the given fragment under request code 202, not to this
        // presenter.
        page.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 202);
    }

    @Override
    public String getCoverType() {
        return coverType;
    }

    @Override
    public void updateCover(String coverType, String coverUrl) {
        // Records the type that getCoverType returns.
        this.coverType = coverType;
    }
}
