/*
 * Provides a DialogFragment base that adds itself to the hosting BaseFragmentActivity's dialog
 * list while attached. show() removes and re-adds the fragment in one transaction and, by default,
 * commits while allowing state loss. Both dismiss paths first check that the fragment is still
 * attached and that state has not been saved. Visibility and resume changes are forwarded to
 * SensorsDataAutoTrackHelper after the framework handles them.
 */
package com.mm.android.mobilecommon.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class BaseDialogFragment extends DialogFragment {


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Only a BaseFragmentActivity host tracks its dialogs; any other host is ignored.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).registerDialogFragment(this);
        }
    }

    @Override
    public void onDetach() {
        // Unregistering happens before super.onDetach, while getActivity still returns the host,
        // so the same host that registered the dialog also removes it.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).unregisterDialogFragment(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The framework's show(transaction, tag) is routed to the overload below with state loss
        // allowed.
        return show(transaction, tag, true);
    }

    /**
     * If the fragment is already added, it is removed and re-added in the same transaction, so
     * calling show twice does not fail with an already-added error. With allowSateLoss false,
     * commit() throws if the host has already saved its state. The returned id is also stored in
     * transactionId.
     */
    public int show(FragmentTransaction transaction, String tag, boolean allowSateLoss) {
        if (allowSateLoss) {
            if (isAdded()) {
                transaction.remove(this);
            }
            transaction.add(this, tag);
            transactionId = transaction.commitAllowingStateLoss();
        } else {
            if (isAdded()) {
                transaction.remove(this);
            }
            transaction.add(this, tag);
            transactionId = transaction.commit();
        }
        return transactionId;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag, true);
    }

    /**
     * This Toast is reused across calls, so a new message replaces the one on screen.
     */
    private Toast toast;

    protected void showToastRes(int resId) {
        // Toasts are skipped when the fragment has no activity or the activity is finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            String text;
            try {
                text = getActivity().getString(resId);
            } catch (Resources.NotFoundException e) {
                LogUtils.error("toast", "resource id not found!!!");
                text = "";
            }
            showToastText(text);
        }
    }

    protected void showToastText(String text) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            if (toast == null) {
                toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Holds the id returned by the last commit in show; it stays 0 until show has run.
     */
    int transactionId;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // only dismiss while attached and before the state is saved
        if (getActivity() == null) {
            return;
        }
        // After onSaveInstanceState the manager reports isStateSaved, and the dismiss is skipped
        // silently, so the dialog stays on screen.
        if (getFragmentManager() == null || getFragmentManager().isStateSaved()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // only dismiss while attached and before the state is saved

        if (getActivity() == null) {
            return;
        }
        if (getFragmentManager() == null || getFragmentManager().isStateSaved()) {
            return;
        }
        // dismiss() also goes through the super's dismissAllowingStateLoss, so both dismiss paths
        // share the same guards and never commit in a way that can throw after state is saved.
        super.dismissAllowingStateLoss();
    }

    /****************************************** 以下是处理Fragment统计 *************************************/
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tracking helper runs after super, so it sees the hidden state the framework has
        // already applied.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
