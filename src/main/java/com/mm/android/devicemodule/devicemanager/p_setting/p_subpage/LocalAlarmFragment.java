/*
 * Lists a device's local alarm inputs with one switch each and keeps them in step with the device.
 * initData creates one entry per alarm-in channel, all false, builds the adapter and then queries
 * the real states. The query callback fills the adapter when it succeeds. When a switch changes,
 * the adapter calls onSwitchChanged, which writes that channel's enable flag and updates the
 * adapter only if the device confirms. unInit releases the model and cancels both callbacks.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.LocalAlarmAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.model.ContactModel;
import com.mm.android.devicemodule.devicemanager.model.DeviceAlarmModel;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalAlarmFragment<F extends DeviceAlarmModel> extends BaseManagerFragment
        implements LocalAlarmAdapter.OnSwitchChangeListener, CommonTitle.TitleClickListener {

    DHDevice device;
    ListView listView;
    CommonTitle titleBar;
    /**
     * Created in initData as a ContactModel cast to F.
     */
    F model;
    LocalAlarmAdapter adapter;

    public static Fragment newInstance(DHDevice device) {
        LocalAlarmFragment ret = new LocalAlarmFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHDEVICE_INFO", device);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_view, container, false);
    }

    @Override
    protected void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.data_list_lv);
    }

    @Override
    protected void initData() {
        model = (F) new ContactModel();
        Bundle args = getArguments();
        if (args != null) {
            device = (DHDevice) args.getSerializable("DHDEVICE_INFO");
            if (device != null) {
                // Channels are numbered from 0 to inAlarmNum - 1. For example, 3 gives keys 0, 1
                // and 2, all false, and the query list [0, 1, 2]. With a count of 0 or no device,
                // no adapter is set and the list stays empty.
                int inAlarmNum = device.getAlarmInChannels();
                if (inAlarmNum > 0) {
                    SparseBooleanArray alarmArray = new SparseBooleanArray(inAlarmNum);
                    List<Integer> alarmChannels = new ArrayList<>();
                    for (int i = 0; i < inAlarmNum; i += 1) {
                        alarmArray.put(i, false);
                        alarmChannels.add(i);
                    }
                    // The adapter is set before the query so the default states show while the
                    // query runs.
                    adapter = new LocalAlarmAdapter(getContext(), alarmArray, this);
                    listView.setAdapter(adapter);
                    queryAlarmStates(alarmChannels);
                }
            }
        }
    }

    @Override
    protected View createAnchorView(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_local_alarm);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onSwitchChanged(final int channel, final boolean enabled) {
        setCallback = new TimedTaskHandler<LocalAlarmFragment>(new WeakReference<>(this)) {
            @Override
            protected void handleBusiness(Message msg) {
                // Results are dropped when isFragmentValid() reports false.
                if (!isFragmentValid()) return;
                if (msg.what == 1) {
                    if ((Boolean) msg.obj) {
                        adapter.setSwitchState(channel, enabled);
                    }
                } else {
                    adapter.setMode(0);
                    showToastInfo(R.string.mobile_common_bec_operate_fail);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            protected void onFinish() {

            }
        };
        // setCallback is replaced on every change, so unInit can cancel only the most recent
        // write.
        model.setAlarmInEnable(device.getDeviceId(), channel, enabled, setCallback);
    }

    MessageCallback queryCallback;

    private void queryAlarmStates(List<Integer> alarmChannels) {
        // The adapter is put in mode 1 when the query starts and in mode 2 when it fails.
        queryCallback = new TimedTaskHandler<LocalAlarmFragment>(new WeakReference<>(this)) {
            @Override
            public void onStart() {
                if (adapter != null) {
                    adapter.setMode(1);
                }
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!isFragmentValid()) return;
                if (msg.what == 1) {
                    SparseBooleanArray result = (SparseBooleanArray) msg.obj;
                    // A null or empty result leaves the initial all-false states in place.
                    if (result != null && result.size() > 0) {
                        updateAdapter(result);
                    }
                } else {
                    if (adapter != null) {
                        adapter.setMode(2);
                    }
                }
            }

            @Override
            protected void onFinish() {

            }
        };
        model.getAlarmInStates(device.getDeviceId(), alarmChannels, queryCallback);
    }

    MessageCallback setCallback;

    private void updateAdapter(SparseBooleanArray states) {
        if (adapter != null) {
            // notifyDataSetChanged makes the list redraw with the new switch states.
            adapter.setSwitchStates(states);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the model and cancels both outstanding callbacks so that late results do not reach
     * the adapter.
     */
    @Override
    public void unInit() {
        super.unInit();
        if (model != null) {
            model.release();
            model = null;
        }
        if (queryCallback != null) {
            queryCallback.cancel();
            queryCallback = null;
        }
        if (setCallback != null) {
            setCallback.cancel();
            setCallback = null;
        }
    }
}
