/*
 * Hosts WifiConnectFragment under a title bar. onCreate sets the layout, then
 * registerActionReceiver wires the title bar, takes an optional title resource from the
 * TOOLS_TITLE_PARAM extra and shows the fragment with all intent extras. Back from the title or
 * the system goes through onBackPressed.
 */
package com.mm.android.lc.ipDevice;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class WifiCheckActivity extends BaseFragmentActivity implements CommonTitle.TitleClickListener {


    private CommonTitle titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check);
        registerActionReceiver();
    }

    private void registerActionReceiver() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, 0);
        titleBar.setOnTitleClickListener(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The title text is set only when the extra is present; otherwise the bar keeps no
            // centre title.
            if (getIntent().getExtras().containsKey("TOOLS_TITLE_PARAM"))
                titleBar.setTitleTextCenter(getIntent().getExtras().getInt("TOOLS_TITLE_PARAM"));
        }
        setupViews();
    }


    private void setupViews() {
        showWifiConnectFragment();
    }

    private void showWifiConnectFragment() {
        Bundle args = getIntent() != null ? getIntent().getExtras() : null;
        WifiConnectFragment fragment = WifiConnectFragment.newInstance(args);
        // Replaced without addToBackStack, so this first fragment is not itself a back-stack
        // entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public void onTitleClick(int res) {
        switch (res) {
            case CommonTitle.ID_LEFT:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        final Fragment topFragment = ClickUtils.getTopFragment(this);
        final int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        // Pops only when more than one entry is stacked: with 2 entries one is popped; with 0 or 1
        // the activity finishes.
        if (topFragment != null && stackCount > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
