/*
 * Starts CommonWebViewActivity with a page url and help turned on. It checks that the WebView
 * loads that url, and that the help button opens another CommonWebViewActivity for the help url
 * with help off. It then checks that taking the activity down posts exactly one cloud_refresh
 * event.
 */
package com.mm.android.common.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mm.android.common.R;
import com.mm.android.common.baseclass.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    /**
     * Filled by onEvent, which EventBus calls for each MessageEvent posted while this test object
     * is registered.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getKey());
    }

    @Test
    public void loadsTheUrlOpensHelpAndTellsTheCloudPageClosed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", "https://cloud.example/cloudPage.html").putExtra("HELP", true)
                .putExtra("HELP_URL", "https://cloud.example/help.html");
        // setup runs the activity through create, start and resume, so the WebView has its url
        // before the check.
        ActivityController<CommonWebViewActivity> controller = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup();
        CommonWebViewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.common_webview);
        assertEquals("https://cloud.example/cloudPage.html", shadowOf(webView).getLastLoadedUrl());

        // performClick returns true only when a click listener ran, so this also checks that the
        // help button is wired.
        assertTrue(activity.findViewById(R.id.title_right2_image).performClick());
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://cloud.example/help.html", help.getStringExtra("url"));
        // HELP must be false or absent in the help intent.
        assertFalse(help.getBooleanExtra("HELP", false));

        // Registered only around teardown, so events holds just what pause, stop and destroy post.
        EventBus.getDefault().register(this);
        try {
            controller.pause().stop().destroy();
        } finally {
            // In finally, so the default bus drops this test object even if teardown throws.
            EventBus.getDefault().unregister(this);
        }
        // Exactly one event, with the key cloud_refresh.
        assertEquals("[cloud_refresh]", events.toString());
    }
}
