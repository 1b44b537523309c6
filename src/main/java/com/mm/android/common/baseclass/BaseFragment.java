/*
 * Abstract fragment base. Subclasses build their view in createContentView, and the result is
 * bound with ViewBinder before onCreateView returns it. The fragment stays registered with the
 * default EventBus from onCreate to onDestroy and hides the keyboard when its view is destroyed.
 * showToast reuses one toast through the host activity. The hidden-change, resume, view-created
 * and visibility-hint callbacks each call super first and then report the event to
 * SensorsDataAutoTrackHelper.
 */
package com.mm.android.common.baseclass;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mm.android.common.binder.ViewBinder;
import com.mm.android.common.customview.LoadingDialog;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks first because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container, savedInstanceState);
        // Binds only after the subclass has inflated the view, so bound fields refer to views in
        // that layout.
        ViewBinder.bind(this, contentView);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView()
        ;
        // Runs while the fragment still has its activity, which hideKeyboard needs for the input
        // service and the content root.
        hideKeyboard();
    }

    private Toast toast = null;
    private LoadingDialog loadingDialog = null;

    protected abstract View createContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState);

    public void showToast(final String string) {
        // Returns silently when the fragment has no host activity, so the message is dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(BaseFragment.this.getActivity(), string, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(string);
                    // Resets the duration on each reuse so every message shows for the short
                    // period.
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard if the input manager is active or the activity has a focused view.
        if (inputManager.isActive() || getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    @SensorsDataInstrumented
public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Reports the new hidden state after the framework has applied it.
    SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    
}

@Override
@SensorsDataInstrumented
public void onResume() {
    super.onResume();
    // Reports the resume after super.onResume.
    SensorsDataAutoTrackHelper.trackFragmentResume(this);
    
}

@Override
@SensorsDataInstrumented
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Passes the created view to the tracker after the superclass callback.
    SensorsDataAutoTrackHelper.onFragmentViewCreated(this,view, savedInstanceState);
    
}

@Override
@SensorsDataInstrumented
public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Reports the visibility hint after the superclass records it.
    SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this,  isVisibleToUser);
    
}
}
