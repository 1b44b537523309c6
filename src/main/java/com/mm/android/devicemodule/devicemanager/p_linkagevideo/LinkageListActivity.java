/*
 * Lists the names of cameras linked to a device or one of its accessories, using the shared list
 * layout. The ids come from the intent extras device_id and ap_id. The model's reply fills a
 * StringListAdapter of names and toggles the no-data view, while a failure shows an error toast.
 */
package com.mm.android.devicemodule.devicemanager.p_linkagevideo;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.StringListAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras linked to a device or accessory (device_id[, ap_id] of the intent), which record
 * when it alarms, as the cloud lists them.
 */
public class LinkageListActivity extends BaseDeviceActivity<MvpPresenter> implements CommonTitle.TitleClickListener {
    private final IDeviceModel model = new DeviceModel();
    /**
     * Created empty in initViews and refilled in place once the names arrive.
     */
    private StringListAdapter adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.common_list_view);
    }

    @Override
    protected View initTitle() {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_link_camera);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The list starts empty, and the no-data text is set now so it is ready whenever that view
        // is shown.
        adapter = new StringListAdapter(R.layout.adapter_single_text_item, new ArrayList<String>(), this);
        ((ListView) findViewById(R.id.data_list_lv)).setAdapter(adapter);
        ((TextView) findViewById(R.id.no_data_tv)).setText(R.string.device_manager_no_link_camera);
    }

    @Override
    protected void initData() {
        showProgressDialog();
        // getStringExtra yields null for an absent extra, so a device-level list passes a null
        // ap_id to the model.
        model.getLinkedCameras(getIntent().getStringExtra("device_id"), getIntent().getStringExtra("ap_id"), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // A reply that arrives after the view is gone is dropped before it touches the
                // dialog or views.
                if (!isViewActive()) {
                    return;
                }
                dismissProgressDialog();
                // Only what == 1 is success. Otherwise arg1 carries the error code, which is shown
                // as a toast.
                if (msg.what == 1) {
                    List<String> names = (List<String>) msg.obj;
                    // Replaces the adapter's items with the reply, then redraws every row.
                    adapter.updateItems(names);
                    adapter.notifyDataSetChanged();
                    // An empty reply shows the no-data view with the no-linked-camera text, and
                    // any names hide it.
                    findViewById(R.id.no_data_rl).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, LinkageListActivity.this));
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
        // The model is released when the activity is destroyed.
        model.release();
        super.onDestroy();
    }
}
