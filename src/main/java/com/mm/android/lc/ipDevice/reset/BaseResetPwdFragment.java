/*
 * Shared base for the device password reset screens. The title bar's left button is routed through
 * back handling. Back either finishes the screen at once or, when the title's right view is
 * visible, first asks for confirmation in an exit dialog.
 */
package com.mm.android.lc.ipDevice.reset;

import android.view.View;

import com.mm.android.lc.ipDevice.R;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class BaseResetPwdFragment<T extends MvpPresenter> extends BaseMvpFragment<T> implements IBaseView, CommonTitle.TitleClickListener {

    /**
     * Holds the dialog currently shown so it can be dismissed before a new one is built;
     * subclasses store their own dialogs here too.
     */
    protected LCAlertDialog exitDialog;

    private void showExitDialog()//弹出退出找回密码对话框
    {
        // Closes any earlier visible dialog so only one prompt is up at a time.
        dismissExitDialog();
        exitDialog = new LCAlertDialog.Builder(getHostContext()).setTitle(R.string.common_hint)
                .setMessage(R.string.device_pwd_reset_dialog_msg)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int requestCode, boolean checkBox) {
                        // Confirming finishes the screen; the left button has no listener and only
                        // closes the dialog.
                        finish();
                    }
                })
                .setLeftButton(R.string.common_cancel, null)
                .build();

        exitDialog.show(getFragmentManager(), "");
    }

    private void dismissExitDialog() {
        // A dialog that is not visible is left alone, and the field keeps pointing to it.
        if (exitDialog != null && exitDialog.isVisible()) {
            exitDialog.dismissAllowingStateLoss();
            exitDialog = null;
        }
    }

    protected CommonTitle titleBar;

    @Override
    public void onTitleClick(int clickView) {
        switch (clickView) {

            case CommonTitle.ID_LEFT:
                isBackPressBlocked();
                break;
        }



    }

    @Override
    public boolean isBackPressBlocked() {

        // Reads the right view of titleBar, so titleBar must already be set, as each subclass does
        // in its title setup.
        if (titleBar.isViewVisible(CommonTitle.ID_RIGHT))
            showExitDialog();
        else
            finish();

        return super.isBackPressBlocked();
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {

    }

}
