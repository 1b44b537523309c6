/*
 * Implements the message service. Unread counts go to registered subscribers through a handler on
 * the main looper. Opening a message picks a page for the alarm's type, or else routes to the
 * media player, and it records each opened alarm so getMessage can return it later. The cloud
 * calls go through TaskExecutor or DeviceCloud.submit, and their answers come back on the caller's
 * MessageCallback as what 1 with the data or what 2 with an error code in arg1. loadDevices counts
 * down the device refreshes and answers once all have replied.
 */
package com.mm.android.messagemodule.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.p_sos.SOSAlarmActivity;
import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.messagemodule.ui.mvp.view.NBIoTLinkageMessageActivity;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.messagemodule.utils.MessageUnreadStore;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.playmodule.SinglePlayActivity;
import com.mm.android.unifiedapimodule.message.MessageService;
import com.telberen.client.api.message.push.UserPushMessageList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

/**
 * The message service: unread counts from MessageUnreadStore, on the main thread; the personal
 * messages from the cloud, on a worker thread (what 1 + list, else what 2 + BusinessException).
 */
public class MessageServiceImpl implements MessageService {
    /**
     * The timeout handed to RestApi.request for each personal-message page request.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Bound to the main looper, so subscriber callbacks always run on the main thread whatever
     * thread asks for them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Subscribers stay here until release(); onMainPageReady sends a fresh unread count to each of
     * them.
     */
    private final List<Subscriber<Integer>> subscribers = new ArrayList<>();
    /**
     * Alarms opened through openMessage, keyed by child type, "/", and id, so getMessage can hand
     * the same object back.
     */
    private final java.util.Map<String, UniAlarmMessageInfo> openedAlarms = new java.util.HashMap<>();

