/*
 * Builds a single-choice ListView inside a focusable PopupWindow that is half the display's
 * height. setData copies the given places and shows their names in the same order, so a list
 * position indexes the cities list directly. setSelection and a tap both work on that list, so
 * both do nothing until setData has filled it. A tap hands the chosen place's three parts to the
 * callback, if one is set, and then dismisses the window.
 */
package com.mm.android.devicemodule.devicemanager.p_voiceinteraction;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mm.android.devicemodule.devicemanager.entity.CityInfo;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of places that pops up at the bottom of the screen; the chosen one goes to the Callback
 * and the list closes. The place set by setSelection is shown checked.
 */
public class CityPicker {
    public interface Callback {
        void saveLocation(String province, String city, String county);
    }

    private final ListView listView;
    private final PopupWindow window;
    private final List<CityInfo> cities = new ArrayList<>();
    private Callback callback;

    public CityPicker(BaseFragmentActivity activity) {
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setBackgroundColor(Color.WHITE);
        // The height is fixed when the picker is built: half of heightPixels. For example, a
        // 2000-pixel-tall display gives 1000. The final true makes the window focusable.
        window = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().heightPixels / 2, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // This lookup is valid because setData builds the adapter's names from cities in the
            // same order.
            CityInfo city = cities.get(position);
            if (callback != null) {
                callback.saveLocation(city.getProvince(), city.getCity(), city.getCounty());
            }
            window.dismiss();
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setData(List<CityInfo> data) {
        // The list is cleared first, so a second call replaces the places rather than appending to
        // them.
        cities.clear();
        cities.addAll(data);
        List<String> names = new ArrayList<>();
        for (CityInfo city : cities) {
            names.add(city.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_single_choice, names));
    }

    /** Checks the first place in the province and, where given, the city and county. */
    public void setSelection(String province, String city, String county) {
        // An empty city or county in the request matches any value. For example, a request for
        // "P", "", "" checks the first entry whose province is "P", whatever its city and county.
        CityInfo wanted = new CityInfo(province, city, county);
        for (int i = 0; i < cities.size(); i++) {
            CityInfo each = cities.get(i);
            boolean match = each.getProvince().equals(wanted.getProvince())
                    && (wanted.getCity().isEmpty() || each.getCity().equals(wanted.getCity()))
                    && (wanted.getCounty().isEmpty() || each.getCounty().equals(wanted.getCounty()));
            if (match) {
                listView.setItemChecked(i, true);
                listView.setSelection(i);
                // The search stops at the first match. If no entry matches, the checked row stays
                // as it was.
                return;
            }
        }
    }

    public void show(View anchor) {
        // The window is placed at the bottom of the anchor's window with no offset.
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
