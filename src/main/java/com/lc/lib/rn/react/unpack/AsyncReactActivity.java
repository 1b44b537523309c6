/*
 * Hosts a React Native screen in an activity and forwards lifecycle, key, back, new-intent,
 * activity-result and permission events to a ReactDelegate. onCreate reads moduleKey and
 * moduleName from the intent extras and builds the delegate. loadBundle then loads the file named
 * by the bundlePath extra into the delegate host's CatalystInstance. When the callback reports
 * success, startReactApp loads the same path into the ReactHolder host's current context and
 * starts the delegate. On finish, the result stored under the request id is posted to ResultBus
 * and then removed from PendingBundleStore.
 */
package com.lc.lib.rn.react.unpack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.lc.lib.rn.R;
import com.lc.lib.rn.react.ReactContainer;
import com.lc.lib.rn.react.bean.RequestResult;
import com.lc.lib.rn.react.support.ErrorReporter;
import com.lc.lib.rn.react.support.PendingBundleStore;
import com.lc.lib.rn.react.support.ResultBus;

public abstract class AsyncReactActivity extends FragmentActivity implements
        DefaultHardwareBackBtnHandler, PermissionAwareActivity , ReactContainer{
    /**
     * Null until onCreate; most lifecycle forwards below dereference it without a check, so they
     * rely on onCreate having run first.
     */
    private ReactDelegate delegate;
    private Handler handler;
    protected String moduleKey;
    protected String moduleName;
    /**
     * True only when the load callback reported success, meaning the host had a CatalystInstance;
     * it stays true even if startReactApp then throws.
     */
    protected boolean loaded = false;
    private String resolveModuleName() {
        return getModuleName();
    }
    protected String getModuleName() {
        return moduleName;
    }

    protected ReactDelegate createDelegate() {
        return new ReactDelegate(this, this.resolveModuleName());
    }
    protected AsyncReactActivity() {
        // The delegate is created in onCreate after readIntentExtras, so an override of
        // getModuleName or createDelegate may depend on intent data.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras(getIntent().getExtras());
        delegate = createDelegate();
        // Launch options are the raw extras, including the moduleKey and moduleName already read
        // above.
        delegate.setLaunchOptions(getIntent().getExtras());
        setContentView(R.layout.activity_react_native);
        // The default loadBundle is synchronous: it calls the callback before returning, with
        // false while the host's context is not ready yet.
        loadBundle(new LoadCallback() {
            @Override
            public void onLoadFinished(boolean loaded, String path) {
                AsyncReactActivity.this.loaded = loaded;
                if (loaded) {
                    try {
                        startReactApp(path);
                    }catch (Exception e) {
                        // A failure while starting the app is reported with code 17 instead of
                        // escaping onCreate.
                        ErrorReporter.getInstance().report(17, e);
                    }
                }
            }
        });
    }

    public void readIntentExtras(Bundle bundle) {

        // With no extras both fields end up null, so the default createDelegate receives a null
        // module name.
        if (bundle == null)
            bundle = new Bundle();

        moduleKey = bundle.getString("moduleKey");
        moduleName = bundle.getString("moduleName");
    }

    protected void startReactApp(String path) {
        // Loads the path a second time, into the current context of the ReactHolder singleton host
        // rather than into the delegate's host used by loadBundle.
        BundleLoader.loadBundleInContext(ReactHolder.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), path);
        resumeReact();
    }

    protected void loadBundle(LoadCallback callback) {
        String path = getBundlePath();
        // A null instance means the delegate's host has no running context yet; the callback then
        // gets false and nothing is loaded.
        CatalystInstance catalystInstance = BundleLoader.getCatalystInstance(getReactNativeHost2());
        if (catalystInstance == null) {
            callback.onLoadFinished(false, path);
            return;
        }
        BundleLoader.loadBundleFile(this, catalystInstance, path, false);
        callback.onLoadFinished(true, path);
    }

    protected void resumeReact() {
        // Runs inside onCreate, so the delegate's onCreate follows the bundle load; the explicit
        // onResume gives the delegate a resume at once, and the framework's own onResume comes
        // later.
        delegate.onCreate(null);
        onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }
    @Override
    protected void onDestroy() {
        // Pending messages are cleared before super.onDestroy so none run against a destroyed
        // activity.
        if (handler != null) {
            handler.removeMessages(257);
            handler = null;
        }
        super.onDestroy();
        delegate.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate gets first chance at each key event; the framework default runs only when
        // the delegate returns false.
        return delegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return delegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return delegate.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // delegate is set in onCreate, so this branch only falls through when
        // createDelegate returned null.
        if(delegate != null) {
            delegate.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // super.onNewIntent runs only when the delegate reports it did not handle the intent.
        if(!delegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected final ReactNativeHost getReactNativeHost2() {
        // Valid only after onCreate, since delegate is null before then.
        return this.delegate.getReactNativeHost();
    }

    @Override
    public String getBundlePath() {
        // Null when the intent carries no bundlePath extra; loadBundle passes that value through
        // unchanged.
        return getIntent().getStringExtra("bundlePath");
    }

    @Override
    public void finish() {
        super.finish();
        // hand the stored result of this request to its listeners, then drop it
        String requestId = getIntent().getStringExtra("extra_request_id");
        // The stored value is cast to Bundle, so any other type stored under this id throws
        // ClassCastException before the post.
        Bundle data = (Bundle) PendingBundleStore.get(requestId);
        ResultBus.post(new RequestResult(requestId,data));
        PendingBundleStore.remove(requestId);
    }
}
