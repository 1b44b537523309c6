package com.mm.android.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.shell.MainReactPackage;
import com.lc.lib.rn.R;
import com.lc.lib.rn.react.CustomReactPackage;
import com.lc.lib.rn.react.DHBridgeNative;
import com.reactnativecommunity.art.ARTPackage;
import com.zyu.ReactWheelCurvedPickerPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImouReactActivityTest {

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
        assertEquals(16, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        assertTrue(packages.get(5) instanceof CustomReactPackage);
        assertTrue(packages.get(14) instanceof ReactWheelCurvedPickerPackage);
        assertTrue(packages.get(15) instanceof ARTPackage);
        assertSame(activity, rootView.getReactInstanceManager().getCurrentReactContext().getCurrentActivity());
    }

    @Test
    public void postNativeRejectsAnActionThatNothingTakes() throws Exception {
        ImouReactActivity activity = start();
        ReactRootView rootView = (ReactRootView) ((FrameLayout) activity.findViewById(R.id.layout_content)).getChildAt(0);
        DHBridgeNative bridge = rootView.getReactInstanceManager().getCurrentReactContext().getNativeModule(DHBridgeNative.class);
        final List<String> settled = new ArrayList<>();
        Promise promise = new Promise() {
            @Override
            public void resolve(Object value) {
                settled.add("resolved " + value);
            }

            @Override
            public void reject(String code, String message) {
                settled.add("rejected " + code);
            }
        };
        bridge.postNative("lcaction://no/such/protocol?a=1", promise);
        bridge.postNative("", promise);
        assertEquals("[rejected 404, rejected -1]", settled.toString());
    }
}
