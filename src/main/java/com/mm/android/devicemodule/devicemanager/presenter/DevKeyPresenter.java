/*
 * Loads the keys of the lock channel passed in the intent and rebuilds the grouped list the view
 * shows after every load or edit. init must run before loadKeys, because loadKeys sends the stored
 * channel's device and channel ids. The reply fills the flat keys list, and refresh derives groups
 * from it. Edits made on another page come back through onKeyResult, which patches keys by key id
 * and rebuilds the groups. getKey reads from groups, so the view's positions must come from the
 * last refresh.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DevKeyContract;
import com.mm.android.devicemodule.devicemanager.entity.DevKeyGroupInfo;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lock's keys from the cloud and groups them by kind (an empty kind has no group).
 */
public class DevKeyPresenter<T extends DevKeyContract.DevKeyView> extends BasePresenter<T> implements DevKeyContract.Presenter {
    /**
     * String resources looked up by KeyType ordinal in refresh, so each KeyType constant needs an
     * entry at its own ordinal, in the same order as the enum.
     */
    private static final int[] GROUP_NAMES = {R.string.device_manager_key_type_password, R.string.device_manager_key_type_card,
            R.string.device_manager_key_type_fingerprint, R.string.device_manager_key_type_face};
    private final IDeviceModel model = new DeviceModel();
    /**
     * The keys from the last successful load, in reply order; groups are always rebuilt from this
     * list, never edited directly.
     */
    private final List<DevKeyInfo> keys = new ArrayList<>();
    /**
     * Only non-empty groups, in KeyType order; the group positions passed to getKey index this
     * list.
     */
    private final List<DevKeyGroupInfo> groups = new ArrayList<>();
    private DHChannel channel;
    /**
     * Set only by a successful reply; a failed load leaves it as it was.
     */
    private boolean loaded;

    public DevKeyPresenter(T view) {
        super(view);
    }

    @Override
    public void init(Intent intent) {
        // The channel travels as a Serializable extra; without it the page is closed.
        channel = (DHChannel) intent.getSerializableExtra("DHCHANNEL_INFO");
        if (channel == null) {
            viewRef.get().finishPage();
        }
    }

    @Override
    public DHChannel getChannel() {
        return channel;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void loadKeys() {
        showProgressDialog();
        // The reply can arrive after the page is gone, so the callback checks for a live, active
        // view before touching anything.
        model.getLockKeys(channel.getDeviceId(), channel.getChannelId(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                // A what of 1 means success; otherwise arg1 carries the error code passed to the
                // view.
                if (msg.what != 1) {
                    view.onError(msg.arg1);
                    return;
                }
                loaded = true;
                // The whole list is replaced, so a reload drops keys deleted elsewhere.
                keys.clear();
                keys.addAll((List<DevKeyInfo>) msg.obj);
                refresh();
            }
        });
    }

    private void refresh() {
        T view = viewRef.get();
        groups.clear();
        // Each constant takes one pass over all keys, so a group keeps the keys' reply order; for
        // keys [A, B, C] where A and C share a type, that type's group is [A, C].
        for (DevKeyInfo.KeyType type : DevKeyInfo.KeyType.values()) {
            DevKeyGroupInfo group = new DevKeyGroupInfo(view.getContext().getString(GROUP_NAMES[type.ordinal()]), type);
            for (DevKeyInfo key : keys) {
                if (key.getType() == type) {
                    group.getDevKeyInfos().add(key);
                }
            }
            // Types with no keys get no header; the view only sees non-empty groups.
            if (!group.getDevKeyInfos().isEmpty()) {
                groups.add(group);
            }
        }
        view.refreshGroups(groups);
        // The empty state shows when no group is left, either after a load with no keys or after
        // the last key is deleted.
        view.setEmptyVisible(groups.isEmpty());
    }

    @Override
    public DevKeyInfo getKey(int groupPosition, int childPosition) {
        // Both indexes come from the grouped list, so they must match the groups of the last
        // refresh.
        return groups.get(groupPosition).getDevKeyInfos().get(childPosition);
    }

    @Override
    public void onKeyResult(DevKeyInfo keyInfo, boolean isDelete) {
        // A null keyInfo skips the search, and the groups are still rebuilt. Matching uses the key
        // id, not object identity, because the edit page sends back its own copy.
        for (int i = 0; keyInfo != null && i < keys.size(); i++) {
            if (keys.get(i).getKeyId().equals(keyInfo.getKeyId())) {
                if (isDelete) {
                    // The loop breaks right after the change, so removing by index never skips or
                    // shifts a later check.
                    keys.remove(i);
                } else {
                    keys.set(i, keyInfo);
                }
                break;
            }
        }
        refresh();
    }

    @Override
    public void destroy() {
        model.release();
    }
}
