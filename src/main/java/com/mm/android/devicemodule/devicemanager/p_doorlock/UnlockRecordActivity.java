/*
 * Lists a door lock's unlock records in a RecyclerView, for the DHDevice passed in the intent
 * extra DHDEVICE_INFO. initViews sets up an empty adapter, and initData asks the model once for
 * the device's records, filling the adapter when they come back. An empty result reveals the
 * empty-state view; a failed request only shows an error toast. Without a device in the intent the
 * page closes at once.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.UnlockRecordAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.things.UnlockRecordInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The openings of a door lock (DHDEVICE_INFO of the intent, route
 * /DHDeviceModule/activity/UnlockRecordActivity), newest first, as the cloud lists them.
 */
public class UnlockRecordActivity extends BaseDeviceActivity<MvpPresenter> implements CommonTitle.TitleClickListener {
    /**
     * Owned by this activity and released in onDestroy.
     */
    private final IDeviceModel model = new DeviceModel();
    /**
     * Starts with an empty list so the view has an adapter before the records arrive.
     */
    private UnlockRecordAdapter adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_unlock_record);
    }

    @Override
    protected View initTitle() {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_unlock_record);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initViews() {
        super.initViews();
        RecyclerView list = (RecyclerView) findViewById(R.id.unlock_record_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UnlockRecordAdapter(this, new ArrayList<UnlockRecordInfo>());
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        DHDevice device = (DHDevice) getIntent().getSerializableExtra("DHDEVICE_INFO");
        // With no device there is nothing to query, so the page closes instead of loading.
        if (device == null) {
            finish();
            return;
        }
        showProgressDialog();
        // Only the device id is sent. On success msg.obj holds a List of UnlockRecordInfo.
        model.getUnlockRecords(device.getDeviceId(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Ignores a reply that arrives after the view is gone, leaving the dialog and
                // views untouched.
                if (!isViewActive()) {
                    return;
                }
                dismissProgressDialog();
                // what == 1 is success. Anything else is shown as the message for error code arg1,
                // and the list stays as it was.
                if (msg.what == 1) {
                    List<UnlockRecordInfo> records = (List<UnlockRecordInfo>) msg.obj;
                    // Replaces the adapter's records wholesale, so every row is redrawn right
                    // after.
                    adapter.setRecords(records);
                    adapter.notifyDataSetChanged();
                    // An empty list shows the empty-state view, and any records hide it; for
                    // example, three records give GONE.
                    findViewById(R.id.unlock_record_empty).setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, UnlockRecordActivity.this));
                }
            }
        });
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the model when the page goes away.
        model.release();
        super.onDestroy();
    }
}
