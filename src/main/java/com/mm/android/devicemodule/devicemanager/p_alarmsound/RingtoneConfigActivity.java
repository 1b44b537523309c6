/*
 * Lists the ringtones for one side, chosen by the launching extras, and lets the user pick one,
 * add custom ones or delete through a row action. The list starts empty and is filled by a
 * presenter load delayed 100 ms. showRingtones creates the adapter once and afterwards only swaps
 * its data. The save title action submits the selection through presenter.setRingtone. The
 * presenter answers with returnRingtoneResult, which sets RESULT_OK with "RINGTONE_NAME" and
 * finishes after 500 ms. Adding opens AddRingtoneActivity with request code 10002, and a
 * successful return reloads the list.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.RingtoneConfigContract;
import com.mm.android.devicemodule.devicemanager.presenter.RingtoneConfigPresenter;
import com.mm.android.mobilecommon.base.adapter.BaseSwipeAdapter;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class RingtoneConfigActivity<T extends RingtoneConfigContract.Presenter> extends BaseDeviceActivity<T> implements
        View.OnClickListener, AdapterView.OnItemClickListener, RingtoneConfigContract.View,BaseSwipeAdapter.OnItemClickListener,
        CommonTitle.TitleClickListener {
    private ListView ringtoneListView;
    private RingtoneAdapter ringtoneAdapter;
    /**
     * Request code of the add screen, the only result this activity reacts to.
     */
    private final int addRequestCode = 10002;
    /**
     * Set by the first tap that changes the selection and read by shouldShowExitDialog.
     */
    private boolean itemClicked;
    private TextView submitButton;

    private void startAddRingtone(int requestCode) {
        Intent intent = new Intent(this, AddRingtoneActivity.class);
        // Extras pass through unchanged, so the add screen sees the same device and type data.
        Bundle bundle = this.getIntent().getExtras();
        intent.putExtras(bundle);
        this.startActivityForResult(intent, requestCode);
    }

    private void submitSelectedRingtone() {
        // Nothing is submitted without an adapter or a selection (-1). The selection is stored as
        // the ring's own index (see onItemClick), but getItem needs a list position, so
        // getSelectedPosition supplies it.
        if ((this.ringtoneAdapter != null) && (this.ringtoneAdapter.getSelectedIndex() != -1)) {
            int index = this.ringtoneAdapter.getSelectedPosition();
            RingstoneConfig.RingBean some = this.ringtoneAdapter.getItem(index);
            this.presenter.setRingtone(some.getIndex(), some.getName());
        }
    }

    /**
     * Counts entries whose ring mode equals the custom type name; adding is allowed while fewer
     * than 3 exist. With 2 custom entries it returns true; with 3 it returns false and the caller
     * shows the limit toast. It also returns false when there is no adapter.
     */
    private boolean canAddRingtone() {
        boolean canAdd = false;
        if (this.ringtoneAdapter != null) {
            int number = 0;
            List<RingstoneConfig.RingBean> list = this.ringtoneAdapter.getData();
            for (RingstoneConfig.RingBean some : list) {
                if (TextUtils.equals(some.getRingMode(), RingstoneConfig.RingType.custom.name())) {
                    number++;
                }
            }
            if (number < 3) canAdd = true;
        }
        return canAdd;
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_ringtone_config);
    }

    @Override
    public void onItemAction(int id, int commandCode, int position) {
        if (this.ringtoneAdapter != null) {
            RingstoneConfig.RingBean bean = this.ringtoneAdapter.getItem(position);
            this.confirmDelete(bean.getIndex());
        }
    }

    @Override
    public void showRingtones(RingstoneConfig ringtones) {
        // The first call, from initViews with an empty list and -1, creates the adapter. Later
        // calls reuse it and refresh it in place.
        if (this.ringtoneAdapter == null) {
            this.ringtoneAdapter = new RingtoneAdapter(R.layout.item_ring_config, ringtones.getList(),
                    ringtones.getRingIndex(), this, this);
            this.ringtoneListView.setAdapter(this.ringtoneAdapter);
        } else {
            this.ringtoneAdapter.setData(ringtones.getList());
            this.ringtoneAdapter.setSelectedIndex(ringtones.getRingIndex());
            this.ringtoneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void returnRingtoneResult(String name) {
        // The launching intent is reused as the result, so the caller gets its original extras
        // plus the name. finish is posted 500 ms later on the list view.
        Intent data = this.getIntent();
        data.putExtra("RINGTONE_NAME", name);
        this.setResult(Activity.RESULT_OK, data);
        this.ringtoneListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RingtoneConfigActivity.this.finish();
            }
        }, 500);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.ringtoneListView = (ListView) this.findViewById(R.id.ringtone_listview);
        this.ringtoneListView.setOnItemClickListener(this);
        this.submitButton = (TextView) this.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(this);

        // An empty placeholder with selection -1 makes the adapter exist before any load.
        // onItemClick uses the adapter without a null check.
        RingstoneConfig some = new RingstoneConfig();
        some.setList(new ArrayList<RingstoneConfig.RingBean>());
        some.setRingIndex(-1);
        this.showRingtones(some);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!RingtoneConfigActivity.this.wasDestroyed()) {
                    RingtoneConfigActivity.this.presenter.loadRingtones();
                }
            }
        }, 100);
    }

    public void confirmDelete(final int index) {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.common_hint)
                .setMessage(R.string.device_manager_ring_delete_tip)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_delete, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                        // The presenter receives the ring index captured when the dialog was
                        // built.
                        RingtoneConfigActivity.this.presenter.deleteRingtone(index);
                    }
                })
                .create();
        dialog.show(this.getSupportFragmentManager(), dialog.getClass().getName());
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new RingtoneConfigPresenter<>(this);
    }

    @Override
    protected void initData() {
        this.presenter.initData(this.getIntent());
    }

    @Override
    public void onTitleClick(int actionId) {
        switch (actionId) {
            case CommonTitle.ID_LEFT:
                // Goes through onBackPressed rather than finish, so the same back handling applies
                // as for the hardware key.
                this.onBackPressed();
                break;
            case CommonTitle.ID_RIGHT:
                // The right title icon submits the choice; the view with id submit_button starts
                // the add flow instead.
                this.submitSelectedRingtone();
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle title = (CommonTitle) this.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back,
                R.drawable.selector_common_title_save,presenter.getTitle());
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == this.addRequestCode) && (resultCode == Activity.RESULT_OK)) {
            this.presenter.loadRingtones();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {
            if (this.canAddRingtone()) this.startAddRingtone(this.addRequestCode);
            else showToastRes(R.string.device_manager_ring_is_limit);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in edit mode. Otherwise the selection is stored as the tapped bean's
        // ring index, not its position.
        if (!this.ringtoneAdapter.isEditMode()) {
            this.itemClicked = true;
            RingstoneConfig.RingBean bean = this.ringtoneAdapter.getItem(position);
            this.ringtoneAdapter.setSelectedIndex(bean.getIndex());
            this.ringtoneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean shouldShowExitDialog() {
        return itemClicked;
    }
}
