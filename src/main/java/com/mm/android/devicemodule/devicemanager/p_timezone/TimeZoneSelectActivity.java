/*
 * Shows a list of cities from CityHelper and lets the user pick one as the time zone. The entry
 * for the incoming AREA_INDEX extra is highlighted and scrolled into view. Tapping a row returns
 * that city as the "CITY" extra with RESULT_OK. A title click closes the screen without a result,
 * so the caller sees a cancel.
 */
package com.mm.android.devicemodule.devicemanager.p_timezone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.CityAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.mobilecommon.utils.CityHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class TimeZoneSelectActivity extends BaseDeviceActivity implements AdapterView.OnItemClickListener {

    CommonTitle titleBar;
    ListView timeZoneListView;
    CityAdapter cityAdapter;
    /**
     * City id received from the caller, not a list position. initViews converts it with
     * getListIndex.
     */
    private int areaIndex;

    @Override
    protected void initLayout() {
        setContentView(R.layout.common_list_view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeZoneListView = (ListView) findViewById(R.id.data_list_lv);
        cityAdapter = new CityAdapter(R.layout.common_select_item, CityHelper.getHelper().getCityList(this),
                this);
        timeZoneListView.setAdapter(cityAdapter);
        timeZoneListView.setOnItemClickListener(this);

        // The area index is mapped to its position in the list so the adapter highlight and the
        // scroll target match.
        int selectedIndex = CityHelper.getHelper().getListIndex(this, areaIndex);
        cityAdapter.setSelectedIndex(selectedIndex);
        timeZoneListView.setSelection(selectedIndex);
    }

    @Override
    protected void initData() {
        // Defaults to 0 when the caller passes no AREA_INDEX.
        areaIndex = getIntent().getIntExtra("AREA_INDEX", 0);
    }

    @Override
    protected View initTitle() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_device_timezone);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                TimeZoneSelectActivity.this.finish();
            }
        });
        return titleBar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is updated first so getSelectedCity returns the tapped row.
        // notifyDataSetChanged redraws the highlight before the screen closes.
        cityAdapter.setSelectedIndex(position);
        cityAdapter.notifyDataSetChanged();
        Intent data = new Intent();
        data.putExtra("CITY", cityAdapter.getSelectedCity());
        setResult(RESULT_OK, data);
        finish();
    }
}
