/*
 * Asks the SDK login layer for a local P2P port for a talk session with one device. It runs as a
 * Callable, so a caller can bound it with a Future timeout; call() fills in the state that
 * getP2pState() reports afterwards.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.LCSDK_Login;

import java.util.concurrent.Callable;

public class GetTalkP2PUrlTask implements Callable<Integer> {

	String deviceSn;

	int channelId;
	int localPort;
	long context;
	
	private int p2pState;

	public GetTalkP2PUrlTask(String deviceSn, int channelId, long context) {
		this.deviceSn = deviceSn;
		this.channelId = channelId;
		this.context = context;
		this.localPort = 0;
		
		this.p2pState = 0;
	}
	@Override
	public Integer call() throws Exception {
		
		Logger.d("LOG_TALK_STEP", context + "_P2P_GetUrlBegin_" + System.currentTimeMillis());

		StringBuilder sb = new StringBuilder();
		sb.append("{\"Sn\":\"" + deviceSn + "\",");
		sb.append("\"Type\":" + 1 + ",");
		sb.append("\"isTalk\":" + true + ",");
		sb.append("\"Port\":" + 0 + ",");
		sb.append("\"User\":\"" + "" + "\",");
		sb.append("\"Pwd\":\"" + "" + "\"}");
		Logger.d("GetTalkP2PUrlTask","getP2pPort" + sb.toString());
		
		// getP2PPort reports its state through this one-element array, which is copied back into
		// p2pState after the call; before call() returns, getP2pState still gives 0.
		int p2pStateTemp[] = new int[]{p2pState};
		localPort = LCSDK_Login.getInstance().getP2PPort(sb.toString(), p2pStateTemp, 50);
		p2pState = p2pStateTemp[0];
		
		Logger.d("LOG_TALK_STEP", context + "_P2P_GetUrlEnd_" + System.currentTimeMillis());

		return localPort;
	}
	
public int getP2pState() {
		return p2pState;
	}
}
