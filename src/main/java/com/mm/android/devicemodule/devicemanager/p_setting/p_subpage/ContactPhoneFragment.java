/*
 * Lets the user view and edit up to eight contact phone numbers of a device and save them back.
 * The device comes from the DHDEVICE_INFO argument, and without it the host activity is finished.
 * initData puts eight empty slots into an EditTextListAdapter, then loadContactPhones fetches the
 * stored numbers through DeviceConfigModel and refills phones with them. phones is the baseline
 * that onValuesChanged compares edits against, enabling save only when something differs.
 * saveContactPhones sends the edited list and, on success, makes it the new baseline. Leaving
 * while save is enabled asks for confirmation first.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.EditTextListAdapter;
import com.mm.android.devicemodule.devicemanager.model.DeviceConfigModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ContactPhoneFragment extends BaseMvpFragment implements View.OnClickListener, EditTextListAdapter.ValuesListener, CommonTitle.TitleClickListener {
    protected DeviceConfigModel deviceModel;
    private DHDevice device;
    private LinearLayout failureLayout;
    private TextView failureDesc;
    private ListView listView;
    /**
     * Last loaded or saved numbers, used as the reference for deciding whether there are unsaved
     * edits.
     */
    private List<String> phones;
    private EditTextListAdapter adapter;
    private CommonTitle title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null && arguments.containsKey("DHDEVICE_INFO")) {
            this.device = (DHDevice)arguments.getSerializable("DHDEVICE_INFO");
        }

        // Finishes the host activity when no device was passed, since every request below needs
        // its device id.
        if (this.device == null && this.getActivity() != null) {
            this.getActivity().finish();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contains_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        this.title = view.findViewById(R.id.title);
        this.title.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_contact_phones);
        this.title.setOnTitleClickListener(this);
        this.failureLayout = view.findViewById(R.id.common_failure_ll);
        this.failureDesc = view.findViewById(R.id.common_failure_desc_tv);
        this.listView = view.findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        // Save stays disabled until an edit differs from the loaded numbers.
        this.title.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        // The failure text doubles as a retry button, handled in onClick.
        this.failureDesc.setOnClickListener(this);
        this.deviceModel = new DeviceConfigModel();
        View footView = LayoutInflater.from(this.getActivity()).inflate(R.layout.common_listview_foot_view, null);
        ((TextView)footView.findViewById(R.id.foot_tv)).setText(R.string.device_manager_contact_phones_max_tip);
        this.listView.addFooterView(footView);
        this.phones = new ArrayList<>();
        ArrayList names = new ArrayList();

        // Eight contact slots, labelled from 1
        for(int index = 0; index < 8; ++index) {
            names.add(this.getString(R.string.device_manager_contact) + (index + 1));
            // Each slot starts empty, so the list shows eight blank fields until the load returns.
            this.phones.add("");
        }

        this.adapter = new EditTextListAdapter(this.getContext(), names, this.phones);
        this.listView.setAdapter(this.adapter);
        this.adapter.setListener(this);
        this.loadContactPhones();
    }

    private void loadContactPhones() {
        // The progress dialog opened here is dismissed by the handler on both outcomes.
        this.showProgress(R.layout.mobile_common_progressdialog_layout);
        MessageCallback handler = new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                ContactPhoneFragment.this.dismissProgressDialog();
                if (1 == message.what) {
                    ContactPhoneFragment.this.listView.setVisibility(View.VISIBLE);
                    ContactPhoneFragment.this.failureLayout.setVisibility(View.GONE);
                    // phones is refilled in place, so the adapter and onValuesChanged keep working
                    // on the same list object, now holding the returned values.
                    ArrayList result = (ArrayList)message.obj;
                    ContactPhoneFragment.this.phones.clear();
                    ContactPhoneFragment.this.phones.addAll(result);
                    ContactPhoneFragment.this.adapter.setValues(ContactPhoneFragment.this.phones);
                    ContactPhoneFragment.this.adapter.notifyDataSetChanged();
                    // Freshly loaded data has no unsaved edits, so save is disabled again.
                    ContactPhoneFragment.this.title.setTitleEnabled(false, CommonTitle.ID_RIGHT);
                } else {
                    ContactPhoneFragment.this.showToastRes(R.string.mobile_common_get_info_failed);
                    // On failure the list is hidden in favour of the failure layout, whose text
                    // retries the load.
                    ContactPhoneFragment.this.listView.setVisibility(View.GONE);
                    ContactPhoneFragment.this.failureLayout.setVisibility(View.VISIBLE);
                }

            }
        };
        this.deviceModel.getContactPhones(this.device.getDeviceId(), handler);
    }

    @Override
    public void onTitleClick(int id) {
        // The right button saves. The left button and the back key share this leave logic, which
        // confirms only while save is enabled.
        if (id != CommonTitle.ID_LEFT) {
            if (id == CommonTitle.ID_RIGHT) {
                this.saveContactPhones();
            }
        } else if (title.isTitleEnabled(CommonTitle.ID_RIGHT)) {
            // Unsaved changes: ask before leaving
            this.showExitDialog();
        } else if (this.getActivity() != null) {
            this.hideSoftKeyboard();
            this.getActivity().finish();
        }

    }

    private void showExitDialog() {
        // The dialog needs the activity's fragment manager, so nothing is shown once detached.
        if (this.getActivity() == null) {
            return;
        }
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.mobile_common_sure_to_quit);
        builder.setMessage(R.string.mobile_common_quit_tip);
        builder.setLeftButton(R.string.common_cancel, (LCAlertDialog.ButtonClickListener)null);
        builder.setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean checked) {
                ContactPhoneFragment.this.hideSoftKeyboard();
                ContactPhoneFragment.this.getActivity().finish();
            }
        });
        builder.build().show(this.getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    private void saveContactPhones() {
        // The edited values are captured before the request so the success handler can make
        // exactly these the new baseline.
        final List newPhones = this.adapter.getValues();
        this.showProgress(R.layout.mobile_common_progressdialog_layout);
        MessageCallback handler = new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                ContactPhoneFragment.this.dismissProgressDialog();
                if (1 == message.what) {
                    ContactPhoneFragment.this.showToastRes(R.string.device_manager_save_success);
                    // Copying the sent values into phones makes later comparisons start from what
                    // was saved. A failed save leaves phones and the enabled save button
                    // unchanged, so the user can retry.
                    ContactPhoneFragment.this.phones.clear();
                    ContactPhoneFragment.this.phones.addAll(newPhones);
                    ContactPhoneFragment.this.title.setTitleEnabled(false, CommonTitle.ID_RIGHT);
                    ContactPhoneFragment.this.hideSoftKeyboard();
                } else {
                    ContactPhoneFragment.this.showToastRes(R.string.device_manager_save_failed);
                }

            }
        };
        this.deviceModel.setContactPhones(this.device.getDeviceId(), newPhones, handler);
    }

    @Override
    public void onValuesChanged(List<String> list) {
        // Lists of different sizes are skipped and leave the button as it was. The loop stops at
        // the first differing entry: stored 123 against edited 124 at index 1 sets changed to true
        // there. If no entry differs, changed ends false.
        if (list.size() == this.phones.size()) {
            boolean changed = false;

            for(int index = 0; index < list.size(); ++index) {
                changed = !list.get(index).equals(this.phones.get(index));
                if (changed) {
                    break;
                }
            }

            // The save button is only enabled while something differs from the stored phones
            this.title.setTitleEnabled(changed, CommonTitle.ID_RIGHT);
            LogUtils.debug("32752", title.isTitleEnabled(CommonTitle.ID_RIGHT) ? "right enable true" : "right enable false");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is routed through the left-title logic and always reported as handled, so the exit
        // dialog can intercept it.
        this.onTitleClick(CommonTitle.ID_LEFT);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the failure text reacts here, by retrying the load.
        if (view.getId() == R.id.common_failure_desc_tv) {
            this.loadContactPhones();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
