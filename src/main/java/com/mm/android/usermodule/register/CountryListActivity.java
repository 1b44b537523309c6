/*
 * Shows every country code from CountryUtils as a single-choice list of local names, optionally
 * followed by calling codes, with the caller's current country checked. A tap posts a
 * CountrySelectedEvent with the name and code on the default EventBus, also returns the code as
 * the activity result, and closes the list.
 */
package com.mm.android.usermodule.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.country.CountrySelectedEvent;
import com.mm.android.mobilecommon.utils.CountryUtils;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.CountryHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries an account can be registered in (the current one checked); the one tapped is
 * posted as a CountrySelectedEvent and returned as "countryCode".
 */
public class CountryListActivity extends BaseFragmentActivity {

    /**
     * countryCode picks the row to check; showAreaCode adds "+86"-style calling codes to the rows.
     */
    public static void start(Activity activity, String countryCode, boolean showAreaCode, int requestCode) {
        Intent intent = new Intent(activity, CountryListActivity.class);
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("showAreaCode", showAreaCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_country_list);
        final String[] codes = CountryUtils.getCountryCodes();
        List<String> rows = new ArrayList<>();
        // rows is built in the order of codes, so a list position indexes codes directly.
        for (String code : codes) {
            String name = CountryHelper.getInstance().getCountryName(code);
            // Example with showAreaCode for CN: the country's name, a space and "+86". A code with
            // no calling code ends in a bare trailing space.
            rows.add(getIntent().getBooleanExtra("showAreaCode", false) ? name + " " + CountryHelper.getInstance().getAreaCode(code) : name);
        }
        ListView list = findViewById(R.id.country_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        for (int i = 0; i < codes.length; i++) {
            // Compared ignoring case; if no code was passed, equalsIgnoreCase(null) is false and
            // no row is checked.
            if (codes[i].equalsIgnoreCase(getIntent().getStringExtra("countryCode"))) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = codes[position];
                // Listeners on the event bus and the caller waiting on the result both learn the
                // choice.
                EventBus.getDefault().post(new CountrySelectedEvent(CountryHelper.getInstance().getCountryName(code), code));
                setResult(RESULT_OK, new Intent().putExtra("countryCode", code));
                finish();
            }
        });
    }
}
