package com.mm.android.messagemodule.provider;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.message.MessageService;
import com.telberen.client.api.message.push.UserPushMessageList;

/**
 * The message centre's calls to the cloud, each on a worker thread; the reply goes to the
 * callback (what 1 + result, else what 2 + BusinessException).
 */
public class MessageProvider implements MessageService {
    private static final int TIMEOUT = 10000;

    @Override
    public void getUserPushMessages(final long lastId, final int count, final MessageCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserPushMessageList request = new UserPushMessageList();
                request.data.lastId = lastId;
                request.data.count = count;
                try {
                    UserPushMessageList.Response response = (UserPushMessageList.Response) RestApi.getInstance().request(request, TIMEOUT);
                    int code = RestApi.getInstance().filtration(response);
                    if (code == 0) {
                        callback.obtainMessage(1, response.data).sendToTarget();
                    } else {
                        callback.obtainMessage(2, code, 0, new BusinessException(code)).sendToTarget();
                    }
                } catch (Exception e) {
                    callback.obtainMessage(2, -1, 0, new BusinessException(-1, e.getMessage())).sendToTarget();
                }
            }
        });
    }
}
