/*
 * Lists the chimes linked to a doorbell and lets the user unlink one, open the ring settings, or
 * start linking new chimes. The view loads nothing itself. It asks the presenter for chimes
 * shortly after setup and redraws when the presenter calls showChimeList with the result.
 * Unlinking a chime from the adapter first asks for confirmation in a dialog, and only the
 * confirming button reaches cancelRelate. A RESULT_OK result for request code 205 is handed to the
 * presenter as it arrives.
 */
package com.mm.android.devicemodule.devicemanager.p_doorbell;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.ChimeAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.RelateChimeContract;
import com.mm.android.devicemodule.devicemanager.presenter.RelateChimePresenter;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic over the presenter type so that createPresenter can store its RelateChimePresenter as T.
 */
public class RelateChimeActivity<T extends RelateChimeContract.Presenter> extends BaseDeviceActivity<T>
        implements View.OnClickListener, ChimeAdapter.OnChimeCancelListener, RelateChimeContract.View,
                    CommonTitle.TitleClickListener{

    CommonTitle titleBar;
    CommonItem ringConfigItem;
    ImageView addChimeButton;
    ListView chimeListView;
    ChimeAdapter chimeAdapter;
    /**
     * Backing list handed to the adapter in initViews; showChimeList refills this same object
     * instead of assigning a new one.
     */
    List<RelateChimeInfo> chimeInfos;

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_relate_chime);
    }

    @Override
    public void onChimeCancel(final RelateChimeInfo chimeInfo) {
        // The keep-link button gets a null listener. chimeInfo is final so that the positive
        // button's callback can pass that exact entry to the presenter.
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(this)
                .setMessage(R.string.device_manager_is_cancel_relate)
                .setNegativeButton(R.string.device_manager_continue_relate, null)
                .setPositiveButton(R.string.device_manager_cancel_relate, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checked) {
                        presenter.cancelRelate(chimeInfo);
                    }
                }).create();

        dialog.show(this.getSupportFragmentManager(), dialog.getClass().getName());
    }

    @Override
    public void showChimeList(List<RelateChimeInfo> infoList) {
        // Null or empty input empties the list. Otherwise the old entries are replaced: for
        // example, 3 shown and 2 received leaves exactly those 2.
        if(infoList == null || infoList.isEmpty()) {
            chimeInfos.clear();
        } else {
            if(chimeInfos == null) {
                chimeInfos = new ArrayList<>();
            } else {
                chimeInfos.clear();
            }

            chimeInfos.addAll(infoList);
        }

        // Runs in both branches, so the ListView also redraws after being cleared.
        chimeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ringConfigItem = (CommonItem) findViewById(R.id.doorbell_ring_config);
        addChimeButton = (ImageView) findViewById(R.id.doorbell_newly_relate);
        chimeListView = (ListView) findViewById(R.id.doorbell_chime_list);

        ringConfigItem.setTitle(R.string.device_manager_ring_setting);
        ringConfigItem.setOnClickListener(this);
        addChimeButton.setOnClickListener(this);

        // Created before the adapter because the adapter is constructed with this exact list
        // object.
        this.chimeInfos = new ArrayList<>();
        this.chimeAdapter = new ChimeAdapter(R.layout.item_relate_chime, chimeInfos, this, this);
        chimeListView.setAdapter(this.chimeAdapter);

        // The load is posted with a 100 ms delay on this thread's looper, so it runs after
        // initViews and the rest of the current setup have returned, not inside them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadChimes();
            }
        }, 100);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new RelateChimePresenter(this);
    }

    @Override
    protected void handleIntent() {
        this.presenter.handleIntent(getIntent());
    }

    @Override
    public void onTitleClick(int id) {
        if(id == CommonTitle.ID_LEFT) {
            this.finish();
        }
    }

    @Override
    protected View initTitle() {
        this.titleBar = (CommonTitle) this.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_relate_chime);
        this.titleBar.setOnTitleClickListener(this);

        return this.titleBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold; a cancelled result or any other request code is ignored.
        if(resultCode == RESULT_OK && requestCode == 205) {
            presenter.onChimesRelated(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the two views registered in initViews do
        // anything; any other click is ignored.
        if(v == ringConfigItem) {
            presenter.goToRingConfig();
        } else if(v == addChimeButton) {
            presenter.goToRelateNewChime();
        }
    }
}
