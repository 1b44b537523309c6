/*
 * Reads and sets the account's user switches through the GetEnable and SetEnable REST requests,
 * each run in a task given to DeviceCloud.submit. Every answer and every accepted set passes
 * through keep. keep records only the MessagePush switch, in a volatile flag that
 * isMessagePushEnabled reads without any request. send turns a nonzero filtered code or an I/O
 * error into a BusinessException, so a failed request leaves the flag unchanged.
 */
package com.mm.android.devicehomemodule.provider;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.push.PushModule;
import com.telberen.client.TelberenResponse;
import com.telberen.client.api.user.switches.GetEnable;
import com.telberen.client.api.user.switches.SetEnable;

import java.io.IOException;
import java.util.List;

/**
 * The account's message switches through the cloud's "user.switches.GetEnable/SetEnable".
 */
public class PushModuleImpl implements PushModule {
    /**
     * Stays true until a get or a set reports the MessagePush switch.
     */
    private volatile boolean messagePush = true;

    @Override
    public void getSwitchEnable(final String userSwitch, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            GetEnable request = new GetEnable();
            request.data.userSwitches.add(userSwitch);
            // The response is read as a GetEnable.Response. Its switches list is both cached
            // through keep and returned as the result.
            List<GetEnable.ResponseData.SwitchesElement> answer = ((GetEnable.Response) send(request)).data.switches;
            for (GetEnable.ResponseData.SwitchesElement element : answer) {
                keep(element.userSwitch, element.enable);
            }
            return answer;
        });
    }

    @Override
    public void setSwitchEnable(final List<SetEnable.RequestData.SwitchesElement> switches, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            SetEnable request = new SetEnable();
            request.data.switches.addAll(switches);
            send(request);
            // Cached only after send has returned, that is, after the server accepted the change.
            for (SetEnable.RequestData.SwitchesElement element : switches) {
                keep(element.userSwitch, element.enable);
            }
            return true;
        });
    }

    @Override
    public boolean isMessagePushEnabled() {
        return messagePush;
    }

    private void keep(String userSwitch, String enable) {
        // The switch name is matched ignoring case, but only the exact value "on" counts as
        // enabled; "ON" or null means off.
        if ("MessagePush".equalsIgnoreCase(userSwitch)) {
            messagePush = "on".equals(enable);
        }
    }

    private static TelberenResponse send(com.telberen.client.SaasApiRequest request) throws BusinessException {
        try {
            TelberenResponse response = RestApi.getInstance().request(request, 10000);
            int code = RestApi.getInstance().filtration(response);
            if (code != 0) {
                throw new BusinessException(code);
            }
            return response;
        } catch (IOException e) {
            // An I/O failure becomes code -1 carrying the exception's message.
            throw new BusinessException(-1, e.getMessage());
        }
    }
}
