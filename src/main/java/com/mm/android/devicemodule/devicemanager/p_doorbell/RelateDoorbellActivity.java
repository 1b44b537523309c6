/*
 * Shows the doorbells related to this device, or an empty-state panel when there are none.
 * initViews attaches an adapter with an empty list and schedules a delayed load. The presenter
 * answers through showDoorbells, which chooses between the list and the empty panel. The load is
 * skipped when isDataReady() already reports true, and the title's back button closes the screen.
 */
package com.mm.android.devicemodule.devicemanager.p_doorbell;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.StringListAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.RelateDoorbellContract;
import com.mm.android.devicemodule.devicemanager.presenter.RelateDoorbellPresenter;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class RelateDoorbellActivity<T extends RelateDoorbellContract.Presenter> extends BaseDeviceActivity<T>
            implements RelateDoorbellContract.View, CommonTitle.TitleClickListener{

    Handler handler;
    RelativeLayout emptyLayout;
    ListView doorbellListView;
    StringListAdapter doorbellAdapter;

    /**
     * Keeps the two views mutually exclusive: exactly one of the empty panel and the list is
     * visible.
     */
    private void showEmptyView(boolean show) {
        this.emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        doorbellListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The isDataReady check runs when the task fires 100 ms later, not when it is posted, so data
     * arriving in between prevents a second load. Each call replaces the handler field with a new
     * Handler.
     */
    private void requestDoorbellList() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isDataReady()) {
                    presenter.loadDoorbells();
                }
            }
        }, 100);
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.common_list_view);
    }

    @Override
    public void showDoorbells(List<String> doorbells) {
        // A list of size 0 shows only the empty panel and leaves the adapter's previous items
        // untouched. A non-empty list replaces the adapter items and redraws; the null check skips
        // that step if the adapter has not been built yet.
        if(doorbells.size() > 0) {
            showEmptyView(false);
            if (this.doorbellAdapter != null) {
                this.doorbellAdapter.updateItems(doorbells);
                this.doorbellAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyView(true);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyLayout = (RelativeLayout) findViewById(R.id.no_data_rl);
        ((TextView) findViewById(R.id.no_data_tv)).setText(getString(R.string.device_manager_no_relate_doorbell));
        ((ImageView) findViewById(R.id.no_data_iv)).setImageResource(R.drawable.mobile_common_common_pic_fail);

        this.doorbellListView = (ListView) findViewById(R.id.data_list_lv);
        // Starts empty, so nothing is listed until showDoorbells delivers data.
        this.doorbellAdapter = new StringListAdapter(R.layout.adapter_single_text_item, new ArrayList<String>(), this);
        this.doorbellListView.setAdapter(this.doorbellAdapter);

        // Called last, after the adapter is attached, so a result can be shown as soon as it
        // arrives.
        this.requestDoorbellList();
    }

    @Override
    public void createPresenter() {
        this.presenter = (T) new RelateDoorbellPresenter(this);
    }

    @Override
    protected void handleIntent() {
        this.presenter.handleIntent(getIntent());
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle commonTitle = (CommonTitle) findViewById(R.id.title);
        commonTitle.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_relate_doorbell);
        commonTitle.setOnTitleClickListener(this);
        return commonTitle;
    }

}
