/*
 * Shows the entry page for LAN preview or, when the IS_RESET_DEVICE_PWD extra is true, for device
 * password reset, and opens IPDeviceSearchListFragment once Wi-Fi is available. The list can be
 * opened by a button click with Wi-Fi connected, by a new intent flagged as Wi-Fi connected, or by
 * a Wi-Fi connect event. registerActionReceiver and the searching flag allow only one list at a
 * time, and searchListener clears the flag when that fragment is destroyed. Without Wi-Fi the
 * click opens WifiCheckActivity instead, and a new intent flagged as Wi-Fi disconnected finishes
 * this activity.
 */
package com.mm.android.lc.ipDevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.lc.ipDevice.play.FragmentLifecycleListener;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.eventbus.event.NetworkChangeEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IPDeviceSearchActivity extends BaseFragmentActivity implements View.OnClickListener{

	private CommonTitle title;
	/**
	 * Read once from the launch intent. It picks the title, image and tips, and it is passed on to
	 * WifiCheckActivity.
	 */
	private boolean resetPwdMode;
	//防止多次点击
	volatile boolean searching = false;
	
	FragmentLifecycleListener searchListener = new FragmentLifecycleListener() {
		@Override
		public void onFragmentDestroyed(String tag) {
			// Clearing the flag here lets the next trigger open a new list fragment.
			searching = false;
		}

		@Override
		public void onFragmentViewCreated(String tag) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ip_device_search_layout);

		Bundle extras;
		// Without the extra, resetPwdMode stays false and the page shows LAN preview.
		if((extras = getIntent().getExtras()) != null && extras.containsKey(LCConfiguration.IS_RESET_DEVICE_PWD)) {
			resetPwdMode = extras.getBoolean(LCConfiguration.IS_RESET_DEVICE_PWD);
		}
		
		findViewById(R.id.btn).setOnClickListener(this);
		title = (CommonTitle) findViewById(R.id.title);
		title.initView(R.drawable.mobile_common_title_back, 0, resetPwdMode ? R.string.mobile_common_reset_device_pwd :R.string.mobile_common_lan_preview);
		title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
			@Override
			public void onTitleClick(int id) {
				if (id == CommonTitle.ID_LEFT) {
					finish();
				}
			}
		});
		((ImageView)findViewById(R.id.image)).setImageResource(resetPwdMode? R.drawable.passwordreset_netsetting_reset : R.drawable.ip_device_play_lan_netsetting_preview);
		((TextView)findViewById(R.id.tips)).setText(resetPwdMode? R.string.device_pwd_reset_tips : R.string.p2p_play_tip);
		((TextView)findViewById(R.id.tips_1)).setText(resetPwdMode ? R.string.device_pwd_reset_wifi_tip : R.string.device_alert_hint_local_network_disconnect);
	}
	
	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// With Wi-Fi connected the click opens the list directly; the fast double-click guard
			// applies only to launching WifiCheckActivity.
			if(NetworkUtils.isWifiConnected(getApplicationContext())) {
				registerActionReceiver();
			} else {
				if (ClickUtils.isFastDoubleClick()){
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				Intent intent = new Intent(this, WifiCheckActivity.class);
				intent.putExtra(LCConfiguration.IS_RESET_DEVICE_PWD, resetPwdMode);
				intent.putExtra("TOOLS_TITLE_PARAM", resetPwdMode ? R.string.mobile_common_reset_device_pwd :R.string.mobile_common_lan_preview);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	
	/**
	 * synchronized plus the searching check make a second call a no-op while a list is open. For
	 * example, a click and a Wi-Fi event arriving together add only one fragment.
	 */
	public synchronized void registerActionReceiver() {
		if(searching)return;
		searching = true;
		// The list fragment gets the launch intent's extras, so it sees the same reset mode as
		// this page.
		IPDeviceSearchListFragment fragment = IPDeviceSearchListFragment.newInstance(getIntent()!=null ? getIntent().getExtras() : null, searchListener);
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left,
						R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out)
				.add(R.id.content, fragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		boolean fromWifiDisconnect = intent.getBooleanExtra("IP_DEVICE_WIFI_DISCONNECTED", false);
		boolean fromWifiConnect = intent.getBooleanExtra("IP_DEVICE_WIFI_CONNECTED", false);
		if(fromWifiDisconnect) {
			// Result code 0x1001 is set only on this Wi-Fi disconnected path, just before
			// finishing.
			setResult(0x1001);
			finish();
		} else if(fromWifiConnect) {
			registerActionReceiver();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		// When a fragment fills the content area it handles the back press itself; the activity
		// finishes only when no fragment is shown there.
		if(fragment != null) {
			((BaseFragment)fragment).isBackPressBlocked();
		} else {
			finish();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetWorkChangeEvent(NetworkChangeEvent event) {
		// Only a connect event of type WIFI opens the list, and registerActionReceiver ignores it
		// while a list is already open.
		if (event.isConnected && TextUtils.equals(event.networkType, "WIFI")){
			registerActionReceiver();
		}
	}
}
