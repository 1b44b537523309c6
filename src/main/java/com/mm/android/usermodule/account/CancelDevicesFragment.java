/*
 * Lists the devices the user owns, as opposed to shared ones, taken from the local device cache:
 * plain devices first, then IoT devices, merged into one list of DHBase items. Tapping an item's
 * name pushes CancelDevicesTipFragment for that item onto the back stack. An icon replaces the
 * list when nothing is left to show.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.device.DHBase;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;

import java.util.ArrayList;
import java.util.List;

public class CancelDevicesFragment extends BaseFragment {
    private CommonTitle titleBar;
    private ListView devicesListView;
    private ImageView emptyIcon;
    private LinearLayout listContainer;
    /**
     * Created in loadDevices only when the cache returned at least one list, and then set on
     * devicesListView.
     */
    private BaseListAdapter adapter;

    public static CancelDevicesFragment newInstance() {
        CancelDevicesFragment fragment = new CancelDevicesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_module_fragment_cancel_devices, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        initViews(view);
        loadDevices();
    }

    private void initViews(View view) {
        titleBar = (CommonTitle)view.findViewById(R.id.title);
        titleBar.initView(R.drawable.user_module_title_back, 0, R.string.user_account_cancel_devices);
        listContainer = (LinearLayout)view.findViewById(R.id.cancel_devices_ll);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) { // back
                    // With more than one back-stack entry the top fragment is popped; otherwise
                    // the activity is finished.
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
                        // if has sub-fragment, back to previous
                        getFragmentManager().popBackStack();
                    } else {
                        // otherwise close
                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().finish();
                    }
                }
            }
        });
        emptyIcon = (ImageView)view.findViewById(R.id.cancel_deivce_no_device_icon);
        listContainer = (LinearLayout)view.findViewById(R.id.cancel_devices_ll);
        devicesListView = (ListView)view.findViewById(R.id.cancel_devices_lv);
    }

    private void loadDevices() {

        // Holds both plain and IoT entries as DHBase, and the type name on each records which
        // cache it came from.
        final List<DHBase> data = new ArrayList<DHBase>();
        List<DHDevice> devices = UnifiedApi.getDeviceCacheManager().getDeviceList();

        // A null cache list is looped as an empty one, so the IoT pass still runs when the device
        // list is missing.
        for (DHDevice device: devices != null ? devices : new ArrayList<DHDevice>()) {
            if (!device.isShare()) {
                DHBase base = new DHBase();
                base.setDeviceId(device.getDeviceId());
                base.setName(device.getName());
                base.setType(DHBase.DHType.DHDevice.name());
                data.add(base);
            }
        }

        List<DHIot> iots = UnifiedApi.getDeviceCacheManager().getIotList();
        for (DHIot iot: iots != null ? iots : new ArrayList<DHIot>()) {
            if (!iot.isShare()) {
                DHBase base = new DHBase();
                base.setDeviceId(iot.getDeviceId());
                base.setName(iot.getName());
                // Only IoT entries get a product id; device entries leave it unset.
                base.setProductId(iot.getProductId());
                base.setType(DHBase.DHType.DHIot.name());
                data.add(base);
            }
        }

        // Only when both cache lists are null does it return before touching the views, so neither
        // visibility changes and no adapter is set; if only one is null, the other's entries are
        // still shown.
        if (devices == null && iots == null) {
            return;
        }

        // For example, three devices that are all shared plus an empty IoT list give an empty data
        // list, so the list is hidden and the icon shown.
        listContainer.setVisibility(data.size() == 0? View.GONE : View.VISIBLE);
        emptyIcon.setVisibility(data.size() == 0? View.VISIBLE : View.GONE);

        adapter = new BaseListAdapter<DHBase>(R.layout.user_module_common_list_arrow_item, data, getActivity()) {
            @Override
            public void bindView(ViewHolder holder, final DHBase item, int position, ViewGroup parent) {
                TextView name = (TextView) holder.findView(R.id.list_item);
                name.setText(item.getName());
                // The listener is set again on every bind, so a recycled row always opens the tip
                // for the item it now shows.
                name.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        showCancelTip(item);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        };

        devicesListView.setAdapter(adapter);
    }

    private void showCancelTip(DHBase device) {
        if (getFragmentManager() == null) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = CancelDevicesTipFragment.newInstance(device);

        ft.replace(R.id.comment, fragment);
        ft.addToBackStack(null);
        // Plain commit throws if the activity state has already been saved; this runs from a
        // click, unlike the network callback in AccountCancellationFragment.
        ft.commit();
    }
}
