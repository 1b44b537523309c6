/*
 * Lets the user log in to a LAN device found by search, prefilled from the DEVICE_NET_INFO_EX
 * passed to newInstance, and then opens the device's play page. A confirm click calls login, which
 * runs the INetSDK login as a BusinessRunnable and reports back through handler messages. From
 * those messages the handler either shows a login error, asks the user to accept a lower security
 * login, or checks the channel count and PTZ rights before routing to the play activity.
 * loginHandle and useCompatibleMode are written by the login task and read when the play
 * parameters are built. The two TextWatchers keep the confirm button enabled only while both
 * fields have text, and they are attached only between onResume and onPause.
 */
package com.mm.android.lc.ipDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.OPR_RIGHT_NEW;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;
import com.mm.android.lc.ipDevice.play.IPPlayParams;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.cache.DeviceCacheManager;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.p2pDevice.DeviceLoginErrorUtils;
import com.mm.android.mobilecommon.task.BusinessRunnable;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONException;
import org.json.JSONObject;

public class IPDeviceLoginFragment extends BaseMvpFragment {

	/**
	 * Bundle key under which newInstance stores the device info that onCreate reads back.
	 */
	static String 									DEVICE_PARAM_KEY = "device_param";
	private ClearEditText 							usernameEdit;
	private ClearPasswordEditText					passwordEdit;
	private TextView								ipText;
	private TextView								portText;
	private TextView								confirmButton;
	LCAlertDialog 									alertDialog;
	/**
	 * Set only after a successful LoginEx2 login, the lower security path, and then passed to the
	 * play page; nothing here sets it back to false.
	 */
	private boolean									useCompatibleMode;
	CommonTitle										title;
	/**
	 * Device from the search. onCreate must set it before initViews runs, because initViews reads
	 * its port, IP and password without a null check.
	 */
	DEVICE_NET_INFO_EX 								deviceNetInfo;

	private final TextWatcher						usernameWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			String iStr = s.toString();  
			String cStr = s.toString();  
			
			if (!iStr.equals(cStr)) {  
				usernameEdit.setText(iStr);  
			    usernameEdit.setSelection(iStr.length());  
			}  
			
			// Enabled only while both fields are non-empty; e.g. typing one character into an
			// empty username while the password is still empty leaves the button disabled.
			confirmButton.setEnabled((s.length() > 0) 
					&& ((passwordEdit.getText() .toString().length() > 0)));
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private final TextWatcher						passwordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			String iStr = s.toString();  
			String cStr = s.toString();  
			
			if (!iStr.equals(cStr)) {  
				passwordEdit.setText(iStr);  
			    passwordEdit.setSelection(iStr.length());  
			}  
			
