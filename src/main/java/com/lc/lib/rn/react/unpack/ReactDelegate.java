/*
 * Runs a React app inside an activity, using the single host from ReactHolder. onCreate starts the
 * module in a new root view and adds that view to the activity's layout_content. The other methods
 * forward the activity's lifecycle, results and keys to the host's instance manager. The activity
 * has to call these methods from its matching callbacks, and setLaunchOptions takes effect only
 * before onCreate.
 */
package com.lc.lib.rn.react.unpack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lc.lib.rn.R;

/**
 * Runs a React app for an activity of the shared host: its root view in the activity's
 * layout_content, and the activity's lifecycle, keys and results passed on.
 */
public class ReactDelegate {
    private final Activity activity;
    private final String moduleName;
    private Bundle launchOptions;
    private ReactRootView rootView;

    public ReactDelegate(Activity activity, String moduleName) {
        this.activity = activity;
        this.moduleName = moduleName;
    }

    public void setLaunchOptions(Bundle launchOptions) {
        this.launchOptions = launchOptions;
    }

    /**
     * Every call goes to ReactHolder, so all delegates share one host and one instance manager.
     */
    public ReactNativeHost getReactNativeHost() {
        return ReactHolder.getInstance().getReactNativeHost();
    }

    private ReactInstanceManager manager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        rootView = new ReactRootView(activity);
        // A null module name falls back to "rnapp". The activity's content must already hold a
        // ViewGroup with the id layout_content, so setContentView has to run before this method.
        rootView.startReactApplication(manager(), moduleName == null ? "rnapp" : moduleName, launchOptions);
        ((ViewGroup) activity.findViewById(R.id.layout_content)).addView(rootView);
    }

    public void onResume() {
        // The activity must implement DefaultHardwareBackBtnHandler, or this cast throws a
        // ClassCastException.
        manager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }

    public void onPause() {
        manager().onHostPause(activity);
    }

    public void onDestroy() {
        if (rootView != null) {
            // The React app is unmounted before the manager hears of the destroy, and the field is
            // cleared so that a second onDestroy skips the unmount.
            rootView.unmountReactApplication();
            rootView = null;
        }
        manager().onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager().onActivityResult(activity, requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the developer options dialog and consumes the key; all other keys are
        // left to the activity.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            manager().showDevOptionsDialog();
            return true;
        }
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public void onBackPressed() {
        // Back goes to the React app first, through the instance manager, which can fall back to
        // the handler given in onResume.
        manager().onBackPressed();
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
