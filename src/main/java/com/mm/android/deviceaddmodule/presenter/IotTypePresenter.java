/*
 * Fetches one page of IoT products from the given offset and hands the products to the view,
 * passing isLoadMore through unchanged.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.mm.android.deviceaddmodule.contract.IotTypeContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.IotTypeModelInfo;

/**
 * The IoT product catalogue from the cloud, a page of PAGE_SIZE at a time.
 */
public class IotTypePresenter implements IotTypeContract.Presenter {
    private static final int PAGE_SIZE = 20;
    private final IotTypeContract.View view;

    public IotTypePresenter(IotTypeContract.View view) {
        this.view = view;
    }

    @Override
    public void loadIotTypes(int offset, final boolean isLoadMore) {
        // PAGE_SIZE is fixed at 20, and the offset is the caller's to advance, for example 0, then
        // 20, then 40.
        DeviceAddManager.getInstance().getIotTypes(offset, PAGE_SIZE, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    view.showTypes(((IotTypeModelInfo) msg.obj).getProducts(), isLoadMore);
                }
                // Called on success and on failure alike, so the refresh ends either way; a
                // failure shows no message.
                view.stopRefresh();
            }
        });
    }
}
