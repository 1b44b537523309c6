/*
 * Embeds a React Native app in a fragment, using the ReactHolder singleton host. When the view is
 * created, it loads the subclass's bundle file into that host's CatalystInstance and reports the
 * outcome to onLoadResult. On success it builds a ReactAppLoader and adds its ReactRootView to the
 * layout_content container. Resume and pause are forwarded to the loader, and visibility changes
 * are sent to JS as DHRNContainerOnStateChange events. onDestroy unmounts the root view;
 * subclasses supply getBundlePath and getModuleName.
 */
package com.lc.lib.rn.react.unpack;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lc.lib.rn.R;
import com.lc.lib.rn.react.ReactContainer;
import com.lc.lib.rn.react.support.ErrorReporter;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public abstract class RNUnpackFragment extends Fragment implements ReactContainer {
    /**
     * Assigned only in loadReactApp and cleared in onDestroy; each use null-checks it because it
     * stays null when the bundle failed to load.
     */
    private ReactAppLoader loader;
    private FrameLayout contentLayout;
    protected boolean loaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_react_native, container,
                false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = (FrameLayout) view.findViewById(R.id.layout_content);
        // Emptied first so the root view added by loadReactApp is the container's only child.
        contentLayout.removeAllViews();
        loadBundle(new LoadCallback() {
            @Override
            public void onLoadFinished(boolean success, String path) {
                loaded = success;
                // onLoadResult sees every outcome, success or failure, before the app is started.
                onLoadResult(success,path);
                if (success) {
                    try {
                        loadReactApp();
                    }catch (Exception e) {
                        // An exception from starting the app is reported with code 17 and leaves
                        // loaded true.
                        ErrorReporter.getInstance().report(17, e);
                    }
                }
            }
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    protected void loadReactApp() {
        String name = getModuleName();
        // A null or empty module name falls back to "rnapp", the same name sent with every state
        // event.
        if (TextUtils.isEmpty(name)) {
            name = "rnapp";
        }
        loader = new ReactAppLoader(
                getActivity(), ReactHolder.getInstance().getReactNativeHost(),
                name,getArguments());
        loader.loadApp();
        ReactRootView reactRootView = loader.getReactRootView();
        // A loader that produced no root view adds nothing to the container.
        if (null != contentLayout && null != reactRootView) {
            contentLayout.addView(reactRootView);
        }
    }

    protected void loadBundle(LoadCallback callback) {
        // Unlike AsyncReactActivity, this reads the ReactHolder singleton host, not a delegate's
        // host.
        CatalystInstance catalystInstance = BundleLoader.getCatalystInstance(ReactHolder.getInstance().getReactNativeHost());
        if (catalystInstance == null) {
            // getBundlePath is called afresh for the failure report, the load and the success
            // report, so all three see one path only if it returns a stable value.
            callback.onLoadFinished(false, getBundlePath());
            return;
        }
        BundleLoader.loadBundleFile(getActivity(), catalystInstance, getBundlePath(), false);
        callback.onLoadFinished(true, getBundlePath());
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // loader is only assigned in loadReactApp, so it is null if the bundle load or app start
        // failed in onViewCreated.
        if (loader != null) {
            loader.onHostResume();
        }
        if (isResumed()) {
            emitStateChange("onResume");
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Events are sent only when the host has an instance manager, and these strings use
        // upper-case On, unlike onResume and onPause; hiding sends state
        // "DHRNContainerStateChangeEventOnPause".
        if (ReactHolder.getInstance().getReactNativeHost().getReactInstanceManager() != null){
            if (hidden) {
                emitStateChange("OnPause");
            } else {
                emitStateChange("OnResume");
            }
        }
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    private void emitStateChange(String state) {
        WritableMap map = Arguments.createMap();
        // The state is the fixed prefix plus the given word; onPause, for example, sends
        // "DHRNContainerStateChangeEventonPause", and moduleName is always "rnapp" whatever
        // getModuleName returns.
        map.putString("state", "DHRNContainerStateChangeEvent" + state);
        map.putString("moduleName", "rnapp");
        ReactInstanceManager instance = ReactHolder.getInstance().getReactNativeHost().getReactInstanceManager();
        // The event is dropped silently until the host has started creating its context and has a
        // current one.
        if (instance.hasStartedCreatingInitialContext()) {
            ReactContext reactContext = instance.getCurrentReactContext();
            if (null != reactContext) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("DHRNContainerOnStateChange", map);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loader != null) {
            loader.onHostPause();
        }
        // Unlike onResume, this emits without an isResumed check, even when no app was loaded.
        emitStateChange("onPause");
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            ReactRootView reactRootView = loader.getReactRootView();
            if (reactRootView != null) {
                // The React app is unmounted before the fragment is destroyed, and loader is then
                // cleared so later callbacks skip it.
                reactRootView.unmountReactApplication();
            }
            loader = null;
        }
        super.onDestroy();
    }

    /**
     * No-op hook that subclasses can override; it receives the success flag and the bundle path
     * passed to the load callback.
     */
    public void onLoadResult(boolean loaded, String bundle) {

    }

    @Override
    public abstract String getBundlePath();

    public abstract String getModuleName();

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
