/*
 * Base fragment hosting a React Native view inside another screen. onAttach creates the instance
 * manager and timeout handler. onViewCreated then runs readArguments, initViews, initReactView,
 * setPageName and initData in that order, and schedules a ten-second timeout message. Pause,
 * resume, activity-result and destroy events go to the manager, and analytics hooks run on view
 * creation, resume, hidden changes and visibility hints. WeakHandler is also used by
 * RNBaseActivity and calls onTimeout on whichever container is still alive.
 */
package com.lc.lib.rn.react;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lc.lib.rn.R;
import com.lc.lib.rn.react.support.ErrorReporter;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public abstract class RNBaseFragment extends Fragment implements DefaultHardwareBackBtnHandler, ReactContainer {

    protected ReactRootView rootView;
    protected ReactInstanceManager reactInstanceManager;

    private FrameLayout contentLayout;
    private Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created at attach time so the manager already exists when initReactView starts the
        // application in onViewCreated.
        reactInstanceManager = ReactManagerProvider.getInstance().createInstanceManager(this);
        handler = new WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_react_native, container, false);
        return contentView;
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // An exception in any step is reported with code 17 and skips the remaining steps. The
        // timeout below is still scheduled either way.
        try {
            readArguments(getArguments());
            initViews(contentView);
            initReactView(contentView);
            setPageName("");//设置sensor上报通道
            initData(getArguments());
        } catch (Exception e) {
            ErrorReporter.getInstance().report(17, e);
        }
        handler.sendEmptyMessageDelayed(257, 10000L);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, contentView, savedInstanceState);
    }

    /**
     * Starts the React app inside the layout_content container, using the fragment arguments as
     * initial props. The module name falls back to "rnapp" when getModuleName returns null or an
     * empty string.
     */
    public void initReactView(View contentView) {
        contentLayout = (FrameLayout) contentView.findViewById(R.id.layout_content);
        rootView = new ReactRootView(contentView.getContext());
        rootView.setEventListener(new ReactRootView.ReactRootViewEventListener() {
            @Override
            public void onAttachedToReactInstance(ReactRootView reactRootView) {
                // Passes the rootView field rather than the callback's argument to the subclass
                // hook.
                onReactViewAttached(rootView);
            }
        });
        String moduleName = TextUtils.isEmpty(getModuleName()) ? "rnapp" : getModuleName();
        rootView.startReactApplication(reactInstanceManager, moduleName, getArguments());
        contentLayout.addView(rootView);
    }

    /**
     * 读取参数
     *
     * @param args
     */
    public abstract void readArguments(Bundle args);

    /**
     * init the views
     */
    public abstract void initViews(View contentView);

    /**
     * reactview已经渲染完毕
     */
    public void onReactViewAttached(ReactRootView reactRootView) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (reactInstanceManager != null)
            reactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // getActivity() is null once the fragment is detached, and the pause is skipped then.
        if (reactInstanceManager != null && getActivity() != null) {
            reactInstanceManager.onHostPause(getActivity());
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(getActivity(), this);
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    /**
     * sensor上报
     */
    @Override
    public abstract void setPageName(String defaultName);

    /**
     * init data
     */
    public abstract void initData(Bundle data);

    /**
     * 获取 module 名
     */
    public abstract String getModuleName();

    @Override
    public void onDestroyView() {
        // Unmounts and nulls rootView here, so the same check in onDestroy only runs when a newer
        // view was created in between.
        if (handler != null) {
            handler.removeMessages(257);
        }
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending timeout and drops the handler so no message reaches a destroyed
        // fragment.
        if (handler != null) {
            handler.removeMessages(257);
            handler = null;
        }
        super.onDestroy();
        if (rootView != null) {
            rootView.unmountReactApplication();
            if (contentLayout != null) {
                contentLayout.removeAllViews();
            }
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(getActivity());
        }
        reactInstanceManager = null;
        rootView = null;
    }

    /**
     * The weak reference lets the container be collected while a delayed message is queued. If the
     * container is gone, message 257 does nothing, and any other message code is ignored.
     */
    public static class WeakHandler extends Handler {

        private WeakReference<ReactContainer> ref;

        WeakHandler(ReactContainer baseFragment) {
            ref = new WeakReference<>(baseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    ReactContainer baseFragment = ref.get();
                    if (baseFragment == null) {
                        return;
                    }
                    baseFragment.onTimeout();
                    break;
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
