/*
 * Gives activities a shared base: each one joins the default EventBus in onCreate and leaves it in
 * onDestroy. It keeps one progress dialog and one reused Toast for subclasses to drive through
 * showProgress, dismissProgress and the toast helpers. Slide transitions are applied on
 * startActivity and finish, and the activity is attached to GuideManager while resumed. After
 * onDestroy the dialog reference is null, so later progress calls do nothing.
 */
package com.mm.android.mobilecommon.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.lc.debug.guide.GuideManager;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends androidx.fragment.app.FragmentActivity {
    private ProgressDialog progressDialog;
    private boolean destroyed = false;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard skips a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Because of setCanceledOnTouchOutside(false), a tap outside the dialog does not close it;
        // only the back key or dismissProgress can.
        progressDialog = new ProgressDialog(this, R.style.mobile_common_custom_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before its reference is cleared, so a visible dialog window is
        // not left tied to the destroyed activity.
        dismissProgress();
        destroyed = true;
        progressDialog = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * This does nothing once onDestroy has nulled the dialog, or while it is already showing. In
     * the second case a new layout id is ignored and the first layout stays on screen.
     */
    protected void showProgress(int id) {
        if (progressDialog == null) {
            return;
        }

        if (progressDialog.isShowing()) {
            return;
        }

        progressDialog.show();
        // setContentView runs after show(), so the given layout replaces the dialog's default
        // progress content.
        progressDialog.setContentView(id);

    }

    protected void dismissProgress() {
        if (progressDialog == null) {
            return;
        }

        if (!progressDialog.isShowing()) {
            return;
        }

        progressDialog.dismiss();
    }

    public boolean wasDestroyed() {
        return destroyed;
    }

    protected void showToastRes(int resId) {
        String text;
        try {
            text = getString(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils.error("toast", "resource id not found!!!");
            text = "";
        }
        showToastText(text);
    }

    /**
     * A single Toast is reused, so rapid calls replace the visible text instead of queueing
     * several toasts.
     */
    protected void showToastText(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * The code is appended in parentheses: a string "Failed" with code 404 shows "Failed(404)".
     * Unlike showToastRes, getString is not wrapped in a try here.
     */
    public void showToastWithCode(int resId,int code){
        if (null == toast) {
            toast = Toast.makeText(this, getString(resId) + "(" + code + ")", Toast.LENGTH_SHORT);
        } else {
            toast.setText(getString(resId) + "(" + code + ")");
        }
        toast.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // New screens slide in from the right. startActivityForResult below does not apply this
        // transition.
        overridePendingTransition(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }


    @Override
    public void finish() {
        super.finish();
        // finish plays the reverse slide, so going back mirrors the forward animation.
        overridePendingTransition(R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is attached in onResume and detached in onPause, so only the foreground
        // activity stays attached to GuideManager.
        GuideManager.getInstance().attach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GuideManager.getInstance().detach(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }
}
