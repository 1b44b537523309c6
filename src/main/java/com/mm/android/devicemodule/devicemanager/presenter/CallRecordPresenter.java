/*
 * Pages through a device's call records. refresh resets the offset and loadMore continues from it;
 * both go through load, which asks the model for PAGE records starting at that offset. The reply
 * updates the view and moves the offset forward by the number of records received.
 * dispatchIntentData has to supply the device id first, and destroy releases the model.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.CallRecordContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.things.CallRecordInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.List;

/**
 * Reads the device's calls from the cloud, PAGE at a time.
 */
public class CallRecordPresenter<T extends CallRecordContract.View2> extends BasePresenter<T> implements CallRecordContract.Presenter {
    /**
     * The number of records asked for in each request.
     */
    static final int PAGE = 20;
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    /**
     * Records received since the last refresh, and so the offset of the next request.
     */
    private int loaded;

    public CallRecordPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        DHDevice device = (DHDevice) intent.getSerializableExtra("DHDEVICE_INFO");
        if (device == null) {
            // With no device in the intent the page exits and deviceId stays null.
            viewRef.get().exitPage();
        } else {
            deviceId = device.getDeviceId();
        }
    }

    @Override
    public void refresh() {
        loaded = 0;
        load();
    }

    @Override
    public void loadMore() {
        load();
    }

    private void load() {
        // The offset is read when the request is made, so two loads sent before a reply both ask
        // for the same records.
        model.getCallRecords(deviceId, loaded, PAGE, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                // The refresh indicator stops on success and on failure alike.
                view.stopRefresh();
                if (msg.what != 1) {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, view.getContextInfo()));
                    return;
                }
                // A successful reply is expected to carry a list in obj.
                List<CallRecordInfo> page = (List<CallRecordInfo>) msg.obj;
                // Only an empty first page shows the empty view. An empty later page leaves loaded
                // unchanged and passes an empty list on to the view.
                if (loaded == 0 && page.isEmpty()) {
                    view.showEmptyView(true);
                    return;
                }
                // Pages of 20 and then 7 records give loaded 27, so the next request starts at 27.
                loaded += page.size();
                view.showEmptyView(false);
                view.showCallRecords(page);
            }
        });
    }

    @Override
    public void destroy() {
        model.release();
    }
}
