/*
 * Adapts the login module's observer callbacks to the SDK's public LCSDK_LoginListener, passing
 * most events through unchanged.
 */
package com.lorreno.lcsdk.listener;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.LCSDK_LoginListener;
import com.lorreno.lcsdk.login.LoginListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAdaptListener implements LoginListener.ILoginObserver {
	
	private LCSDK_LoginListener mListener;
	
	
	public LoginAdaptListener(LCSDK_LoginListener loginListener){
		mListener = loginListener;
	}
	
	@Override
	public void onLoginResult(int nError, String sMsg, int nType) {
		mListener.onLoginResult(nError, sMsg, nType);
	}

	@Override
	public void onNetSDKDisconnect(String sMsg) {
		mListener.onNetSDKDisconnect(sMsg);
	}


	@Override
	public void onP2PLogInfo(String sMsg) {
		mListener.onP2PLogInfo(sMsg);
	}

	@Override
	public void onP2PICELogInfo(String sMsg) {
		// Flattens the JSON object into key=value pairs joined by '&', so {"a":"1","b":"2"}
		// becomes "a=1&b=2" in the order keys() yields them. The trailing '&' is removed only if
		// something was appended, so an empty object forwards "". If sMsg is not valid JSON, only
		// a debug log is written and the listener is not called.
		StringBuffer logInfo = new StringBuffer();
		try {
			JSONObject json = new JSONObject(sMsg);
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = json.getString(key);

				logInfo.append(key).append("=").append(value).append("&");
			}
			if (logInfo.length()-1 >= 0) {
				logInfo.deleteCharAt((logInfo.length()-1));
			}

			mListener.onP2PICELogInfo(logInfo.toString());
		} catch (JSONException e) {
			Logger.d("LCSDK", "onP2PICELogInfo parse error: ");
		}
	}
}
