/*
 * Lets the user name a recorded ringtone and register it on a device. The device id and the
 * recording url come from the arguments in onCreate. The title's right button checks the name and
 * calls the device model's uploadRing with the name, the aac type and the url. The callback closes
 * the activity with RESULT_OK after a short delay on success, or shows an error toast.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class RingtoneRenameFragment extends BaseDeviceFragment implements CommonTitle.TitleClickListener {

    private CommonTitle titleBar;
    private EditText nameEdit;

    /**
     * Passed to the MaxLengthInputFilter on the name field.
     */
    private final int maxNameLength = 20;
    private String deviceId;
    private IDeviceModel ringtoneModel;
    /**
     * Url of the uploaded recording, put in the arguments by the recording page.
     */
    private String url;

    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected View initTitle(View root) {
        titleBar = (CommonTitle) root.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_add_ringtone);
        titleBar.setOnTitleClickListener(this);

        return titleBar;
    }

    @Override
    public void onTitleClick(int areaID) {
        switch (areaID) {
            case CommonTitle.ID_LEFT:
                // Pops back to the recording page, which hid itself when it added this one.
                getFragmentManager().popBackStack();
                break;
            case CommonTitle.ID_RIGHT:
                // Hides the keyboard before the progress dialog appears.
                ClickUtils.hideSoftInput(getActivity());
                uploadRingtone();
                break;
        }
    }

    private void uploadRingtone() {
        if (!isNameValid()) {
            showToastRes(R.string.device_manager_device_ring_name_is_null);
        } else {
            UploadRingRequest request = new UploadRingRequest();
            request.setName(nameEdit.getText().toString());
            request.setType(UploadRingRequest.RingType.aac);
            request.setUrl(url);
            showProgress(R.layout.dialog_process_ringtone_progress);
            ringtoneModel.uploadRing(deviceId, request, uploadCallback);
        }
    }

    private boolean isNameValid() {
        // Only emptiness is checked here; length and characters are limited by the input filters.
        return !TextUtils.isEmpty(nameEdit.getText().toString());
    }

    @Override
    protected void initViews(View root) {
        nameEdit = (EditText) root.findViewById(R.id.ring_name_edt);
        nameEdit.setFilters(new InputFilter[]{new RegexInputFilter("[^a-zA-Z0-9\\-\\u4e00-\\u9fa5\\_\\@\\s]"), new MaxLengthInputFilter(maxNameLength)});
        nameEdit.requestFocus();
        // Places the cursor after any existing text.
        nameEdit.setSelection(nameEdit.getText().toString().length());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringtone_rename, container, false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments and the model are set up only when an activity is attached; a missing key
        // leaves its field null.
        if (getActivity() != null) {
            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey("device_id")) {
                    deviceId = args.getString("device_id");
                }
                if (args.containsKey("url")) {
                    url = args.getString("url");
                }
            }
            ringtoneModel = new DeviceModel();
        }
    }

    private MessageCallback uploadCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            // The result is dropped if the fragment has left its activity, since the toasts and
            // finish need it.
            if (isAdded() && getActivity() != null) {
                dismissProgressDialog();

                // A what of 1 marks success.
                if (msg.what == 1) {
                    getActivity().setResult(Activity.RESULT_OK);
                    // Finishes after 500 ms, checking the activity again because it may be gone by
                    // then.
                    nameEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }, 500);
                }else {
                    // Only a name in use shows its own message; every other failure shows the generic
                    // one.
                    if(msg.arg1 == ErrorCodeUtils.NAME_USED){
                        showToastText(getString(ErrorCodeUtils.getErrorTipRes(msg.arg1)));
                    }else {
                        showToastText(getString(R.string.device_manager_operate_failed));
                    }
                }
            }
        }
    };
}
