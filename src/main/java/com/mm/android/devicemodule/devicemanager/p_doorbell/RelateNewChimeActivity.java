/*
 * Lets the user pick chimes to link to a doorbell and returns their ids to the calling screen. The
 * presenter fills the list through updateAvailableChimes. Each change in the checked set is copied
 * into relatedChimes and toggles the Save button, which is enabled only while at least one chime
 * is checked. Save sends relatedChimes to the presenter, which replies through finishWithChimeIds.
 * A separate button opens a third-party chime picker whose choice goes to relateThirdPartyChime.
 */
package com.mm.android.devicemodule.devicemanager.p_doorbell;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.RelateChimeAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.RelateNewChimeContract;
import com.mm.android.devicemodule.devicemanager.presenter.RelateNewChimePresenter;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.ThirdPartyPopWindow;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class RelateNewChimeActivity<T extends RelateNewChimeContract.Presenter> extends BaseDeviceActivity<T>
            implements View.OnClickListener, RelateChimeAdapter.SelectionListener, RelateNewChimeContract.View,
                        CommonTitle.TitleClickListener{

    CommonTitle titleBar;
    ListView chimeListView;
    TextView addThirdPartyButton;
    RelateChimeAdapter chimeAdapter;
    List<RelateChimeInfo> availableChimes;
    /**
     * Copy of the adapter's latest checked set, null until the first selection change; both Save
     * and shouldShowExitDialog read it.
     */
    List<RelateChimeInfo> relatedChimes;

    private PopWindowFactory popWindowFactory;
    private ThirdPartyPopWindow thirdPartyPopWindow;

    private void setSaveEnabled(boolean enabled) {
        this.titleBar.setTitleEnabled(enabled, CommonTitle.ID_RIGHT);
    }

    /**
     * The factory is created once and kept, but a new pop window is built on every call. The
     * window starts with the presenter's current index selected. If the factory returns null, no
     * index or listener is set.
     */
    private void showThirdPartyPopWindow(int capability) {
        if(popWindowFactory == null) {
            popWindowFactory = new PopWindowFactory();
        }

        thirdPartyPopWindow = (ThirdPartyPopWindow)popWindowFactory.createPopWindow(this, PopWindowFactory.PopWindowType.ThirdPartyChime);

        if(thirdPartyPopWindow != null) {
            thirdPartyPopWindow.setSelectedIndex(capability);
            thirdPartyPopWindow.setListener(new ThirdPartyPopWindow.OnChimeSelectedListener() {
                @Override
                public void onChimeSelected(int capability) {
                    presenter.relateThirdPartyChime(capability);
                }
            });
        }
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_relate_new_chime);
    }

    @Override
    public void finishWithChimeIds(ArrayList<String> chimes) {
        // The ids travel back on the launching intent under CHIME_ID_LIST.
        this.setResult(RESULT_OK, getIntent().putExtra("CHIME_ID_LIST", chimes));
        // Called after setResult, so RESULT_OK and the id list are in place when the activity
        // closes.
        this.finishActivity();
    }

    @Override
    public void onSelectionChanged(List<RelateChimeInfo> chimesChecked) {
        // For example, checking 2 chimes enables Save; unchecking both disables it again.
        setSaveEnabled(chimesChecked.size() > 0);

        // The contents are copied rather than keeping the chimesChecked reference, so
        // relatedChimes holds the set as it was at this call.
        if(relatedChimes == null) {
            relatedChimes = new ArrayList<>();
        } else {
            relatedChimes.clear();
        }

        relatedChimes.addAll(chimesChecked);
    }

    @Override
    protected void initViews() {
        super.initViews();
        chimeListView = (ListView) findViewById(R.id.dahua_chime_lv);
        addThirdPartyButton = (TextView) findViewById(R.id.add_third_party_chime);

        addThirdPartyButton.setOnClickListener(this);

        this.availableChimes = new ArrayList<>();
        this.chimeAdapter = new RelateChimeAdapter(R.layout.common_select_item, availableChimes, this, this);
        this.chimeListView.setAdapter(this.chimeAdapter);

        // Save starts disabled because nothing is checked yet.
        this.setSaveEnabled(false);

        // Unlike the other screens here, the load is requested directly, with no delay.
        presenter.loadChimes();
    }

    @Override
    public void updateAvailableChimes(List<RelateChimeInfo> chimes) {
        this.chimeAdapter.updateItems(chimes);
        this.chimeAdapter.notifyDataSetChanged();
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new RelateNewChimePresenter(this);
    }

    @Override
    protected void handleIntent() {
        this.presenter.handleIntent(getIntent());
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                this.onBackPressed();
                break;
            case CommonTitle.ID_RIGHT:
                // The empty check mirrors the Save-disabled rule, so a tap with nothing selected
                // sends nothing to the presenter.
                if(relatedChimes != null && !relatedChimes.isEmpty()) {
                    presenter.relateChimes(relatedChimes);
                }
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        this.titleBar = (CommonTitle) this.findViewById(R.id.title);

        titleBar.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_newly_relate);
        titleBar.setOnTitleClickListener(this);

        return this.titleBar;
    }

    public void finishActivity() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if(v == addThirdPartyButton) {
            this.showThirdPartyPopWindow(presenter.getThirdPartyChimeIndex());
        }
    }

    @Override
    protected boolean shouldShowExitDialog() {
        // True while at least one chime is checked but not yet saved; a null or empty selection
        // means there is nothing to lose.
        return relatedChimes != null && !relatedChimes.isEmpty();
    }
}
