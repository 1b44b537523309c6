/*
 * Lists cities for a single-choice picker. Each row shows the city's time zone in parentheses
 * followed by its name, and one row carries a check image. The chosen row is tracked as an index
 * into the same list the adapter displays, and getSelectedCity reads that list at that index.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.utils.CityHelper.City;
import com.mm.android.logic.util.StringUtils;

import java.util.List;

public class CityAdapter extends CommonAdapter<City> {
    /**
     * Starts at 0, so the first city counts as chosen until setSelectedIndex is called.
     */
    private int selectedIndex = 0;
    private List<City> cities;

    public CityAdapter(int layoutRes, List<City> list, Context context) {
        super(layoutRes, list, context);
        this.cities = list;
    }

    public City getSelectedCity() {
        return cities.get(selectedIndex);
    }

    /**
     * Only stores the index and redraws no rows; the check moves once the rows are bound again.
     */
    public void setSelectedIndex(int selection) {
        selectedIndex = selection;
    }

    @Override
    public void bindView(ViewHolder holder, City data, int position, ViewGroup parent) {
        TextView tv = (TextView) holder.findView(R.id.common_item_name_tv);
        ImageView iv = (ImageView) holder.findView(R.id.common_item_checked_iv);
        tv.setText(StringUtils.concat("(", data.getTimeZone(), ")", data.getName()));
        if (position == selectedIndex) {
            iv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so names stay aligned whether or
            // not a row is checked.
            iv.setVisibility(View.INVISIBLE);
        }
    }
}
