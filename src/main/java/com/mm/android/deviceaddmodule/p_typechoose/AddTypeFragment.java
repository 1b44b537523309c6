/*
 * Offers three rows for choosing how a device is put on the network: soft AP, LAN and sound wave.
 * Each tap writes that mode into the shared DeviceAddInfo held by DeviceAddInfoManager, then reads
 * the same object's status. An online status marks the add type ONLINE and either opens online
 * config, when DeviceAddHelper accepts the info, or LAN config when the app type is 1. Any other
 * status posts a TYPE_BACK DeviceAddEvent on the default EventBus. The view is inflated once and
 * reused when the fragment's view is re-created.
 */
package com.mm.android.deviceaddmodule.p_typechoose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 选择配网方式
 */

public class AddTypeFragment extends BaseDevAddFragment {
    /**
     * Attaches an empty argument Bundle, so getArguments() is non-null but carries no keys.
     */
    public static AddTypeFragment newInstance(){
        AddTypeFragment fragment = new AddTypeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private RelativeLayout lanLayout;
    private RelativeLayout apLayout;
    private RelativeLayout wanLayout;

    /**
     * Cached root view; it outlives view destruction so a later onCreateView reuses the inflated
     * hierarchy and its click listeners.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed=false;
        // A View can have only one parent, so the cached root is detached before it is returned
        // again. initViews and initData run only on first inflation.
        if(rootView!=null){
            ViewGroup parent= (ViewGroup) rootView.getParent();
            if(parent!=null){
                parent.removeView(rootView);
            }
        }else{
            rootView=inflater.inflate(R.layout.fragment_add_type_choose,container,false);
            initViews(rootView);
            initData();
        }

        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        apLayout = (RelativeLayout) rootView.findViewById(R.id.add_type_choose_ap);
        //软AP配网
        apLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is stored as the enum's name string. It is set before the status check,
                // so the screens reached afterwards read the chosen mode.
                DeviceAddInfoManager.getInstance().getDeviceAddInfo().setConfigMode(DeviceAddInfo.ConfigMode.SoftAP.name());
                DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
                // A null status makes String.equals return false, which routes to the offline
                // branch.
                onStatusChecked(DeviceAddInfo.Status.online.name().equals(info.getStatus()));
            }
        });

        lanLayout = (RelativeLayout) rootView.findViewById(R.id.add_type_choose_lan);
        //LAN配网
        lanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAddInfoManager.getInstance().getDeviceAddInfo().setConfigMode(DeviceAddInfo.ConfigMode.LAN.name());
                DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
                onStatusChecked(DeviceAddInfo.Status.online.name().equals(info.getStatus()));
            }
        });

        wanLayout = (RelativeLayout) rootView.findViewById(R.id.add_type_choose_wan);
        //声波配网
        wanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAddInfoManager.getInstance().getDeviceAddInfo().setConfigMode(DeviceAddInfo.ConfigMode.SoundWave.name());
                DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
                onStatusChecked(DeviceAddInfo.Status.online.name().equals(info.getStatus()));
            }
        });

    }

    @Override
    protected void initData() {

    }


    public void onStatusChecked(boolean isOnline) {
        if (isOnline){
            //在线设备添加
            startOnlineAdd();
        }else{
            // Offline devices do not navigate here; the event's subscribers decide what going back
            // means.
            EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.TYPE_BACK));
        }
    }

    private void startOnlineAdd(){
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        // The add type is set before validation, so both the helper check and the next screen see
        // ONLINE.
        info.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.ONLINE);

        if(DeviceAddHelper.checkDeviceAddInfo(info)){
            DeviceAddNavigator.navigateToOnlineConfig(AddTypeFragment.this);
        }else{
            // When the check fails, only app type 1 moves on to LAN config; otherwise the user
            // stays here with the add type already changed to ONLINE.
            if(UnifiedApi.getAppProvider().getAppType() == 1) {
                DeviceAddNavigator.navigateToLanConfig(AddTypeFragment.this);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
