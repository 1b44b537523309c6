package com.mm.android.playmodule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/**
 * The playback tests' start: the cloud stand-in with a camera of the demo account (CAMERA) and
 * its records, signed in; activities are opened by route as the program opens them.
 */
public abstract class PlaybackTestSupport {
    protected static final String CAMERA = "7R0C1D2PAZ00007";
    protected CloudServer cloud;
    protected Activity activity;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        cloud.state.list("devices").put(new JSONObject().put("owner", "demo").put("deviceId", CAMERA).put("name", "Garden")
                .put("status", "online").put("catalog", "IPC").put("ability", "AudioTalk,CloudStorage,LocalStorage")
                .put("shareStatus", "owner").put("channels", new JSONArray().put(new JSONObject().put("channelId", "0")
                        .put("channelName", "Garden").put("status", "online").put("ability", ""))));
        loadDevices();
    }

    /** Loads the stand-in's devices into the device cache, as the home list does. */
    protected static void loadDevices() throws Exception {
        final boolean[] loaded = {false};
        UnifiedApi.getDeviceProvider().loadDevices(0, 20, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                loaded[0] = msg.what == 1;
            }
        });
        waitFor(() -> loaded[0]);
    }

    @After
    public void stopCloud() {
        if (activity != null) {
            activity.finish();
        }
        cloud.stop();
    }

    /** A record of CAMERA's channel 0 in the stand-in ("device" or "cloud"), times "yyyy-MM-dd HH:mm:ss". */
    protected void addRecord(String id, String type, String begin, String end) throws Exception {
        cloud.state.list("records").put(new JSONObject().put("recordId", id).put("deviceId", CAMERA).put("channelId", "0")
                .put("type", type).put("beginTime", begin).put("endTime", end));
    }

    /** Opens the route with the extras and starts the activity it asks for. */
    protected <T extends Activity> T openRoute(String path, Bundle extras, Class<T> type) {
        ARouter.getInstance().build(path).with(extras).navigation();
        return start(type);
    }

    /** Starts the activity that the program asked for last. */
    protected <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T started = Robolectric.buildActivity(type, intent).setup().get();
        activity = started;
        return started;
    }

    /** The first view of the type under root. */
    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }
}
