/*
 * Finds the registered protocol whose name equals the protocol part of a parsed action URL,
 * converts the URL's query string into that protocol's parameter type through the parser, and runs
 * it with the caller's callback. setParamParser must be called before any execute whose URL
 * matches a protocol, because the parser is read only on a match. URLs with no matching protocol
 * are logged and failed with code "404".
 */
package com.lc.lib.dispatch.core.scheduler;

import android.app.Activity;

import com.lc.lib.dispatch.DispatchLog;
import com.lc.lib.dispatch.bean.UriBean;
import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.dispatch.parser.IParamParser;
import com.lc.protocol.model.ProtocolInfo;

import java.util.Collection;

/**
 * Runs the protocol that an action URL names, with its parameters read by the parser.
 */
public class ActionScheduler {
    private final Collection<ProtocolInfo> protocols;
    private IParamParser paramParser;

    public ActionScheduler(Collection<ProtocolInfo> protocols) {
        this.protocols = protocols;
    }

    public void setParamParser(IParamParser paramParser) {
        this.paramParser = paramParser;
    }

    @SuppressWarnings("unchecked")
    public <T> void execute(Activity activity, UriBean uriBean, Callback<T> callback) {
        // The first protocol with a matching name wins and the search stops, so a later protocol
        // registered under the same name never runs.
        for (ProtocolInfo protocol : protocols) {
            if (protocol.getName().equals(uriBean.getProtocol())) {
                Object param = paramParser.getParam(protocol.getParamType(), uriBean.getParams());
                protocol.execute(activity, param, callback);
                return;
            }
        }
        DispatchLog.logger.info("no protocol for " + uriBean.getUrl());
        if (callback != null) {
            // The callback may be null, and then the miss is only logged.
            callback.onFail("404", "no protocol " + uriBean.getProtocol());
        }
    }
}
