/*
 * Collects a hidden Wi-Fi network's name and password and hands them to the presenter.
 * createPresenter builds the presenter, readIntentExtras loads it from the intent, and initViews
 * then asks it whether to show the tip row. The Next button is enabled only while the trimmed name
 * is non-empty, and this is re-checked after every edit to the name field. Tapping Next hides the
 * keyboard and calls confirmWifi 100 ms later; the presenter can read the entries through
 * getWifiName and getWifiPassword. The page closes when onConnectSuccess is called.
 */
package com.mm.android.devicemodule.devicemanager.p_networkconfig;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.HiddenWifiPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.contract.HiddenWifiContract;
import com.mm.android.mobilecommon.entity.wifi.CurWifiInfo;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class HiddenWifiActivity<T extends HiddenWifiContract.Presenter> extends BaseManagerFragmentActivity<T> implements HiddenWifiContract.View2 {

    private ClearEditText wifiNameEdit;
    private ClearPasswordEditText passwordEdit;
    private TextView nextButton;
    private RelativeLayout wifiLayout;

    @Override
    protected View getAnchorView() {
        CommonTitle title = (CommonTitle) findViewById(R.id.device_hidden_title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_wifi_title);
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {

            @Override
            public void onTitleClick(int clickPosition) {
                switch (clickPosition) {
                    case CommonTitle.ID_LEFT: {
                        finish();
                        break;
                    }
                }
            }
        });

        return title;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_device_hidden_wifi);
    }

    @Override
    protected void initViews() {
        super.initViews();
        wifiNameEdit = (ClearEditText) findViewById(R.id.wifi_name);
        // Edits to the name field trigger updateNextButtonState through wifiNameWatcher.
        wifiNameEdit.setTextChangeListener(wifiNameWatcher);
        passwordEdit = (ClearPasswordEditText) findViewById(R.id.wifi_psw);
        wifiLayout = (RelativeLayout) findViewById(R.id.tv_wifi_layout);
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tip row opens ErrorTipActivity with type 1, which shows the 2.4G-only
                // explanation.
                Intent intent = new Intent(HiddenWifiActivity.this, ErrorTipActivity.class);
                intent.putExtra(ErrorTipActivity.EXTRA_ERROR_PARAMS,1);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // INVISIBLE hides the row but keeps its space, so the rest of the layout does not shift.
        wifiLayout.setVisibility(presenter.shouldHideWifiTip() ? View.INVISIBLE : View.VISIBLE);
        nextButton = (TextView) findViewById(R.id.next);
        // Sets the starting state: an empty name field leaves Next disabled until text is typed.
        updateNextButtonState();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the password field's window token to close the soft keyboard, whichever
                // field has focus.
                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                // give the keyboard time to close before submitting
                passwordEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // postDelayed runs this on the main thread through the view's handler,
                        // after the keyboard has had time to close.
                        presenter.confirmWifi();
                    }
                },100);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void createPresenter() {
        presenter = (T) new HiddenWifiPresenter(this);
    }

    @Override
    protected void readIntentExtras() {
        presenter.initData(getIntent());
    }

    @Override
    public String getWifiName() {
        // Trimmed, so a name of only spaces counts as empty and keeps Next disabled.
        return wifiNameEdit.getText().toString().trim();
    }

    @Override
    public String getWifiPassword() {
        // The password is returned exactly as entered, spaces included.
        return passwordEdit.getText().toString();
    }

    @Override
    public void onConnectSuccess(CurWifiInfo info) {
        // The connection info passed in is not used; success just closes the page.
        finish();
    }

    /**
     * Only afterTextChanged acts, and only for the wifi_name view, so the button state follows the
     * final text of each edit.
     */
    private ClearEditText.TextChangeListener wifiNameWatcher = new ClearEditText.TextChangeListener() {

        @Override
        public void beforeTextChanged(EditText view, CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(EditText view, CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(EditText view, Editable s) {
            switch (view.getId()) {
            case R.id.wifi_name: {
                updateNextButtonState();
                break;
            }
            }
        }
    };

    /**
     * Reads the same trimmed name that the presenter gets from getWifiName. For example, typing "
     * " leaves the button disabled, while "Home" enables it.
     */
    public void updateNextButtonState() {
        boolean isWifinameEmpty = TextUtils.isEmpty(getWifiName());
        nextButton.setEnabled(!isWifinameEmpty);
    }
}
