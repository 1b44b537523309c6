/*
 * Shows a device's login modes in a list and lets the user pick one. Setup binds the adapter to a
 * shared list, then a delayed task asks the presenter to load the modes. The view callback
 * showLoginModes records which entry is checked and refills that same list. Tapping an item
 * updates selectedIndex, and picking safe mode shows a tip dialog. checkedIndex keeps the mode the
 * loaded data marked as checked, while selectedIndex follows the user's taps.
 */
package com.mm.android.devicemodule.devicemanager.p_loginmode;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.DeviceLoginModeAdapter;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceLoginModePresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.contract.DeviceLoginModeContract;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.DeviceLoginModeInfo;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class DeviceLoginModeActivity<T extends DeviceLoginModeContract.IPresenter> extends BaseManagerFragmentActivity<T> implements DeviceLoginModeAdapter.OnItemSelectListener, DeviceLoginModeContract.IView, CommonTitle.TitleClickListener {
    CommonTitle titleBar;
    ListView listView;
    DeviceLoginModeAdapter adapter;
    List<DeviceLoginModeInfo> loginModes;
    /**
     * Both indexes are the modes' own getIndex values, not list positions. selectedIndex starts
     * equal to checkedIndex after loading and then changes on each tap.
     */
    int checkedIndex;
    int selectedIndex;

    @Override
    public void createPresenter() {
        super.createPresenter();
        presenter = (T) new DeviceLoginModePresenter<>(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.common_list_view);
    }

    @Override
    protected View getAnchorView() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_device_login_mode);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.data_list_lv);
        loginModes = new ArrayList<>();
        // The adapter holds this list instance, so later loads refill it in place instead of
        // assigning a new list.
        adapter = new DeviceLoginModeAdapter(R.layout.common_select_item, loginModes, this, this);
        listView.setAdapter(adapter);
        // The load runs 100 ms later, and only if the view is still active then, so a closed
        // screen never triggers a load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewActive()) {
                    presenter.loadLoginModes();
                }
            }
        }, 100);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            onBackPressed();
        }
    }

    @Override
    public void onItemSelected(DeviceLoginModeInfo deviceLoginModeInfo) {
        if (deviceLoginModeInfo == null) {
            return;
        }
        // Only selectedIndex changes here; checkedIndex still holds the mode that was checked when
        // the list was loaded.
        selectedIndex = deviceLoginModeInfo.getIndex();
        if (deviceLoginModeInfo.getMode() == DHDeviceExtra.DeviceLoginType.SafeMode) {
            //tips
            showSafeModeTip();
        }
    }

    private void showSafeModeTip() {
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(this);
        builder.setTitle(R.string.common_hint);
        builder.setMessage(R.string.device_manager_login_mode_tip);
        // The button's handler is empty, so the tip only informs and leaves the selection as it
        // is.
        builder.setRightButton(R.string.common_i_know, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog lcAlertDialog, int which, boolean isChecked) {
            }

        });
        builder.build().show(getSupportFragmentManager(), DeviceLoginModeActivity.class.getSimpleName());
    }

    @Override
    public void showLoginModes(List<DeviceLoginModeInfo> loginModes) {
        // Indexes are restored before the list is refilled. For example, if the entries have
        // indexes 0 and 1 and the second is checked, both fields become 1. If no entry is checked,
        // both keep their old values.
        restoreCheckedIndex(loginModes);
        if (this.loginModes == null) {
            this.loginModes = new ArrayList<>();
        } else {
            this.loginModes.clear();
        }
        this.loginModes.addAll(loginModes);
        adapter.notifyDataSetChanged();
    }

    private void restoreCheckedIndex(List<DeviceLoginModeInfo> loginModes) {
        // Only the first checked entry counts, because the break stops the loop there.
        for (DeviceLoginModeInfo loginMode : loginModes) {
            if (loginMode.isChecked()) {
                checkedIndex = loginMode.getIndex();
                selectedIndex = checkedIndex;
                break;
            }
        }
    }

}
