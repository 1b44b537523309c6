/*
 * Hosts one device detail fragment in the content container and lets a DeviceDetailPresenter
 * decide which kind to show. createPresenter builds the presenter and immediately hands it the
 * launch intent. The presenter answers by calling showFullDeviceDetail, showAudioDeviceDetail or
 * showLimitedDeviceDetail, and each of these swaps in a fresh fragment carrying the device. The
 * page also closes itself when a delete share event arrives for the whole device.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.contract.DeviceDetailContract;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.p_detail.audio.AudioDeviceDetailFragment;
import com.mm.android.devicemodule.devicemainpage.p_detail.full.FullDeviceDetailFragment;
import com.mm.android.devicemodule.devicemainpage.p_detail.limited.LimitedDeviceDetailFragment;
import com.mm.android.devicemodule.devicemainpage.presenter.DeviceDetailPresenter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;

public class DeviceDetailActivity<T extends DeviceDetailContract.Presenter> extends BaseMvpFragmentActivity<T>
        implements DeviceDetailContract.View {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_device_mid_detail);
    }

    @Override
    protected void initViews() {
        DeviceMainPageHelper.setTransparentStatusBar(this);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // handleIntent has to come after this assignment, because it calls dispatchIntentData on
        // presenter.
        presenter = (T) new DeviceDetailPresenter<>(this);
        handleIntent();
    }

    /**
     * Passes the activity's own launch intent on unchanged; it is protected so a subclass can feed
     * the presenter differently.
     */
    protected void handleIntent() {
        ((DeviceDetailContract.Presenter) presenter).dispatchIntentData(getIntent());
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // The base handling runs first, so it still happens for an event that then finishes the
        // page.
        super.onMessageEvent(event);
        String eventName = event.getCode();
        // The code is compared ignoring case, and any other event type or code leaves the page
        // open.
        if (event instanceof DeviceShareEvent && DeviceShareEvent.DEVICE_DELETE_ACTION.equalsIgnoreCase(eventName)) {
            // events for a child of the device do not close the page
            if (!((DeviceShareEvent) event).getBundle().containsKey("child_id")) {
                this.finish();
            }
        }
    }

    @Override
    public void showFullDeviceDetail(DHDevice dhDevice) {
        Fragment fragment = FullDeviceDetailFragment.newInstance(dhDevice);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content, fragment);
        // Allowing state loss lets a late presenter callback still add the fragment after state is
        // saved. The add is then lost on recreation. Each call replaces whatever fragment content
        // already holds.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showAudioDeviceDetail(DHDevice dhDevice) {
        // Uses the same replace and commit steps as showFullDeviceDetail, so it too may commit
        // after state is saved.
        Fragment fragment = AudioDeviceDetailFragment.newInstance(dhDevice);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showLimitedDeviceDetail(DHDevice dhDevice) {
        // Uses the same steps again with the limited fragment; whichever show method runs last
        // decides what content shows.
        Fragment fragment = LimitedDeviceDetailFragment.newInstance(dhDevice);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.commitAllowingStateLoss();
    }
}