			// Same rule as the username watcher, checked from the password side.
			confirmButton.setEnabled((s.length() > 0) 
					&& ((usernameEdit.getText() .toString().length() > 0)));
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	public static IPDeviceLoginFragment newInstance(DEVICE_NET_INFO_EX deviceNetInfo) {
		IPDeviceLoginFragment fragment = new IPDeviceLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(DEVICE_PARAM_KEY, deviceNetInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments deviceNetInfo stays null, and initViews would then fail when it reads
		// it.
		if(getArguments() != null) {
			deviceNetInfo = (DEVICE_NET_INFO_EX) getArguments().getSerializable(DEVICE_PARAM_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ip_device_login, container, false);
		return view;
	}

	@Override
	protected void initViews(View view) {
		setProgressCancelable(false);
		title = (CommonTitle) view.findViewById(R.id.title);
		title.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_lan_preview);
		title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
			@Override
			public void onTitleClick(int id) {
				if (id == CommonTitle.ID_LEFT) {
					// The back arrow pops this fragment off the back stack; the returned flag is
					// not used here.
					isBackPressBlocked();
				}
			}
		});
		ipText = (TextView) view.findViewById(R.id.tv_ip);
		portText = (TextView) view.findViewById(R.id.tv_port);
		usernameEdit = (ClearEditText) view.findViewById(R.id.et_username);
		passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.et_password);
		passwordEdit.setPlaintextEnabled(false);
		confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
		confirmButton.setEnabled(false);

		int port = deviceNetInfo.nPort;
		// szIP and szPassWord are fixed byte buffers, so trim drops the trailing zero bytes after
		// the text as well as any spaces.
		String ip = new String(deviceNetInfo.szIP).trim();
		String password = new String(deviceNetInfo.szPassWord).trim();
		
		ipText.setText(ip);
		portText.setText("" + port);
		// The username always starts as admin and the password comes from the search result, so
		// the button starts enabled only if that password is non-empty.
		usernameEdit.setText("admin");
		passwordEdit.setText(password);
		confirmButton.setEnabled(!TextUtils.isEmpty(password));
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// A fast second click is still tracked, but it does not start another login.
				if (ClickUtils.isFastDoubleClick()){
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				switch (v.getId()) {
				case R.id.btn_confirm:
					login(true);
					break;
				default:
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	
    /**
     * 0 means no session. A non-zero handle is passed to the play page, and this fragment logs
     * it out only when the device reports no video channel.
     */
    private long loginHandle = 0;

	/**
	 * highSecurity picks LoginWithHighLevelSecurity or LoginEx2. Both paths end by sending message
	 * 1 with the error code in arg1 and the device info in obj. The one exception is a high
	 * security failure with nError -1, which sends message 3 instead.
	 */
	private void login(final boolean highSecurity) {
		showProgressDialog();
		new BusinessRunnable(handler) {
			@Override
			public void doBusiness() throws BusinessException {
				// Gives up if the fragment was destroyed before the task ran.
				if (isDestroyed)
					return;
				onBackgroundTaskStart();

				NET_DEVICEINFO_Ex deviceInfo = new NET_DEVICEINFO_Ex();
				Integer errorReturn = new Integer(0);
				int port = deviceNetInfo.nPort;
				String ip = new String(deviceNetInfo.szIP).trim();
				long result;
				if (highSecurity) {
					NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY loginParam = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();
					// Strings are copied as default-charset bytes into the SDK's fixed arrays, and
					// each byte length must fit its array or arraycopy throws.
					System.arraycopy(ip.getBytes(), 0, loginParam.szIP, 0, ip.getBytes().length);
					loginParam.nPort = port;
					
					System.arraycopy(usernameEdit.getText().toString().getBytes(), 0, loginParam.szUserName, 0, usernameEdit.getText().toString().getBytes().length);
					System.arraycopy(passwordEdit.getText().toString().getBytes(), 0, loginParam.szPassword, 0, passwordEdit.getText().toString().getBytes().length);
					loginParam.emSpecCap = 0;
					NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY loginReturn = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();
					// deviceInfo is pointed at the output struct's device info, so the object sent
					// in message 1 is the one the SDK fills in.
					deviceInfo = loginReturn.stuDeviceInfo;
					long handle  = INetSDK.LoginWithHighLevelSecurity(loginParam, loginReturn);
					if (0 == handle) {
						
						INetSDK.GetLastError();
						// nError -1 makes the user confirm a retry through showSecurityWarning;
						// any other failure falls through with result 0 and is reported as an
						// error.
						if (loginReturn.nError == -1) {
							handler.obtainMessage(3).sendToTarget();
							return;
						}
					}
					result = handle;
				} else {
					// The lower security login, with 20 as its mode argument and errorReturn
					// receiving the SDK error.
					result = INetSDK.LoginEx2(ip, port, usernameEdit.getText().toString(), passwordEdit.getText().toString(), 20, null, deviceInfo, errorReturn);
				}

				int error;
				if (result == 0) {
					error = INetSDK.GetLastError();
					// A failed login clears loginHandle, so only a successful login leaves a
					// handle for the play page.
					loginHandle = 0;
				} else {
					loginHandle = result;
					error = 0;
					if(!highSecurity) {
						useCompatibleMode = true;
					}
				}
				handler.obtainMessage(1, error, 0, deviceInfo).sendToTarget();
			}
		};
	}
	
	// 1: login result, 2: open the play page, 3: device requires a lower security login
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isDestroyed) return;
			switch (msg.what) {
			case 1:
			{
				// arg1 holds the SDK error from login; 0 means success.
				int errorCode = Integer.valueOf(msg.arg1);
				String infoStr = DeviceCacheManager.getInstance().getDeviceLoginInfo(new String(deviceNetInfo.szDeviceID).trim());
				// leftCount stays -1 when the cached text can't be parsed or has no LeftLogTimes,
				// and -1 rules out the first branch below.
				int leftCount = -1;
				try {
					JSONObject jsonObject = new JSONObject(infoStr);
					leftCount = jsonObject.getInt("LeftLogTimes");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(errorCode != 0) {
					String infoString;
					dismissProgressDialog();
					// Order matters here. An account error with 1 to 5 tries left (say leftCount
					// 3) shows the account error text. Codes 205 and -2147483544 show their mapped
					// message. Other account errors, e.g. with leftCount -1, show the same account
					// text from its resource. Anything else shows the mapped message.
					if(DeviceLoginErrorUtils.isAccountError(errorCode) && leftCount > 0 && leftCount <6) {
						infoString = getResources().getString(R.string.mobile_common_bec_common_account_error);
						showToastText(infoString);
					} else if(205 == errorCode
								|| -2147483544 == errorCode) {
						showToastInfo(ErrorCodeUtils.getErrorMessage(errorCode));
					} else if(DeviceLoginErrorUtils.isAccountError(errorCode)) {
						showToastRes(R.string.mobile_common_bec_common_account_error);
					} else {
						infoString = ErrorCodeUtils.getErrorMessage(errorCode);
						showToastInfo(infoString);
					}
					break;
				}
				if(msg.what == 1) {
					final NET_DEVICEINFO_Ex deviceInfo = (NET_DEVICEINFO_Ex) msg.obj;
					// With no video channel, loginHandle is cleared first so nothing else reuses
					// it, and the unused session is then logged out in a BusinessRunnable.
					if(deviceInfo.nChanNum == 0) {
						final long unusedHandle = loginHandle;
						loginHandle = 0;
						if (unusedHandle != 0) {
							new BusinessRunnable(handler){
								@Override
								public void doBusiness() throws BusinessException {
									INetSDK.Logout(unusedHandle);
								}
							};
						}
						dismissProgressDialog();
						showToastRes(R.string.play_module_no_video_channel_tip);
					} else if(deviceInfo.nChanNum == 1) {
						// With one channel, PTZ support and the user list are queried over the
						// session with 5000 ms timeouts. Message 2 then carries support in arg1
						// and the user's right in arg2.
						new BusinessRunnable(handler){
							@Override
							public void doBusiness() throws BusinessException {
								SDK_PRODUCTION_DEFNITION defnition = new SDK_PRODUCTION_DEFNITION();
								boolean supportPtz = INetSDK.QueryProductionDefinition(loginHandle, defnition, 5000);
								USER_MANAGE_INFO_NEW userManageInfo = new USER_MANAGE_INFO_NEW();
								boolean hasPtzRight = false;
								// The user list is queried only when the device reports PTZ;
								// otherwise hasPtzRight stays false.
								if(supportPtz && defnition.bPtz && INetSDK.QueryUserInfoNew(loginHandle, userManageInfo, 5000)) {
									hasPtzRight = hasPtzRight(userManageInfo);
								}
								handler.obtainMessage(2,defnition.bPtz?1:0, hasPtzRight?1:0, deviceInfo).sendToTarget();
							}
						};
					} else {
						// A device with more than one channel goes straight to the play page with
						// PTZ support and right both set to 1, without querying it.
						handler.obtainMessage(2,1, 1, deviceInfo).sendToTarget();
					}
				}
			}
			break;
			case 2:
			{
				final NET_DEVICEINFO_Ex deviceInfo = (NET_DEVICEINFO_Ex) msg.obj;
				// Copies the typed credentials, the session handle and the login mode into
				// IPPlayParams, then opens the play activity through ARouter. The session is
				// passed on, not logged out here.
				dismissProgressDialog();
				Bundle bundle = new Bundle();
				IPPlayParams params = new IPPlayParams();
				params.channelNum = deviceInfo.nChanNum;
				params.ex = deviceNetInfo;
				params.hasPtzRight = msg.arg2 == 1;
				params.supportPtz = (msg.arg1 == 1);
				params.username = usernameEdit.getText().toString();
				params.password = passwordEdit.getText().toString();
				params.loginSuccessHandle = loginHandle;
				params.useCompatibleMode = useCompatibleMode;
				bundle.putSerializable("IPPlayActivityParams", params);
				ARouter.getInstance().build("/P2pDeviceModule/activity/IPDevicePlayActivity")
						.with(bundle)
						.navigation();
			}
			break;
			case 3:
				showSecurityWarning();
				break;
			// Any other message only hides the progress dialog.
			default:
				dismissProgressDialog();
				break;
			}
			
		}
	};
	
	/**
	 * First of two confirmations. Accepting leads to showSecondSecurityTip, while cancelling
	 * leaves the user on this page with no login running.
	 */
	public void showSecurityWarning() {
		dismissProgressDialog();
	    dismissDialog();
	    LCAlertDialog.Builder dialogBuilder = new LCAlertDialog.Builder(getActivity());
	    dialogBuilder.setTitle(R.string.common_tips);
	    dialogBuilder.setMessage(R.string.add_device_login_high_level_security_tip1);
	    dialogBuilder.setLeftButton(R.string.common_cancel, null);
	    dialogBuilder.setRightButton(R.string.add_device_login_high_level_security_confirm, new LCAlertDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(LCAlertDialog dialog, int position, boolean isChecked) {
				showSecondSecurityTip();
			}
		});
	    alertDialog = dialogBuilder.build();
	    alertDialog.show(getFragmentManager(), IPDeviceLoginFragment.class.getSimpleName());
	}

	/**
	 * Accepting this second tip retries with login(false), the lower security path.
	 */
	private void showSecondSecurityTip() {
		dismissDialog();
		LCAlertDialog.Builder dialogBuilder = new LCAlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.common_tips);
		dialogBuilder.setMessage(R.string.add_device_login_high_level_security_tip2);

		dialogBuilder.setLeftButton(R.string.common_cancel, null);

		dialogBuilder.setRightButton(R.string.mobile_common_go_on, new LCAlertDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(LCAlertDialog dialog, int position, boolean isChecked) {
				login(false);
			}
		});
		alertDialog = dialogBuilder.build();
		alertDialog.show(getFragmentManager(), IPDeviceLoginFragment.class.getSimpleName());
	}
	
	/**
	 * Only a visible dialog is dismissed and its reference dropped; a dialog that isn't visible
	 * stays referenced until the next build replaces it.
	 */
	private void dismissDialog() {
		if (alertDialog != null && alertDialog.isVisible()) {
			alertDialog.dismissAllowingStateLoss();
			alertDialog = null;
		}
	}
	
	@Override
	public boolean isBackPressBlocked() {
		// Pops the back stack when it has an entry, and always reports the back press as handled.
		if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		}
		return true;
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Watchers are attached only while the fragment is resumed and removed in onPause, so they
		// are not added twice across pause and resume.
		if(usernameEdit != null) {
			usernameEdit.addTextChangedListener(usernameWatcher);
		}
		if(passwordEdit != null) {
			passwordEdit.addTextChangedListener(passwordWatcher);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(usernameEdit != null) {
			usernameEdit.removeTextChangedListener(usernameWatcher);
		}
		if(passwordEdit != null) {
			passwordEdit.removeTextChangedListener(passwordWatcher);
		}
	}

	// Finds the id of the PTZ right, then checks whether the logged-in user holds it
	private boolean hasPtzRight(USER_MANAGE_INFO_NEW userInfo) {
		String userName = usernameEdit.getText().toString();

		int userSize = userInfo.userList.length;
		OPR_RIGHT_NEW[] rightList = userInfo.rightList;
		int ptzId = -1;
		// The first right whose name contains MPTZ or AuthManuCtr gives ptzId; ptzId stays -1 if
		// no right matches.
		for (OPR_RIGHT_NEW right: rightList) {
			if (TextUtils.isEmpty("AuthManuCtr")) {
				if (String.valueOf(right.name).contains("MPTZ")) {
					ptzId = right.dwID;
					break;
				}
			} else {
				if (String.valueOf(right.name).contains("MPTZ") || String.valueOf(right.name).contains("AuthManuCtr")) {
					ptzId = right.dwID;
					break;
				}
			}
		}
		int[] rights = null;
		for (int i = 0; i < userSize; i++) {
			// Users are matched by their trimmed name buffer against the typed username, and only
			// the first match is used.
			if (new String(userInfo.userList[i].name).trim().equals(userName)) {
				rights = userInfo.userList[i].rights;
				break;
			}
		}
		boolean res = false;
		// True only if that user's right ids include ptzId; an unmatched username gives false.
		if (rights != null) {
			int length = rights.length;
			for (int i = 0; i < length; i++) {
				if (ptzId == rights[i]) {
					res = true;
					break;
				}
			}
		}
		return res;
	}
}
