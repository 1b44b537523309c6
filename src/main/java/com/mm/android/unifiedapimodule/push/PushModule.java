package com.mm.android.unifiedapimodule.push;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.telberen.client.api.user.switches.SetEnable;

import java.util.List;

/**
 * The account's message switches on the cloud ("user.switches.*"), e.g. whether alarm messages are
 * received ("MessagePush").
 */
public interface PushModule {
    /** what 1: obj = the switch's List of GetEnable.ResponseData.SwitchesElement. */
    void getSwitchEnable(String userSwitch, MessageCallback callback);

    void setSwitchEnable(List<SetEnable.RequestData.SwitchesElement> switches, MessageCallback callback);

    /** The "MessagePush" switch as last read from or written to the cloud ("on" until then). */
    boolean isMessagePushEnabled();
}
