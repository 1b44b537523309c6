/*
 * Base for device-add fragments. onViewCreated clears the viewDestroyed flag and then calls the
 * subclass hooks initViews and initData in that order. onDestroyView sets the flag and hides the
 * soft keyboard. It also provides toast helpers and posts BACK or NEXT DeviceAddEvents on the
 * default EventBus.
 */
package com.mm.android.deviceaddmodule.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.mobilecommon.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * @function Fragment基类
 **/

public abstract class BaseDevAddFragment extends BaseFragment {

    /**
     * True between onDestroyView and the next onViewCreated, so code that runs later can test
     * isViewAlive before touching widgets.
     */
    protected boolean viewDestroyed;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
        // initViews runs first, so initData can rely on the widgets it looked up.
        initViews(view);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        hideKeyboard();
    }

    public void hideKeyboard() {
        // When the fragment is detached there is no activity to take the input service from, so
        // nothing is done.
        if (getActivity() == null) {
            return;
        }
        //先隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden when the input method is active or something has focus, using the
        // window token of the activity's content root.
        if (inputMethodManager.isActive() || getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public Context getActivityContext() {
        return getActivity();
    }

    public boolean isViewAlive() {
        return !isViewDestroyed();
    }

    public void showMessage(String msg) {
        showToastText(msg);
    }

    public void showMessageById(int resId) {
        showToastRes(resId);
    }

    public void postBackEvent() {
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.BACK));
    }

    public void postNextEvent() {
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.NEXT));
    }

    /**
     * InitViews
     *
     * @param view we can use these widgets to do some thing, such as setListener
     */
    protected abstract void initViews(View view);

    /**
     * Init data
     */
    protected abstract void initData();

}
