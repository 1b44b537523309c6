/*
 * Handles a tap on a push notification and has no screen of its own. It reads the payload string
 * from the "customize" extra and asks MessageCenter to parse it into a MessageItem. The item's
 * click handling then runs with this activity as context. The activity finishes on every path:
 * when the extras are missing, when parsing yields null, or after the click is handled.
 */
package com.mm.android.easy4ip;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mm.android.easy4ip.message.center.MessageCenter;
import com.mm.android.easy4ip.message.center.MessageItem;
import com.mm.android.easy4ip.share.utils.ShareHelper;
import com.mm.android.mobilecommon.utils.LogUtils;

public class HmsPushActionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String customize = bundle.getString("customize");
            LogUtils.d("29217","onCreate(HmsPushActionActivity.java:32)------->>"+customize);
            // The notice check decides how MessageCenter parses the same payload string.
            boolean isMessageForNotice = ShareHelper.isNoticeMessage(customize);
            MessageItem item = MessageCenter.getInstance().parseMessage(isMessageForNotice, customize);
            if (item == null) {
                LogUtils.d("29217","onCreate(HmsPushActionActivity.java:37)------->>messageCenter == null");
                finish();
                return;
            }
            // The notify flag is cleared before handleClick runs. handleClick gets an empty second
            // argument and the raw payload as its third.
            item.setNotify(false);
            item.handleClick(this, "", customize);
            finish();
        } else {
            LogUtils.d("29217","onCreate(HmsPushActionActivity.java:45)------->>Huaweipush: bundle is null");
            finish();
        }
    }
}
