/*
 * Guides the user through the soft-AP tip screens, then leads to the device Wi-Fi list. When the
 * view is created, it sets the title mode from the device's config mode and model name. Presenter
 * callbacks fill in the tip image and text. On the next click, the presenter is asked whether 5G
 * is supported: if so it starts connecting, otherwise the subclass hook onNextStep runs. After the
 * system Wi-Fi panel returns with request code 1111 and the presenter reports a connection,
 * Android O and later must pass the location permission and location-service checks before the
 * Wi-Fi list opens. The presenter field is not assigned here and must be set before a next click
 * or a 1111 result.
 */
package com.mm.android.deviceaddmodule.p_softap;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseTipFragment;
import com.mm.android.deviceaddmodule.contract.SoftApContract;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.location.LocationHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;

public abstract class BaseTipSoftApFragment extends BaseTipFragment implements SoftApContract.Callback {
	
	SoftApContract.Presenter presenter;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
		// A config mode containing the LAN name gives MORE2, and any other mode gives MORE.
		if (deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.LAN.name())) {
			DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE2);
		} else {
			DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE);
		}
		
		// This check runs after the LAN check, so for the model "IPC Other" (any letter case)
		// MORE5 replaces whichever mode was just set.
		if (deviceAddInfo.getModelName().equalsIgnoreCase("IPC Other")) {
			DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE5);
		}
	}
	
	@Override
	public void openWifiPanel() {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
		getActivity().startActivityForResult(intent, 1111);
	}
	
	@Override
	protected void onNextClick() {
		// When 5G is supported the presenter's connect flow takes over, and the subclass step is
		// skipped.
		SoftApContract.Presenter presenter = this.presenter;
		if (presenter.is5GSupported()) {
			presenter.startConnect();
		} else {
			onNextStep();
		}
	}
	
	@Override
	protected void onHelpClick() {
		DeviceAddNavigator.navigateForResult(this, 7002);
	}
	
	@Override
	protected void initCustomView() {
		initViews(rootView);
		initData();
	}
	
	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		// The cast requires tipImage to sit inside a RelativeLayout, otherwise it throws
		// ClassCastException. The image box becomes 300dp tall, full width and without margins.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipImage.getLayoutParams();
		params.height = ClickUtils.dp2px(getActivityContext(), 300.0F);
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.setMargins(0,0,0,0);
		tipImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	@Override
	public void showTipImage(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// A null or empty URL leaves the current image in place. The same default drawable is
			// shown while loading and on failure, and only the decoded resource is cached on disk.
			Glide.with(this)
					.load(imageUrl)
					.apply(new RequestOptions().placeholder(R.drawable.adddevice_default).error(R.drawable.adddevice_default))
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.into(tipImage);
		}
	}
	
	@Override
	public void showTipText(String tipText) {
		// An empty text keeps whatever tip text is already shown.
		if (!TextUtils.isEmpty(tipText)) {
			this.tipText.setText(tipText);
		}
	}
	
	/**
	 * 设置导视文案
	 */
	@Override
	public void showHelpTip(String helpTip) {
		if (TextUtils.isEmpty(helpTip)) {
			// The help tip is hidden when there is no text, so no blank line takes up space.
			this.helpTip.setVisibility(View.GONE);
		} else {
			this.helpTip.setVisibility(View.VISIBLE);
			this.helpTip.setText(helpTip);
		}
	}
	
	@Override
	public void showWifiList() {
		DeviceAddNavigator.navigateWifiList(this, false);
	}
	
	@Override
	public void showSoftApTip() {
		// This replaces any loaded remote image with a local drawable and sets FIT_CENTER again
		// for it.
		tipImage.setImageResource(R.drawable.common_netsetting_power);
		tipImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		tipText.setText(R.string.add_device_ipc_other_softap);
	}
	
	@Override
	public void requestLocationPermission() {
		if (getActivity() == null) {
			return;
		}
		
		// If granted, it goes on to the location-service check. If the helper calls shouldSkip,
		// the settings dialog is shown and true is returned. onIgnored does nothing, so the flow
		// stops there.
		PermissionHelper requester = new PermissionHelper(this);
		if (!requester.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			requester.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					checkLocationService();
				}

				@Override
				public boolean shouldSkip() {
					showLocationPermissionDialog();
					return true;
				}

				@Override
				public void onIgnored() {

				}
			});
		} else {
			checkLocationService();
		}
	}
	
	private void showLocationPermissionDialog() {
		if (getActivity() == null) {
			return;
		}
		
		// The left button has no listener and only closes the dialog. The right button opens this
		// app's details settings page with request code 291.
		new LCAlertDialog.Builder(getActivity())
				.setTitle(R.string.mobile_common_permission_apply)
				.setMessage(R.string.permisssion_request_location_ssid_message)
				.setLeftButton(R.string.common_cancel, null)
				.setRightButton(R.string.go_to_setting, new LCAlertDialog.ButtonClickListener() {
					@Override
					public void onButtonClick(LCAlertDialog alertDialog, int which, boolean checkStatus) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
						getActivity().startActivityForResult(intent, 291);
						alertDialog.dismiss();
					}
				}).build().show(getChildFragmentManager(), null);
	}

	private void checkLocationService() {
		//检查定位服务是否开启
		boolean locationEnabled = LocationHelper.isLocationEnabled(getActivity());
		if (locationEnabled) {
			showWifiList();
		} else {
			showLocationServiceDialog();
		}
	}
	
	private void showLocationServiceDialog() {
		// The settings page is opened with startActivity, so no result comes back to this fragment
		// and the user has to start the flow again afterwards.
		new LCAlertDialog.Builder(getActivity())
				.setTitle(R.string.add_device_goto_open_location_service)
				.setLeftButton(R.string.common_cancel, null)
				.setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
					@Override
					public void onButtonClick(LCAlertDialog alertDialog, int which, boolean checkStatus) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						alertDialog.dismiss();
					}
				}).build().show(getFragmentManager(), null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 1111 from openWifiPanel are handled. If the presenter is
		// not connected, nothing happens.
		if (requestCode == 1111) {
			if (getActivity() == null) {
				return;
			}
			
			if (presenter.isConnected()) {
				// On Android O and later, the permission and location-service checks come before
				// the list. Older versions open the list directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					requestLocationPermission();
				} else {
					showWifiList();
				}
			}
		}
	}
	
	/**
	 * Subclasses define what the next click does when 5G is not supported.
	 */
	protected abstract void onNextStep();
}