    @Override
    public void subscribeDevices(final Subscriber<Integer> subscriber, boolean subscribe, boolean notify) {
        // The contains check keeps a subscriber from being added twice. With subscribe false, the
        // call only posts a count and leaves the list unchanged.
        if (subscribe && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
        if (notify) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted task runs, because the subscriber may unsubscribe
                    // between the post and the run.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(MessageUnreadStore.getUnreadCount());
                    }
                }
            });
        }
    }

    @Override
    public void onMainPageReady() {
        // Loops over a copy of the list and asks only for a notification for each subscriber, so
        // nothing is added during the loop.
        for (Subscriber<Integer> subscriber : new ArrayList<>(subscribers)) {
            subscribeDevices(subscriber, false, true);
        }
    }

    /**
     * A doorbell's call opens the call page, an SOS alarm the SOS page, an alarm of an NB-IoT (WD1)
     * device its linked cameras; any other message plays its video.
     */
    @Override
    public void openMessage(UniMessageInfo message, boolean isAp) {
        if (message instanceof UniAlarmMessageInfo) {
            UniAlarmMessageInfo alarm = (UniAlarmMessageInfo) message;
            // The key is built the same way as in getMessage; for example, child type T and id 15
            // give "T/15". The alarm is recorded even when it later falls through to the player.
            openedAlarms.put(alarm.getChildType() + "/" + message.getId(), alarm);
            Context context = UnifiedApi.getAppProvider().getAppContext();
            DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(alarm.getDeviceId(), alarm.getChildId());
            Intent page = null;
            // Checks run in order. A doorbell call needs its channel in the device cache and
            // otherwise falls through to the later checks. If no check matches, page stays null
            // and the alarm goes to the media player like a non-alarm message.
            if (UniAlarmMessageType.talkCall.name().equals(alarm.getAlarmMessageType()) && channel != null) {
                page = new Intent(context, SinglePlayActivity.class).putExtra("CHANNEL_UUID", channel.getUuid());
            } else if (UniAlarmMessageType.sosAlarm.name().equals(alarm.getAlarmMessageType())) {
                page = new Intent(context, SOSAlarmActivity.class).putExtra("MESSAGE_INFO", alarm);
            } else if (DeviceStateChecker.isWd1Device(UnifiedApi.getDeviceCacheManager().getDevice(alarm.getDeviceId()))) {
                page = new Intent(context, NBIoTLinkageMessageActivity.class).putExtra("MESSAGE_INFO", alarm);
            }
            if (page != null) {
                // NEW_TASK is needed because the page is started from the application context, not
                // from an Activity.
                context.startActivity(page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        // Reached by every non-alarm message and by any alarm for which no page was chosen; it
        // opens playback of the message.
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                .withSerializable("MESSAGE_INFO", message)
                .withBoolean("IS_MESSAGE_PLAY_BACK", true)
                .withBoolean("isAp", isAp)
                .navigation();
    }

    @Override
    public void release() {
        // Clears only the subscribers; openedAlarms keeps its entries.
        subscribers.clear();
    }

    @Override
    public void getUserPushMessages(final long lastId, final int count, final MessageCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // lastId and count select the page; the presenter passes -1 to ask for the first
                // page.
                UserPushMessageList request = new UserPushMessageList();
                request.data.lastId = lastId;
                request.data.count = count;
                try {
                    UserPushMessageList.Response response = (UserPushMessageList.Response) RestApi.getInstance().request(request, TIMEOUT);
                    // filtration turns the response into a result code, and only 0 counts as
                    // success.
                    int code = RestApi.getInstance().filtration(response);
                    if (code == 0) {
                        callback.obtainMessage(1, response.data).sendToTarget();
                    } else {
                        // The server's non-zero code goes both into arg1 and into the
                        // BusinessException.
                        callback.obtainMessage(2, code, 0, new BusinessException(code)).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any thrown exception becomes what 2 with code -1 and the exception's
                    // message.
                    callback.obtainMessage(2, -1, 0, new BusinessException(-1, e.getMessage())).sendToTarget();
                }
            }
        });
    }

    @Override
    public void getLinkageMessages(final String deviceId, final String channelId, final long alarmId, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            // Reads the linkages array from the answer, and any missing field below falls back to
            // optLong's 0 or optString's "".
            JSONArray linkages = DeviceCloud.call("message.linkage.List", DeviceCloud.params("deviceId", deviceId, "channelId", channelId,
                    "alarmId", String.valueOf(alarmId))).getJSONArray("linkages");
            List<UniLinkageMessageInfo> infos = new ArrayList<>();
            for (int i = 0; i < linkages.length(); i++) {
                JSONObject linkage = linkages.getJSONObject(i);
                UniLinkageMessageInfo info = new UniLinkageMessageInfo();
                info.setId(linkage.optLong("id"));
                info.setTime(linkage.optLong("time"));
                info.setDeviceId(linkage.optString("deviceId"));
                info.setChannelId(linkage.optString("channelId"));
                info.setName(linkage.optString("name"));
                info.setToken(linkage.optString("token"));
                JSONArray pictures = linkage.optJSONArray("picurlArray");
                // The null check lets a linkage without picurlArray still be added, with no
                // pictures added to it.
                for (int j = 0; pictures != null && j < pictures.length(); j++) {
                    info.getPicurlArray().add(pictures.getString(j));
                }
                infos.add(info);
            }
            return infos;
        });
    }

    @Override
    public UniAlarmMessageInfo getMessage(String childType, long id) {
        // Returns null for any alarm that was not opened through openMessage on this instance.
        return openedAlarms.get(childType + "/" + id);
    }

    @Override
    public void queryMessagePictures(final UniAlarmMessageInfo message, MessageCallback callback) {
        // Goes through the local submit wrapper, so the caller gets only what 1 or what 2.
        submit(callback, () -> {
            JSONArray pictures = DeviceCloud.call("message.alarm.Pictures", DeviceCloud.params("deviceId", message.getDeviceId(),
                    "channelId", message.getChildId(), "alarmId", String.valueOf(message.getId()))).getJSONArray("picurlArray");
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < pictures.length(); i++) {
                urls.add(pictures.getString(i));
            }
            return urls;
        });
    }

    @Override
    public void requestAlarmDetail(final String deviceId, final String childId, final long id, final String alarmType, MessageCallback callback) {
        submit(callback, () -> {
            // Uses the same cloud method as queryMessagePictures but also reads thumbUrl, which
            // stays null when absent, and builds a new message from the given ids and type.
            JSONObject detail = DeviceCloud.call("message.alarm.Pictures", DeviceCloud.params("deviceId", deviceId, "channelId", childId,
                    "alarmId", String.valueOf(id)));
            UniAlarmMessageInfo message = new UniAlarmMessageInfo();
            message.setId(id);
            message.setDeviceId(deviceId);
            message.setChildId(childId);
            message.setAlarmMessageType(alarmType);
            message.setThumbUrl(detail.optString("thumbUrl", null));
            JSONArray pictures = detail.getJSONArray("picurlArray");
            for (int i = 0; i < pictures.length(); i++) {
                message.getPicurlArray().add(pictures.getString(i));
            }
            return message;
        });
    }

    /** Replies what 1 with the task's result, else what 2 with the error code in arg1. */
    private static void submit(final MessageCallback callback, DeviceCloud.Task task) {
        // Remaps the answer so any what other than 1 becomes 2, keeping arg1 and obj. For example,
        // what 3 with arg1 -5 reaches the caller as what 2 with arg1 -5.
        DeviceCloud.submit(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                callback.obtainMessage(msg.what == 1 ? 1 : 2, msg.arg1, 0, msg.obj).sendToTarget();
            }
        }, task);
    }

    @Override
    public void markRead(final int childType, final List<Long> ids) {
        // childType is used as a position in ChildType.values(), so 0 names the first constant.
        // The null callback means no answer is sent back.
        DeviceCloud.submit(null, () -> DeviceCloud.call("message.alarm.MarkRead", DeviceCloud.params("childType",
                UniChannelLatestMessageInfo.ChildType.values()[childType].name()).put("ids", new JSONArray(ids))));
    }

    @Override
    public void loadDevices(List<String> deviceIds, final MessageCallback callback) {
        // The LinkedHashSet drops duplicate ids, so each device is refreshed once and the
        // countdown matches the number of replies.
        final Set<String> ids = new LinkedHashSet<>(deviceIds);
        // Kept in a one-element array so the anonymous callbacks can decrement it. For example,
        // ids [a, b, a] give the set {a, b} and a count of 2, and the second reply brings it to 0
        // and answers what 1.
        final int[] left = {ids.size()};
        if (ids.isEmpty()) {
            // An empty list is answered at once; the loop below then does not run, so no second
            // answer follows.
            callback.obtainMessage(1).sendToTarget();
        }
        for (String id : ids) {
            UnifiedApi.getDeviceProvider().refreshDevice(id, new MessageCallback() {
                @Override
                protected void handleBusiness(Message msg) {
                    // Every reply counts, success or failure, so the caller always gets what 1
                    // once all refreshes have answered.
                    if (--left[0] == 0) {
                        callback.obtainMessage(1).sendToTarget();
                    }
                }
            });
        }
    }
}
