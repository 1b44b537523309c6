/*
 * Shows a list that the cloud keeps for an accessory lock, and leaves the choice of list and how
 * to draw it to subclasses. onViewCreated takes the DHAp from the host activity's intent, sets up
 * the title and passes the device and accessory ids to the subclass's load along with one
 * callback. On success the callback calls show first and only then sets the empty text from the
 * list's size, so a subclass may empty the list inside show to get the empty text. Subclasses
 * share the model field, and release drops replies still to come once the view is destroyed.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.List;

/**
 * A list of what an accessory lock (DHAP_INFO of the host's intent) keeps, read from the cloud:
 * subclasses say which (load) and show it; an empty list shows the empty text.
 */
abstract class ApLockListFragment<E> extends BaseFragment {
    protected final IDeviceModel model = new DeviceModel();
    protected DHAp ap;

    protected abstract int titleRes();

    protected abstract int layoutRes();

    protected abstract void load(String deviceId, String apId, MessageCallback callback);

    protected abstract void show(View root, List<E> items);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutRes(), container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must carry DHAP_INFO, because load is called with its device and accessory ids.
        ap = (DHAp) getActivity().getIntent().getSerializableExtra("DHAP_INFO");
        CommonTitle title = (CommonTitle) view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, titleRes());
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) {
                    getActivity().finish();
                }
            }
        });
        load(ap.getDeviceId(), ap.getApId(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // A reply that comes after the fragment has left its activity is ignored, since
                // getActivity and the views may no longer be usable then.
                if (!isAdded()) {
                    return;
                }
                if (msg.what == 1) {
                    // The element type is whatever the subclass's model call delivers, and the
                    // base does not check it.
                    List<E> items = (List<E>) msg.obj;
                    show(view, items);
                    // An empty list shows the no-data layout and a non-empty one hides it.
                    view.findViewById(R.id.no_data_rl).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    ((TextView) view.findViewById(R.id.no_data_tv)).setText(R.string.device_manager_no_data);
                } else {
                    showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        model.release();
        super.onDestroyView();
    }
}
