package com.mm.android.easy4ip.message.center;

import android.content.Context;
import android.content.Intent;

import com.mm.android.easy4ip.Easy4ipApplication;
import com.mm.android.easy4ip.MainActivity;
import com.mm.android.messagemodule.ui.mvp.view.DetailActivity;
import com.mm.android.messagemodule.ui.mvp.view.PersonalMessageContentFragment;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;

/**
 * A pushed message whose notification was tapped. An alarm goes to the main page, which opens
 * it (through its notification-click receiver while it runs, else by starting it); a notice opens
 * its detail page.
 */
public class MessageItem {
    private final boolean notice;
    private final UniMessageInfo message;
    private boolean notify = true;

    public MessageItem(boolean notice, UniMessageInfo message) {
        this.notice = notice;
        this.message = message;
    }

    /** Whether a notification is still to be shown for it. */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isNotify() {
        return notify;
    }

    public void handleClick(Context context, String title, String payload) {
        if (notice) {
            context.startActivity(new Intent(context, DetailActivity.class)
                    .putExtra("personal_message_detail", true)
                    .putExtra(PersonalMessageContentFragment.USER_PUSH_MESSAGE_INFO_KEY, message)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        Intent intent = new Intent().putExtra("isPush", true).putExtra("message", message)
                .putExtra("MESSAGE_NOTIFY_TIME", System.currentTimeMillis());
        if (Easy4ipApplication.isMainActivityRunning) {
            context.sendBroadcast(intent.setAction("com.mm.android.easy4ip.NotificationClickReceiver"));
        } else {
            context.startActivity(intent.setClass(context, MainActivity.class).putExtra("isPushStart", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
