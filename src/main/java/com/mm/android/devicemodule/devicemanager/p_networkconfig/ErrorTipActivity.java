/*
 * Shows a network-setup tip page whose picture and text depend on an integer passed under
 * EXTRA_ERROR_PARAMS. readIntentExtras stores the integer in tipType, and initViews reads it to
 * pick the content, so the extra must be read before the views are set up. A value of 1 gives the
 * Wi-Fi explanation image, the 2.4G-only text and the second text line. A value of 2 gives the
 * choose-Wi-Fi image with the Wi-Fi name text, and any other value keeps the layout's defaults.
 * The help link opens the help provider, and the title's back button closes the page.
 */
package com.mm.android.devicemodule.devicemanager.p_networkconfig;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class ErrorTipActivity extends BaseManagerFragmentActivity implements CommonTitle.TitleClickListener {

    private ImageView tipImage;
    private TextView tipText;
    private TextView tipSubText;
    private TextView helpLink;
    /**
     * Key for the int extra. A missing extra reads as 0, which matches neither branch in
     * initViews.
     */
    public static String EXTRA_ERROR_PARAMS = "error_params";
    /**
     * Tip type read from the intent: 1 and 2 select content, and other values change nothing.
     */
    int tipType;
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_error_tip);
    }

    @Override
    protected View getAnchorView() {
        CommonTitle title = (CommonTitle) findViewById(R.id.error_tip_title);
        // Sets up a back icon, no right icon and the network-config title. This activity handles
        // the title's clicks itself.
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_network_config);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initViews() {
        super.initViews();
        tipImage = (ImageView) findViewById(R.id.tip_img);
        tipText = (TextView) findViewById(R.id.tip_txt);
        tipSubText = (TextView) findViewById(R.id.tip_txt_1);
        helpLink = (TextView) findViewById(R.id.help_link);
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UnifiedApi.getHelpProvider().showHelp(ErrorTipActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Only type 1 reveals tipSubText. For type 2 it keeps whatever visibility the layout gives
        // it.
        if (tipType == 1) {

            tipImage.setBackgroundResource(R.drawable.devicemodule_icon_wifiexplain);
            tipSubText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.add_device_wifi_2_4g_only_tip1);
        } else if (tipType == 2) {
            tipImage.setBackgroundResource(R.drawable.devicemodule_icon_wifiexplain_choosewifi);
            tipText.setText(getResources().getString(R.string.add_device_tip_wifi_name));
        }
    }

    @Override
    protected void readIntentExtras() {
        // Defaults to 0 when the extra is absent.
        tipType = getIntent().getIntExtra(EXTRA_ERROR_PARAMS,0);

    }

    @Override
    public void onTitleClick(int clickPosition) {
        // Only the left (back) position is handled; other title clicks do nothing.
        switch (clickPosition) {
            case CommonTitle.ID_LEFT: {
                finish();
                break;
            }
        }
    }
}
