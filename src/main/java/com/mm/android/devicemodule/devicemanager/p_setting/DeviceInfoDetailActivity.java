/*
 * Shows a device's info text in a selectable TextView, with a search view that scrolls the text to
 * the first match of the query. The screen needs a "device_id" extra and finishes at once without
 * it. The device is looked up by that id in the AppServices device cache, and a fixed fallback
 * message is shown when the cache has none. This activity listens to the search view for text
 * changes and focus changes.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mm.android.services.AppServices;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.CustomSearchView;

public class DeviceInfoDetailActivity extends BaseActivity implements CustomSearchView.OnTextChangedListener, CustomSearchView.OnSearchFocusChangeListener {
    /**
     * Both views are assigned only when "device_id" is present.
     */
    CustomSearchView cv;
    TextView tv;

    // Scrolls the info text to the line holding the first match, or to the top.
    @Override
    public void scrollToMatch(View view, CharSequence query) {
        String queryString = query.toString();
        int offset = this.tv.getText().toString().indexOf(queryString);
        if (offset == -1) {
            offset = 0;
        }
        Layout layout = this.tv.getLayout();
        Rect lineBounds = new Rect();
        // Converts the character offset to its line and fills lineBounds with that line's pixel
        // bounds; in the example, the second line.
        layout.getLineBounds(layout.getLineForOffset(offset), lineBounds);

        // scrollTo is absolute, so each query scrolls from the top rather than from the previous
        // position.
        this.tv.scrollTo(0, lineBounds.top);
    }

    @Override
    public void hideKeyboardOnFocusLost(View view, boolean focused) {
        // The keyboard is hidden only when the search view loses focus.
        if (!focused) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.cv.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_detail);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("device_id")) {
            CommonTitle title = (CommonTitle) findViewById(R.id.device_detail_title);
            title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_detail);
            title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
                @Override
                public void onTitleClick(int status) {
                    if (status == CommonTitle.ID_LEFT) {
                        DeviceInfoDetailActivity.this.finish();
                    }
                }
            });
            String deviceSN = extras.getString("device_id");
            // The extra is used as the device serial for the cache lookup.
            DHDevice device = AppServices.getDeviceCacheManager().getDevice(deviceSN);
            this.tv = (TextView) findViewById(R.id.device_info_detail);
            this.tv.setText(device != null?device.deviceInfoString():"设备信息查询失败");
            // Selectable text lets the user copy parts of the device info.
            this.tv.setTextIsSelectable(true);
            this.tv.setCursorVisible(true);
            this.cv = (CustomSearchView) findViewById(R.id.device_list_search_view);
            this.cv.setOnTextChangedListener(this);
            this.cv.setOnSearchFocusChangeListener(this);
            // Returning here keeps the finish call below for the case where the extra is missing.
            return;
        }
        // Without a device id there is nothing to show, so the screen closes.
        finish();
    }
}
