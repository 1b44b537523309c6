/*
 * Runs a URL as an action. Native deep links go to the native handler. Other URLs are parsed
 * against the configured prefix into a UriBean and handed to one shared ActionScheduler. Both
 * doAction overloads funnel into onEvent, and its boolean tells whether the URL was taken. The
 * scheduler is built lazily on first use from the registered protocols and is given the URL/JSON
 * parameter parser.
 */
package com.lc.lib.dispatch.util;

import android.app.Activity;

import androidx.annotation.Keep;

import com.lc.lib.dispatch.DispatchLog;
import com.lc.lib.dispatch.DispatchManager;
import com.lc.lib.dispatch.ProtocolRegistry;
import com.lc.lib.dispatch.bean.UriBean;
import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.dispatch.core.scheduler.ActionScheduler;
import com.lc.lib.dispatch.parser.impl.UrlJsonParamParse;
import com.lc.protocol.model.ProtocolInfo;

import java.util.Collection;

/**
 * Action辅助类
 *
 */
@Keep
public abstract class ActionHelper {
	/**
	 * Stays null until the first non-native URL parses, then holds the one scheduler used by every
	 * later dispatch.
	 */
	private static ActionScheduler actionScheduler;

	public static <T> boolean doAction(Activity activity, String url, Callback<T> callback) {

		return onEvent(activity, url, callback);
	}

	public static boolean doAction(Activity activity, String url) {

		return onEvent(activity, url, null);
	}


	private static <T> boolean onEvent(Activity activity, String url, Callback<T> callback) {
		// A null URL returns false without logging or invoking the callback.
		if (url == null)
			return false;
		DispatchLog.logger.info("doAction url =" + url);

		// Native deep links go straight to the native handler; the callback hears that it was opened.
		if (UriParser.isNativeUrl(url)) {           //如果是 native的DeepLink
			DispatchManager.getInstance().getNativeHandler().handle(url);
			if (callback != null) {
				callback.onSuccess(null);
			}
			return true;
		}

		// When UriParser.parse returns null the method returns false, and the callback is never
		// invoked on that path.
		UriBean uriBean = UriParser.parse(url, getUrlPre());
		if (uriBean != null) {
			ActionScheduler scheduler = getActionScheduler();
			scheduler.execute(activity, uriBean, callback);
			return true;
		} else {
			return false;
		}
	}

	private static String getUrlPre() {
		return DispatchManager.getInstance().getConfig().getUrlPrefix();
	}

	/**
	 * Synchronized so that concurrent first dispatches build only one scheduler and set the parser
	 * once.
	 */
	private static synchronized ActionScheduler getActionScheduler() {
		if (actionScheduler == null) {
			Collection<ProtocolInfo> pis = findProtocolInfo();           //加载所有 Action
			actionScheduler = new ActionScheduler(pis);
			actionScheduler.setParamParser(UrlJsonParamParse.instance());//设置参数解析器
		}
		return actionScheduler;

	}

	private static Collection<ProtocolInfo> findProtocolInfo() {

		return ProtocolRegistry.getInstance().getProtocols();

	}



}
