/*
 * Base activity that binds views on creation and keeps itself registered with the default EventBus
 * from onCreate to onDestroy. It attaches to GuideManager while resumed and detaches on pause. It
 * offers helpers for a single reused toast, hiding the soft keyboard and a single loading dialog.
 * The detached flag, set when the window goes away, changes dismissLoading so that it only drops
 * its dialog reference.
 */
package com.mm.android.common.baseclass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lc.debug.guide.GuideManager;
import com.mm.android.common.binder.ViewBinder;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.common.customview.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 父类
 */
public class BaseActivity extends Activity {
    /**
     * One Toast is reused, so a new message replaces the text of the current toast instead of
     * queuing another one.
     */
    private Toast toast = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Set once the window detaches and never cleared.
     */
    private boolean detached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewBinder.bind(this, ClickUtils.getContentView(this));
        // Checks first because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a visible dialog before teardown so its window does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        hideKeyboard();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    public void showToast(final String string){
        // Posts to the UI thread so it can be called from any thread. The first call creates the
        // toast with its text, and later calls only swap the text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(BaseActivity.this, string, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(string);
                }
                toast.show();
            }
        });
    }

    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard if the input manager is active or any view has focus, using the
        // window token of the content root.
        if (inputManager.isActive() || getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    public void showLoading(String content, boolean isCancelable) {
        // The first call creates the dialog. Its dismiss listener clears the field, so a dismissed
        // or cancelled dialog is rebuilt on the next call. A dialog that is already showing is
        // left as it is, and a hidden one only gets the new cancelable flag.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        } else {
            if (loadingDialog.isShowing()) {
                return;
            } else {
                loadingDialog.setCancelable(isCancelable);
            }
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // After detach the dialog is not dismissed; only the reference is dropped.
        if (detached) {
            loadingDialog = null;
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GuideManager.getInstance().attach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GuideManager.getInstance().detach(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

}
