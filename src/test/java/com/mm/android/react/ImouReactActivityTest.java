/*
 * Starts ImouReactActivity under Robolectric with an empty temporary bundle file and module
 * "panel", then inspects the ReactRootView it puts in layout_content. One test checks the React
 * package list and that the React context's current activity is this activity. The other reaches
 * DHBridgeNative through that context and posts URLs to postNative, recording each promise outcome
 * in call order. It points RestApi at a cloud server it starts and stops itself. It runs the main
 * looper in timed rounds, because both the next activity and some promise outcomes arrive
 * asynchronously.
 */
package com.mm.android.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.shell.MainReactPackage;
import com.lc.lib.rn.R;
import com.lc.lib.rn.react.CustomReactPackage;
import com.lc.lib.rn.react.DHBridgeNative;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.mobilecommon.entity.rn.StartRNExtendParam;
import com.mm.android.mobilecommon.entity.rn.StartRNHomeModule;
import com.reactnativecommunity.art.ARTPackage;
import com.zyu.ReactWheelCurvedPickerPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImouReactActivityTest {

    /**
     * The bundle is an empty file whose unique name ends in .bundle. Its path and the module name
     * go in as extras, and setup takes the activity through create, start and resume.
     */
    private ImouReactActivity start() throws Exception {
        File bundle = File.createTempFile("index", ".bundle");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImouReactActivity.class)
                .putExtra("bundlePath", bundle.getPath()).putExtra("moduleName", "panel");
        return Robolectric.buildActivity(ImouReactActivity.class, intent).setup().get();
    }

    @Test
    public void startsWithTheBasePackagesPlusItsNineAndShowsItsRootView() throws Exception {
        ImouReactActivity activity = start();
        FrameLayout content = activity.findViewById(R.id.layout_content);
        ReactRootView rootView = (ReactRootView) content.getChildAt(0);
        assertEquals("panel", rootView.getJSModuleName());
        List<ReactPackage> packages = rootView.getReactInstanceManager().getPackages();
        // Exactly 16 packages, in a fixed order. Adding or reordering one shifts the indexes
        // checked below.
        assertEquals(16, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        assertTrue(packages.get(5) instanceof CustomReactPackage);
        assertTrue(packages.get(14) instanceof ReactWheelCurvedPickerPackage);
        assertTrue(packages.get(15) instanceof ARTPackage);
        // The context must report this activity as current. The next test relies on this, because
        // it reads the started intent from this activity's shadow.
        assertSame(activity, rootView.getReactInstanceManager().getCurrentReactContext().getCurrentActivity());
    }

    @Test
    public void postNativeOpensTheIotPanelAndSettlesThePromiseOnFailureToo() throws Exception {
        CloudServer cloud = CloudServer.start();
        try {
            // RestApi is aimed at the test's server with the demo account before the activity and
            // bridge exist.
            RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
            ImouReactActivity activity = start();
            ReactRootView rootView = (ReactRootView) ((FrameLayout) activity.findViewById(R.id.layout_content)).getChildAt(0);
            DHBridgeNative bridge = rootView.getReactInstanceManager().getCurrentReactContext().getNativeModule(DHBridgeNative.class);
            // Each outcome is appended as "resolved" or "rejected <code>", so the order of
            // settling can be asserted as one string.
            final List<String> settled = new ArrayList<>();
            Promise promise = new Promise() {
                @Override
                public void resolve(Object value) {
                    settled.add("resolved");
                }

                @Override
                public void reject(String code, String message) {
                    settled.add("rejected " + code);
                }
            };
            // The extend param carries device IOT0001, and getUrl turns the module key and param
            // into the URL that postNative accepts.
            StartRNExtendParam extendParam = new StartRNExtendParam();
            extendParam.setDeviceId("IOT0001");
            StartRNHomeModule<StartRNExtendParam> panel = new StartRNHomeModule<>();
            panel.setModuleKey("P_SMARTPLUG");
            panel.setExtendParam(extendParam);
            bridge.postNative(panel.getUrl(), promise);
            Intent opened = null;
            // Up to 250 rounds of 20 ms, about 5 s, running the main looper each round until this
            // activity records a started intent.
            for (int i = 0; i < 250 && opened == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(activity).getNextStartedActivity();
            }
            // The panel opens as another ImouReactActivity with its own module name, the device id
            // inside the extend param, and a bundle file that exists on disk.
            assertEquals(ImouReactActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("LorreNoOverseas", opened.getStringExtra("moduleName"));
            assertTrue(opened.getStringExtra("extendParam").contains("IOT0001"));
            assertTrue(new File(opened.getStringExtra("bundlePath")).isFile());

            // Three failing posts follow the panel's: an unknown module key, a URL with an unknown
            // path and an empty string.
            panel.setModuleKey("P_UNKNOWN");
            bridge.postNative(panel.getUrl(), promise);
            bridge.postNative("lcaction://no/such/protocol?a=1", promise);
            bridge.postNative("", promise);
            for (int i = 0; i < 250 && settled.size() < 4; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The expected codes, in posting order, are 404 for the unknown key, -1 for the
            // unknown protocol and 3001 for the empty URL.
            assertEquals("[resolved, rejected 404, rejected -1, rejected 3001]", settled.toString());
            bridge.postNative("https://example.com/help", promise);
            // Read with no looper run, so this plain web URL must be resolved inside the
            // postNative call itself.
            assertEquals("resolved", settled.get(4));
        } finally {
            // Runs in finally, so the server stops even when an assertion fails.
            cloud.stop();
        }
    }
}
