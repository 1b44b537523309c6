/*
 * Names a freshly uploaded recording and registers it with the device as a ringtone or voice
 * reply. onCreate takes device_id, url and TYPE from the arguments the recording fragment passes;
 * TYPE picks the reply or ringtone wording for label, title and progress dialog. Saving checks
 * that the name is not empty, builds an UploadRingRequest of type aac pointing at the url, shows
 * progress and calls the model; uploadCallback then dismisses the progress and either closes the
 * activity with RESULT_OK or shows an error.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.model.ContactModel;
import com.mm.android.devicemodule.devicemanager.model.DeviceAlarmModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;
import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class CustomRingRenameFragment extends BaseManagerFragment implements CommonTitle.TitleClickListener {
    private DeviceAlarmModel ringModel;

    private String deviceId;
    private String ringUrl;

    private final int maxNameLength = 20;
    private CommonTitle title;
    private TextView nameLabel;
    private EditText nameEdit;
    private DHDevice.RelateType relateType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning early here also leaves ringModel null, since the model is only created further
        // down.
        if (getActivity() == null) return;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("device_id")) {
                deviceId = bundle.getString("device_id");
            }
            if (bundle.containsKey("url")) {
                ringUrl = bundle.getString("url");
            }
            if (bundle.containsKey("TYPE")) {
                relateType = (DHDevice.RelateType)bundle.getSerializable("TYPE");
            }
        }
        // A ContactModel serves as the DeviceAlarmModel that sends the upload.
        ringModel = new ContactModel();
    }

    @Override
    protected void initViews(View contentView) {
        nameLabel = contentView.findViewById(R.id.ring_name);
        // Only the reply type gets reply wording; any other or missing TYPE shows the ringtone
        // label.
        nameLabel.setText(relateType== DHDevice.RelateType.reply?R.string.device_manager_reply_name:R.string.device_manager_ring_name);
        nameEdit = contentView.findViewById(R.id.ring_name_edt);
        // Shows the name hint unless it is disabled; the cursor then moves to the end of the text.
        if(!DeviceHelper.isNameHintDisabled()){
            nameEdit.setHint(relateType== DHDevice.RelateType.reply?R.string.device_manager_device_ring_name_is_null:R.string.device_manager_device_ring_name_is_null);
        }
        // The first filter drops any character that is not an ASCII letter, digit, hyphen, CJK
        // ideograph, underscore, @ or whitespace; the second caps the name at 20 characters.
        nameEdit.setFilters(new InputFilter[]{new EmojiInputFilter("[^a-zA-Z0-9\\-\\u4e00-\\u9fa5\\_\\@\\s]"), new MaxLengthInputFilter(maxNameLength)});
        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().toString().length());
    }

    @Override
    protected View createAnchorView(View contentView) {
        title = (CommonTitle) contentView.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, showExitConfirmDialog());
        title.setOnTitleClickListener(this);
        return title;
    }

    /**
     * Returns the title's string resource, the reply title for reply type and the add-ringtone
     * title otherwise.
     */
    public int showExitConfirmDialog(){
        return relateType== DHDevice.RelateType.reply?R.string.device_manager_voice_reply:R.string.device_manager_add_ringtone;
    }

    @Override
    protected void initData() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_sound_rename, container, false);
    }


    @Override
    public void onTitleClick(int type) {
        switch (type) {
            case CommonTitle.ID_LEFT:
                // Popping the back stack shows the hidden recording fragment again.
                getFragmentManager().popBackStack();
                break;
            case CommonTitle.ID_RIGHT:
                // The keyboard is hidden before the check so the toast or progress dialog is not
                // covered.
                ClickUtils.hideSoftInput(getActivity());
                uploadRing();
                break;
        }

    }
    private void uploadRing(){
        // Only emptiness is checked, so a name made only of spaces still passes.
        if (!isNameValid()){
            showToastRes(R.string.device_manager_device_ring_name_is_null);
            return;
        }
        UploadRingRequest request = new UploadRingRequest();
        request.setName(nameEdit.getText().toString());
        // The request always declares the aac type, whatever the recorder produced.
        request.setType(UploadRingRequest.RingType.aac);
        request.setUrl(ringUrl);
        request.setRelateType(relateType);
        showProgress(relateType== DHDevice.RelateType.reply?R.layout.dialog_process_reply_progress:R.layout.dialog_process_ringtone_progress);
        ringModel.uploadRingtone(deviceId,request, uploadCallback);
    }

    private MessageCallback uploadCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            // A reply arriving after this fragment has been detached is ignored, which avoids
            // touching a null activity.
            if (!isAdded() || getActivity() == null) return;
            dismissProgress();
            // what == 1 is success: result OK, then the activity closes after 500 ms. A name in use
            // shows its own error tip; other failures show a generic retry message.
            if (msg.what == 1) {
                // The activity is captured now so the delayed runnable closes the same one even if
                // the fragment detaches meanwhile.
                final Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK);
                nameEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 500);
            } else if (msg.arg1 == ErrorCodeUtils.NAME_USED){
                showToastText(getString(ErrorCodeUtils.getErrorTipRes(msg.arg1)));
            } else {
                showToastText(getString(R.string.device_common_operate_fail_try_again));
            }
        }
    };

    private boolean isNameValid(){
        // True for any non-empty text; the input filters have already bounded its length and
        // characters.
        return !TextUtils.isEmpty(nameEdit.getText().toString());
    }

    @Override
    protected boolean isCreatingDevice() {
        return true;
    }
}
