/*
 * Shows the Wi-Fi networks that a device can be connected to and sends the user on to the connect
 * screen for the chosen one. newInstance stores the login flag in the arguments. initData reads
 * that flag, creates the WifiListPresenter with this fragment as its callback, adds a footer row
 * for the soft-AP path and binds the adapter to wlanInfos. The presenter pushes results back
 * through showWlanList, showWifiList and showErrorTip. A Wi-Fi connect event from the event bus
 * asks the presenter to refresh. Because the presenter is created in initData, events and the 5G
 * tip depend on initData having run.
 */
package com.mm.android.deviceaddmodule.p_softap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.adapter.WlanAdapter;
import com.mm.android.deviceaddmodule.base.BaseWifiListenerFragment;
import com.mm.android.deviceaddmodule.contract.WifiListContract;
import com.mm.android.deviceaddmodule.entity.WlanInfo;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.presenter.WifiListPresenter;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class DevWifiListFragment extends BaseWifiListenerFragment implements AdapterView.OnItemClickListener, WifiListContract.Callback {
	
	ListView wifiListView;
	
	private WlanAdapter adapter;
	
	private List<WlanInfo> wlanInfos;
	
	private TextView wifiNameText;
	
	LinearLayout wifiListContainer;
	
	LinearLayout errorTipLayout;
	
	private boolean notNeedLogin;
	
	WifiListContract.Presenter presenter;
	
	private TextView tip5gText;
	
	private ImageView wifiIcon;
	
	public static DevWifiListFragment newInstance(boolean notNeedLogin) {
		DevWifiListFragment devWifiListFragment = new DevWifiListFragment();
		Bundle bundle = new Bundle();
		// The key "isNotNeedLogin" must match the key read in initData.
		bundle.putBoolean("isNotNeedLogin", notNeedLogin);
		devWifiListFragment.setArguments(bundle);
		return devWifiListFragment;
	}
	
	@Override
	public void onMessageEvent(BaseEvent baseEvent) {
		super.onMessageEvent(baseEvent);
		if (baseEvent instanceof DeviceAddEvent) {
			String action = baseEvent.getCode();
			// Only WIFI_CONNECT_ACTION triggers a refresh; all other events are handled by super
			// alone.
			if (DeviceAddEvent.WIFI_CONNECT_ACTION.equals(action)) {
				presenter.refreshWlanList();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dev_wifi_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.REFRESH);
	}
	
	@Override
	protected void initViews(View rootView) {
		wifiListContainer = (LinearLayout) rootView.findViewById(R.id.wifi_list_container);
		wifiNameText = ((TextView) rootView.findViewById(R.id.dev_wifi_name));
		tip5gText = ((TextView) rootView.findViewById(R.id.tv_5g_tip));
		// The 5G tip opens its screen with request code 7001, and the Wi-Fi name opens one with
		// 7016.
		tip5gText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceAddNavigator.navigateForResult(DevWifiListFragment.this, 7001);
			}
		});
		wifiNameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceAddNavigator.navigateForResult(DevWifiListFragment.this, 7016);
			}
		});
		wifiIcon = (ImageView) rootView.findViewById(R.id.iv_wifi);
		errorTipLayout = (LinearLayout) rootView.findViewById(R.id.error_tip);
		wifiListView = (ListView) rootView.findViewById(R.id.wifi_list);
		wifiListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void initData() {
		// Without arguments, the flag stays false.
		if (getArguments() != null) {
			notNeedLogin = getArguments().getBoolean("isNotNeedLogin", false);
		}
		
		presenter = new WifiListPresenter(this, notNeedLogin);
		
		// The footer is inflated without a parent and handles its own clicks. It is added before
		// setAdapter, which older ListView versions require.
		View footView = LayoutInflater.from(getContext()).inflate(R.layout.device_add_wifi_list_item_more, null);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSoftApConnect(notNeedLogin);
			}
		});
		wifiListView.addFooterView(footView, null, true);
		// showWlanList clears and refills this same list and then notifies the adapter.
		wlanInfos = new ArrayList<>();
		adapter = new WlanAdapter(R.layout.device_add_wifi_list_item, wlanInfos, getActivity());
		wifiListView.setAdapter(adapter);
		updateFiveGTip();
	}
	
	private void updateFiveGTip() {
		// A presenter that reports no 5G support shows the 5G tip and the no-5G icon; otherwise
		// the tip is hidden and the normal icon is used.
		if (!presenter.isSupport5G()) {
			tip5gText.setVisibility(View.VISIBLE);
			wifiIcon.setImageResource(R.drawable.adddevice_icon_wifipassword_nosupport5g_layer);
		} else {
			tip5gText.setVisibility(View.GONE);
			wifiIcon.setImageResource(R.drawable.adddevice_icon_wifipassword);
		}
	}
	
	@Override
	public void showWlanList(List<WlanInfo> list) {
		wifiListView.setVisibility(View.VISIBLE);
		// A null list leaves the list empty but still visible.
		wlanInfos.clear();
		if (list != null) {
			wlanInfos.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void connectWlan(WlanInfo wlanInfo, boolean notNeedLogin) {
		DeviceAddNavigator.navigateConnectWlan(this, wlanInfo, notNeedLogin);
	}
	
	public void startSoftApConnect(boolean notNeedLogin) {
		DeviceAddNavigator.navigateSoftApConnect(this, notNeedLogin);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The network at the tapped position is passed on with the stored login flag.
		connectWlan(adapter.getItem(position), notNeedLogin);
	}
	
	@Override
	public void requestLocationPermission() {
		// This opens a separate location-permission screen instead of asking for the permission
		// inline.
		DeviceAddNavigator.navigateLocationPermission(this);
	}
	
	@Override
	public void showWifiList() {
		// The list container and the error layout are toggled so that exactly one of them is
		// visible.
		wifiListContainer.setVisibility(View.VISIBLE);
		errorTipLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void showErrorTip() {
		wifiListContainer.setVisibility(View.GONE);
		errorTipLayout.setVisibility(View.VISIBLE);
	}
}
