/*
 * Shows a device's ringtone list, lets the user pick one and save it through the presenter, delete
 * entries from the swipe action, and open a recording screen to add a custom ring. initViews first
 * binds an empty config so the adapter exists, then asks the presenter for the real list 100 ms
 * later; the presenter answers through showRingtones, which reuses that adapter. Picking a row
 * enables the title's save button and sets ringChanged, which turns on the base class's exit
 * dialog. Saving puts the ring id into the result intent and, on success, finishes after 500 ms;
 * coming back from the recording screen with RESULT_OK reloads the list.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.RingConfigPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.constract.RingConfigContract;
import com.mm.android.mobilecommon.base.adapter.BaseSwipeAdapter;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class CustomRingConfigActivity<T extends RingConfigContract.Presenter> extends BaseManagerFragmentActivity<T>
        implements View.OnClickListener, AdapterView.OnItemClickListener, RingConfigContract.View, BaseSwipeAdapter.OnItemClickListener, CommonTitle.TitleClickListener {
    private ListView ringListView;
    private TextView submitButton;
    private CommonTitle title;
    private RingtoneAdapter adapter;
    //录音界面code
    private final int requestCode = 10002;

    /**
     * Set only by a row pick in onItemClick and never cleared here, so once true the exit dialog
     * stays on for the rest of this screen's life.
     */
    private boolean ringChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_alarm_sound_config_layout);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // Unchecked cast: T must accept a RingConfigPresenter, or later calls through presenter
        // fail with ClassCastException.
        presenter = (T)new RingConfigPresenter<>(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ringListView = (ListView)findViewById(R.id.ringtone_listview);
        // Row taps are wired only for selectable presenters; otherwise tapping does nothing and
        // getAnchorView shows no save icon either.
        if (presenter.isSelectable()) {
            ringListView.setOnItemClickListener(this);
        }
        submitButton = (TextView)findViewById(R.id.submit_button);
        submitButton.setText(presenter.getSubmitText());
        submitButton.setOnClickListener(this);
        // The submit button opens the recording screen, so it is hidden when the presenter reports
        // custom rings as unsupported.
        submitButton.setVisibility(presenter.isCustomRingSupported()?View.VISIBLE:View.GONE);


        // Binding an empty list with index -1 creates the adapter right away with nothing
        // selected, so the real data later takes the update branch of showRingtones.
        RingstoneConfig emptyData = new RingstoneConfig();
        emptyData.setList(new ArrayList<RingstoneConfig.RingBean>());
        emptyData.setRingIndex(-1);
        showRingtones(emptyData);
        // The request is deferred by 100 ms; the wasDestroyed check stops it from reaching the
        // presenter if the activity closed in between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!wasDestroyed()) {
                    presenter.requestRingtones();
                }
            }
        }, 100);
    }

    @Override
    public void showRingtones(RingstoneConfig ringstoneConfig) {
        // The first call builds the adapter, with this activity as both its item and action
        // listener; every later call replaces the data and selection in place and refreshes.
        if (adapter == null) {
            adapter = new RingtoneAdapter(R.layout.item_ring_config, ringstoneConfig.getList(), ringstoneConfig.getRingIndex(), this, this);
            ringListView.setAdapter(adapter);
        } else {
            adapter.setData(ringstoneConfig.getList());
            adapter.setSelectedIndex(ringstoneConfig.getRingIndex());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finishWithRingtone(String id, boolean success) {
        // The launching intent is reused as the result, so the caller gets its own extras back
        // plus RINGTONE_NAME. The result is set whether or not success is true, but only success
        // closes the screen.
        Intent intent = getIntent();
        intent.putExtra("RINGTONE_NAME", id);
        setResult(RESULT_OK, intent);
        if (success) {
            ringListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    @Override
    protected View getAnchorView() {
        title = (CommonTitle)findViewById(R.id.title);
        // The right icon is the save drawable only for selectable presenters (0 otherwise), and it
        // starts disabled until a row is picked.
        title.initView(R.drawable.mobile_common_title_back, presenter.isSelectable() ? R.drawable.selector_common_title_save : 0, presenter.getTitleRes());
        title.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        presenter.parseIntent(intent);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recording screen's code with RESULT_OK reloads the list; a cancelled recording
        // leaves it unchanged.
        if (requestCode == CustomRingConfigActivity.this.requestCode && resultCode == RESULT_OK) {
            // 新建成功重新请求列表
            presenter.requestRingtones();
        }
    }

    @Override
    public void onTitleClick(int clickType) {
        switch (clickType) {
            case CommonTitle.ID_LEFT:
                onBackPressed();
                break;
            case CommonTitle.ID_RIGHT:
                saveSelectedRing();
                break;
        }
    }

    private void saveSelectedRing() {
        // -1 is the no-selection value seeded in initViews, so nothing is sent before the user
        // picks a row.
        if (adapter == null || adapter.getSelectedPosition() == -1) {
            return;
        }
        int position = adapter.getSelectedPosition();
        RingstoneConfig.RingBean bean = adapter.getItem(position);
        // The presenter receives the bean's own ring index and name, not its list position.
        presenter.setRingtone(bean.getIndex(), bean.getName());
    }

    @Override
    public void onItemAction(int actionType, int key, int position) {
        if (adapter == null) {
            return;
        }
        RingstoneConfig.RingBean bean = adapter.getItem(position);
        showDeleteDialog(bean.getIndex());
    }

    public void showDeleteDialog(final int ringIndex) {
        // Cancel has a null listener and only dismisses; deletion happens only through the right
        // button.
        LCAlertDialog dialog = new LCAlertDialog.Builder(this)
                .setTitle(R.string.common_hint)
                .setMessage(presenter.getDeleteTip())
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int whichBtn, boolean isChecked) {
                        presenter.deleteRingtone(ringIndex);
                    }
                })
                .build();
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap is only tracked and the selection stays as it was.
        if (adapter.isEditMode()) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        ringChanged = true;
        //将确定按钮设置为可点击
        title.setTitleEnabled(true, CommonTitle.ID_RIGHT);
        RingstoneConfig.RingBean bean = adapter.getItem(position);
        // The selection is stored as the ring index, not the row: tapping row 2 whose bean has
        // index 5 selects 5.
        adapter.setSelectedIndex(bean.getIndex());
        adapter.notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.submit_button){
            // New recordings are allowed only under the custom-ring limit; otherwise the
            // presenter's limit text is shown.
            if (canAddCustomRing()) {
                startRecordActivity(requestCode);
            }else{
                showToastRes(presenter.getLimitTip());
            }


        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Counts beans whose ring mode equals the custom type's name; with 3 such entries customCount
     * < 3 is false and adding is refused. With no adapter it also returns false.
     */
    private boolean canAddCustomRing() {
        if (adapter == null){
            return false;
        }
        int customCount = 0;
        for (RingstoneConfig.RingBean bean : adapter.getData()) {
            if (TextUtils.equals(bean.getRingMode(), RingstoneConfig.RingType.custom.name())) {
                customCount++;
            }
        }
        return customCount < 3;
    }
    private void startRecordActivity(int requestCode){
        Intent intent = new Intent(this, CustomRingRecordActivity.class);
        // All extras of this screen's launching intent are forwarded to the recording activity.
        intent.putExtras(getIntent().getExtras());
        startActivityForResult(intent, requestCode);

    }

    @Override
    protected boolean shouldShowExitDialog() {
        return ringChanged;
    }

}
