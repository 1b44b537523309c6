package com.mm.android.messagemodule.provider;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.messagemodule.utils.MessageUnreadStore;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;
import com.mm.android.unifiedapimodule.message.MessageService;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * The message service: unread counts from MessageUnreadStore, on the main thread.
 */
public class MessageServiceImpl implements MessageService {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Subscriber<Integer>> subscribers = new ArrayList<>();

    @Override
    public void subscribeDevices(final Subscriber<Integer> subscriber, boolean subscribe, boolean notify) {
        if (subscribe && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
        if (notify) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(MessageUnreadStore.getUnreadCount());
                    }
                }
            });
        }
    }

    @Override
    public void onMainPageReady() {
        for (Subscriber<Integer> subscriber : new ArrayList<>(subscribers)) {
            subscribeDevices(subscriber, false, true);
        }
    }

    @Override
    public void openMessage(UniMessageInfo message, boolean isAp) {
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                .withSerializable("MESSAGE_INFO", message)
                .withBoolean("IS_MESSAGE_PLAY_BACK", true)
                .withBoolean("isAp", isAp)
                .navigation();
    }

    @Override
    public void release() {
        subscribers.clear();
    }
}
