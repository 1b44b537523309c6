/*
 * Fragment-capable base activity that binds views on creation and keeps itself registered with the
 * default EventBus from onCreate to onDestroy. It attaches to GuideManager while resumed. It
 * offers toast helpers that share one Toast (plain text, string resource, and text followed by a
 * code), keyboard hiding, and a single loading dialog that shows content text. The dialog has no
 * dismiss listener, so its reference is cleared only by dismissLoading or by detachment. After the
 * window detaches, dismissLoading drops the reference without dismissing.
 */
package com.mm.android.common.baseclass;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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
public class BaseFragmentActivity extends FragmentActivity {
    private Toast toast = null;
    /**
     * Set once the window detaches and never cleared.
     */
    private boolean detached = false;
    private LoadingDialog loadingDialog = null;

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

    public void showToastRes(int id) {
        // Resolves the string resource and passes the text on, so it shares the same reused toast.
        showToast(getString(id));
    }

    public void showToast(final String string) {
        // Posts to the UI thread so it can be called from any thread. On reuse it replaces the
        // text and resets the duration to short.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(BaseFragmentActivity.this, string,
                            Toast.LENGTH_SHORT);
                } else {
                    toast.setText(string);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    /**
     * 显示错误码
     *
     * @param string
     * @param code
     */
    public void showToastWithCode(final String string, final int code) {
        // Appends the code in parentheses, e.g. "Load failed" with 404 shows "Load failed(404)".
        // It uses the same toast as showToast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(BaseFragmentActivity.this, string + "(" + code + ")",
                            Toast.LENGTH_SHORT);
                } else {
                    toast.setText(string + "(" + code + ")");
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

    /**
     * A visible dialog is left untouched. The content text is applied when a dialog is first
     * created and when a hidden dialog is reused.
     */
    public void showLoading(String content, boolean isCancelable) {
        // If the user cancels a cancelable dialog, the field still points at the now hidden
        // dialog, so the next call reuses it with the new text and flag.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setContent(content);
            loadingDialog.setCancelable(isCancelable);
        } else {
            if (loadingDialog.isShowing()) {
                return;
            } else {
                loadingDialog.setContent(content);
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
        // A hidden dialog is not cleared here, so the next showLoading reuses it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches on each resume and detaches on each pause, so the guide is bound only while the
        // activity is in the foreground.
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
