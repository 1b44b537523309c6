/*
 * Shows a device's SIM carrier settings (APN, verify mode, user name, password, dial number) as a
 * five-row editable list and saves edits back through DeviceModel. onCreate takes the device from
 * the arguments, initData builds the list with empty rows, and loadSimInfo then fetches the real
 * values. The values list holds the last loaded or saved state: onValuesChanged compares the
 * adapter's edits against it to turn the save button on or off. The back arrow and the system back
 * key use that button state to decide whether to confirm before leaving. A failed load swaps the
 * list for a failure view whose text retries on tap.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.EditTextListAdapter;
import com.mm.android.devicemodule.devicemanager.entity.SIMInfo;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class CarrierSettingsFragment extends com.mm.android.mobilecommon.base.mvp.BaseMvpFragment implements View.OnClickListener, EditTextListAdapter.ValuesListener, CommonTitle.TitleClickListener {

    private CommonTitle title;

    protected DeviceModel model;
    private DHDevice device;
    private ListView listView;
    private EditTextListAdapter adapter;
    /**
     * Baseline values in title order: 0 APN, 1 verify mode, 2 user name, 3 password, 4 dial
     * number; replaced after each load or save and compared against in onValuesChanged.
     */
    private List<String> values;
    private LinearLayout failureLayout;
    private TextView failureDescView;


    public CarrierSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contains_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("DHDEVICE_INFO")) {
                device = (DHDevice) args.getSerializable("DHDEVICE_INFO");
            }
        }

        // With no device there is nothing to load or save, so the hosting activity is closed.
        if (device == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void initViews(View rootView) {
        title = (CommonTitle) rootView.findViewById(R.id.title);
        title.initView(R.drawable.common_title_back,
                R.drawable.selector_common_title_save,
                R.string.device_manager_carrier_settings);
        title.setOnTitleClickListener(this);

        failureLayout = (LinearLayout) rootView.findViewById(R.id.common_failure_ll);
        failureDescView = (TextView) rootView.findViewById(R.id.common_failure_desc_tv);
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        // Save stays disabled until an edit differs from the loaded values.
        title.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        failureDescView.setOnClickListener(this);

        model = new DeviceModel();

        View foot = LayoutInflater.from(getActivity()).inflate(R.layout.common_listview_foot_view, null);
        TextView footDesc = (TextView) foot.findViewById(R.id.foot_tv);
        footDesc.setText(R.string.device_manager_carrier_settings_tip);
        listView.addFooterView(foot);
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.device_manager_apn));
        titles.add(getString(R.string.device_manager_verify_mode));
        titles.add(getString(R.string.mobile_common_user_name));
        titles.add(getString(R.string.mobile_common_password));
        titles.add(getString(R.string.device_manager_dial_number));
        values = new ArrayList<String>();
        // Five empty placeholders give one empty row per title before the load returns, and give
        // the baseline the same size as the adapter's list, which onValuesChanged requires.
        for (int i = 0; i < 5; i++) {
            values.add("");
        }
        adapter = new EditTextListAdapter(getContext(), titles, values);
        listView.setAdapter(adapter);
        adapter.setListener(this);

        // 加载
        loadSimInfo();
    }

    private void loadSimInfo() {
        showProgress(R.layout.mobile_common_progressdialog_layout);

        MessageCallback baseCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                dismissProgressDialog();
                // A what of 1 means success; a successful reply with a null SIMInfo only dismisses
                // the progress dialog and leaves the screen as it was.
                if (1 == msg.what) {
                    SIMInfo info = (SIMInfo) msg.obj;

                    if (info != null) {

                        listView.setVisibility(View.VISIBLE);
                        failureLayout.setVisibility(View.GONE);

                        // Refilled in the same order as the titles; save is disabled again because
                        // the fields now match the baseline.
                        values.clear();
                        values.add(info.getApn());
                        values.add(info.getAuthMode());
                        values.add(info.getUserName());
                        values.add(info.getUserPW());
                        values.add(info.getNumber());
                        adapter.setValues(values);
                        adapter.notifyDataSetChanged();
                        title.setTitleEnabled(false, CommonTitle.ID_RIGHT);
                    }

                } else {
                    // On failure the list is hidden and the failure layout shown; tapping its text
                    // calls loadSimInfo again through onClick.
                    showToastRes(R.string.device_manager_get_failed);
                    listView.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.VISIBLE);
                }

            }
        };

        model.getSimInfo(device.getDeviceId(), baseCallback);
    }

    /**
     * Confirmation shown when there are unsaved edits; the negative button has no listener, and
     * the positive one hides the keyboard and finishes the activity.
     */
    private void showExitDialog() {
        if (getActivity() == null) {
            return;
        }
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity());
        builder.setTitle(R.string.mobile_common_sure_to_quit);
        builder.setMessage(R.string.mobile_common_quit_tip);
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setPositiveButton(R.string.device_manager_exit, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int id, boolean isCheck) {
                hideSoftKeyboard();
                getActivity().finish();
            }
        });

        CommonDialog dialog = builder.create();
        dialog.show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    private void saveSimInfo() {
        SIMInfo info = new SIMInfo();
        // If the adapter does not hold exactly five values, the SIMInfo keeps its defaults but is
        // still sent.
        final List<String> items = adapter.getValues();
        if (items != null && items.size() == 5) {
            info.setApn(items.get(0));
            info.setAuthMode(items.get(1));
            info.setUserName(items.get(2));
            info.setUserPW(items.get(3));
            info.setNumber(items.get(4));
        }

        showProgress(R.layout.mobile_common_progressdialog_layout);

        MessageCallback baseCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                dismissProgressDialog();
                if (1 == msg.what) {
                    showToastRes(R.string.device_manager_save_success);
                    // After a successful save the baseline becomes the saved items, so later edits
                    // are compared with what was just stored; save is disabled until the next
                    // change.
                    values.clear();
                    values.addAll(items);
                    title.setTitleEnabled(false, CommonTitle.ID_RIGHT);
                    hideSoftKeyboard();
                } else {
                    showToastRes(R.string.device_manager_save_failed);
                }

            }
        };
        model.setSimInfo(device.getDeviceId(), info, baseCallback);
    }

    @Override
    public void onValuesChanged(List<String> newValues) {
        // Walks the values in order and stops at the first index that differs, so the result is
        // true exactly when any field differs. Example: baseline ["a","b","","",""] and edits
        // ["a","c","","",""] stop at index 1 with true. If the sizes differ, the button is left as
        // it is.
        boolean dataChanged = false;
        if (newValues.size() == values.size()) {
            for (int i = 0; i < newValues.size(); i++) {
                if (!newValues.get(i).equals(values.get(i))) {
                    dataChanged = true;
                } else {
                    dataChanged = false;
                }
                if (dataChanged)
                    break;
            }
            title.setTitleEnabled(dataChanged, CommonTitle.ID_RIGHT);
            LogUtils.debug("32752", title.isTitleEnabled(CommonTitle.ID_RIGHT) ? "right enable true" : "right enable false");
        }
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                // An enabled save button means unsaved edits, so leaving asks for confirmation;
                // otherwise the activity closes at once.
                if (title.isTitleEnabled(CommonTitle.ID_RIGHT)) {
                    showExitDialog();
                } else {
                    if (getActivity() != null) {
                        hideSoftKeyboard();
                        getActivity().finish();
                    }
                }
                break;
            case CommonTitle.ID_RIGHT:
                saveSimInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key; it takes the same path as the title's back arrow.
        onTitleClick(CommonTitle.ID_LEFT);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the failure text reacts, and it retries the load.
        if (view.getId() == R.id.common_failure_desc_tv) {
            loadSimInfo();
        }
    }
}
