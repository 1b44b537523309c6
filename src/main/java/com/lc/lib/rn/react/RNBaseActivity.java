/*
 * Base activity hosting a full-screen React Native page. onCreate reads "bundlePath" from the
 * intent extras and finishes at once when it is empty. Otherwise it inflates the layout and runs
 * beforeViewBind, bindView and attachReactView in that order: these create the root view and
 * instance manager, find the container, and add the view to it. Pause, resume, back, menu-key and
 * activity-result events reach the instance manager while it exists. finish posts the stored
 * result for the intent's request id on ResultBus.
 */
package com.lc.lib.rn.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.lc.lib.rn.R;
import com.lc.lib.rn.react.bean.RequestResult;
import com.lc.lib.rn.react.support.ErrorReporter;
import com.lc.lib.rn.react.support.PendingBundleStore;
import com.lc.lib.rn.react.support.ResultBus;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import org.reactnative.maskedview.RNCMaskedViewPackage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class RNBaseActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler, ReactContainer {

    protected ReactRootView rootView;
    protected ReactInstanceManager reactInstanceManager;
    /**
     * Set only by readBundlePath; an empty value stops onCreate before any React setup.
     */
    private String bundlePath;

    private FrameLayout contentLayout;
    /**
     * Delivers the delayed timeout message that calls onTimeout on this activity.
     */
    private Handler timeoutHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A launch without extras is treated like one without a bundle path, so the activity
        // finishes.
        if (extras == null) {
            extras = new Bundle();
        }
        readBundlePath(extras);

        if (TextUtils.isEmpty(bundlePath)) {
            finish();
            return;
        }

        View contentView = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
        setContentView(contentView);
        // An exception in any of the three steps is reported with code 17 and swallowed, skipping
        // the later steps and leaving the activity open with whatever was already built.
        try {
            beforeViewBind(contentView);
            bindView(contentView);
            attachReactView(contentView, savedInstanceState);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(17, e);
        }
    }

    /**
     * 从Intent中读取bundlePath
     *
     * @param bundle
     */
    protected void readBundlePath(Bundle bundle) {
        bundlePath = bundle.getString("bundlePath");
    }

    /**
     * Must run before attachReactView, because it creates the rootView that attachReactView adds
     * to the container. The module name defaults to "rnapp", and the intent extras become the
     * initial props. It also schedules message 257 ten seconds out, which calls onTimeout unless
     * removed first.
     */
    public void beforeViewBind(View contentView) {
        String moduleName = getIntent().getStringExtra("moduleName");
        if (moduleName == null) {
            moduleName = "rnapp";
        }
        rootView = new ReactRootView(this);
        reactInstanceManager = ReactManagerProvider.getInstance().createInstanceManager(this);
        reactInstanceManager.addReactInstanceEventListener(new ReactInitListener(this));
        rootView.startReactApplication(reactInstanceManager, moduleName, getIntent().getExtras());

        timeoutHandler = new RNBaseFragment.WeakHandler(this);
        timeoutHandler.sendEmptyMessageDelayed(257, 10000L);
    }

    /**
     * Requires the layout to hold a FrameLayout with id layout_content; attachReactView adds the
     * root view to it.
     */
    public void bindView(View contentView) {
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
    }

    public void attachReactView(View contentView, Bundle savedInstanceState) {
        contentLayout.addView(rootView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message before teardown keeps onTimeout from firing on a destroyed
        // activity.
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(257);
            timeoutHandler = null;
        }
        super.onDestroy();
        // Unmounts the React tree and empties the container, then tells the manager the host is
        // gone. Both fields are then nulled, so later lifecycle and back calls skip the manager.
        if (rootView != null) {
            rootView.unmountReactApplication();
            if (contentLayout != null) {
                contentLayout.removeAllViews();
            }
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
        reactInstanceManager = null;
        rootView = null;
    }

    @Override
    public void onBackPressed() {
        // Back presses go to React first. The JS side hands control back through
        // invokeDefaultOnBackPressed, which runs the framework default.
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React developer options dialog, but only while a manager exists;
        // otherwise the normal handling runs.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public int getLayoutId() {
        return R.layout.activity_react_native;
    }

    @Override
    public String getBundlePath() {
        return bundlePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactInstanceManager != null) {
            reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public List<ReactPackage> getReactPackages() {
        // A fresh list is built on each call, with the packages in this fixed order.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        packages.add(new RNGestureHandlerPackage());
        packages.add(new SafeAreaContextPackage());
        packages.add(new ReanimatedPackage());
        packages.add(new RNCMaskedViewPackage());
        packages.add(new CustomReactPackage());
        packages.add(new RNScreensPackage());         //rn-screens
        return packages;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    public void onReactContextReady(ReactContext context) {

    }

    /**
     * Runs after super.finish(), so it also runs when onCreate finishes early on a missing bundle
     * path. The bundle stored for the request id is posted as the result, possibly null, and then
     * removed from the store.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = getIntent();
        String requestId = intent.getStringExtra("extra_request_id");
        Bundle bundle = (Bundle) PendingBundleStore.get(requestId);
        ResultBus.post(new RequestResult(requestId, bundle));
        PendingBundleStore.remove(requestId);
    }

    /**
     * Holds the activity weakly. If the React context finishes initializing after the activity has
     * been collected, it is ignored rather than keeping the activity alive.
     */
    private static class ReactInitListener implements ReactInstanceManager.ReactInstanceEventListener {

        private WeakReference<RNBaseActivity> activityRef;

        ReactInitListener(RNBaseActivity activity) {
            this.activityRef = new WeakReference<RNBaseActivity>(activity);
        }

        @Override
        public void onReactContextInitialized(ReactContext context) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().onReactContextReady(context);
        }
    }
}
