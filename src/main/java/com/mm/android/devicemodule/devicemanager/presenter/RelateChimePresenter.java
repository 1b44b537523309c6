/*
 * Drives the doorbell's chime page: it loads the linked chimes, unlinks one and reloads, and opens
 * the pages that link new chimes or configure the ring. handleIntent must run before any other
 * call, because it stores both the device id and the intent whose extras are forwarded to the
 * opened pages. Results for request 205 come back through onChimesRelated, which reloads the list.
 * open casts the view to Activity, so the bound view must be one.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.RelateChimeContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.p_doorbell.RelateNewChimeActivity;
import com.mm.android.devicemodule.devicemanager.p_doorbell.RingConfigActivity;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;

import java.util.List;

/**
 * The chimes a doorbell rings: listed, unlinked, more linked (RelateNewChimeActivity, request
 * 205), and the ring they play (RingConfigActivity).
 */
public class RelateChimePresenter<T extends RelateChimeContract.View> extends BasePresenter<T> implements RelateChimeContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    /**
     * Kept whole so that open can copy all of its extras into the next page's intent.
     */
    private Intent intent;
    private String deviceId;

    public RelateChimePresenter(T view) {
        super(view);
    }

    @Override
    public void handleIntent(Intent intent) {
        this.intent = intent;
        deviceId = intent.getStringExtra("device_id");
    }

    @Override
    public void loadChimes() {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.getChimes(deviceId, true, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // Unchecked cast: the success result of getChimes with true is taken as the list
                // of linked chimes.
                view.showChimeList((List<RelateChimeInfo>) result);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_load_failed);
            }
        });
    }

    @Override
    public void cancelRelate(RelateChimeInfo chime) {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.cancelRelateChime(deviceId, chime.getChimeId(), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // After an unlink the list is fetched again rather than edited locally, so the
                // view shows the server's state. loadChimes opens its own progress dialog.
                loadChimes();
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void onChimesRelated(Intent data) {
        // The returned data is not read; a full reload picks up whatever was linked.
        loadChimes();
    }

    private void open(Class<?> page, int requestCode) {
        Activity activity = (Activity) viewRef.get();
        // putExtras copies the current page's extras, so device_id and every other extra reach the
        // opened page.
        activity.startActivityForResult(new Intent(activity, page).putExtras(intent), requestCode);
    }

    @Override
    public void goToRingConfig() {
        open(RingConfigActivity.class, 206);
    }

    @Override
    public void goToRelateNewChime() {
        open(RelateNewChimeActivity.class, 205);
    }

    @Override
    public void destroy() {
        model.release();
    }
}
