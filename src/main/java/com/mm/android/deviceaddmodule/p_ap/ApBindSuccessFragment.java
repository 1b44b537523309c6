/*
 * Final step after an AP device is bound. It shows the device image and lets the user name the
 * device, either by typing into a filtered input (emoji pattern and a 20-character cap) or by
 * tapping one of up to six recommended names. The next button is enabled only while the trimmed
 * name is non-empty. A presenter built in initData receives the AddApResult from the arguments and
 * drives this fragment through the BindSuccessView methods. completeBind finishes the activity,
 * opens the main page for non-detail flows, and posts the pairing and bind-success events.
 */
package com.mm.android.deviceaddmodule.p_ap;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.contract.bindsuccess.BindSuccessPresenter;
import com.mm.android.deviceaddmodule.contract.bindsuccess.BindSuccessView;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceImageOptions;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.ApBindSuccessPresenter;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ApBindSuccessFragment extends BaseDevAddFragment implements View.OnClickListener, BindSuccessView {

    /**
     * Bundle key under which newInstance stores the AddApResult and initData reads it back.
     */
    private static String KEY_AP_RESULT = "ap_result_param";
    BindSuccessPresenter presenter;
    ClearEditText nameInput;
    ImageView devImage;
    TextView nextButton;
    TextView renameOption1;
    TextView renameOption2;
    TextView renameOption3;
    TextView renameOption4;
    TextView renameOption5;
    TextView renameOption6;
    /**
     * The length cap handed to MaxLengthInputFilter for the name field.
     */
    private final int maxNameLength = 20;

    public static ApBindSuccessFragment newInstance(AddApResult result) {
        ApBindSuccessFragment fragment = new ApBindSuccessFragment();
        Bundle bundle = new Bundle();
        // The result is stored as a Serializable, so AddApResult must stay serializable for this
        // round trip.
        bundle.putSerializable(KEY_AP_RESULT, result);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ap_bind_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base has called initViews and initData, then sets the title bar to blank
        // mode.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.BLANK);
    }

    @Override
    protected void initViews(View view) {
        nameInput = (ClearEditText) view.findViewById(R.id.ap_name_input);
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        // Two filters are applied: the emoji pattern filter and then the 20-character length cap.
        nameInput.setFilters(new InputFilter[]{new EmojiInputFilter("[\\x{1F300}-\\x{1F5FF}\\x{1F600}-\\x{1F64F}\\x{1F900}-\\x{1F9FF}\\x{1F680}-\\x{1F6FF}\\x{2600}-\\x{26FF}\\x{2700}-\\x{27BF}]"),
                new MaxLengthInputFilter(maxNameLength)});
        // The watcher keeps the next button's enabled state in step with the text.
        nameInput.addTextChangedListener(nameWatcher);
        devImage = view.findViewById(R.id.dev_img);
        renameOption1 = view.findViewById(R.id.bind_success_rename_1);
        renameOption1.setOnClickListener(this);
        renameOption2 = view.findViewById(R.id.bind_success_rename_2);
        renameOption2.setOnClickListener(this);
        renameOption3 = view.findViewById(R.id.bind_success_rename_3);
        renameOption3.setOnClickListener(this);
        renameOption4 = view.findViewById(R.id.bind_success_rename_4);
        renameOption4.setOnClickListener(this);
        renameOption5 = view.findViewById(R.id.bind_success_rename_5);
        renameOption5.setOnClickListener(this);
        renameOption6 = view.findViewById(R.id.bind_success_rename_6);
        renameOption6.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The presenter is created after initViews, so any view method it calls finds the widgets
        // already assigned.
        presenter = new ApBindSuccessPresenter(this);
        // When there are no arguments, the presenter is never given a result.
        if (getArguments() != null) {
            AddApResult result = (AddApResult) getArguments().getSerializable(KEY_AP_RESULT);
            presenter.setApResult(result);
        }
    }

    /**
     * A field initializer, so the watcher exists before initViews attaches it.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //当输入数字为0时，没有错误提示的文本输入不能执行后续步骤
            if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                // Input of only spaces, such as "   ", trims to empty and leaves the button
                // disabled.
                nextButton.setEnabled(true);
            }
            else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public String getDeviceName() {
        // Trimmed, matching the check that enables the next button.
        return nameInput.getText().toString().trim();
    }

    @Override
    public void setDeviceName(String text) {
        nameInput.setText(text);
    }

    @Override
    public void showDeviceImage(String url) {
        // For a null or empty URL the image view keeps whatever it already shows.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, devImage, DeviceImageOptions.getDisplayOptions());
        }
    }

    @Override
    public void completeBind() {
        // The shared add info is read before the activity is finished. The gateway serial is sent
        // as "device_id" and the device serial as "ap_id".
        DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        boolean isIpDev = deviceAddInfo.isDeviceDetail();
        String sn = deviceAddInfo.getGatewayInfo().getSn();
        String deviceSn = deviceAddInfo.getDeviceSn();

        if (getActivity() != null) {
            getActivity().finish();
        }

        String event = ApPairEvent.AP_BIND_SUCCESS_IN_DETAIL;
        // In the detail flow the event is AP_BIND_SUCCESS_IN_DETAIL and the main page is not
        // opened. Otherwise the event is AP_BIND_SUCCESS and the main page is started.
        if(!isIpDev) {
            event = ApPairEvent.AP_BIND_SUCCESS;
            UnifiedApi.getAppProvider().startMainPage(getContext());
        }

        Bundle bundle = new Bundle();
        bundle.putString("device_id", sn);
        bundle.putString("ap_id", deviceSn);
        ApPairEvent apPairEvent = new ApPairEvent(event);
        apPairEvent.setBundle(bundle);
        // Two events are posted: the ApPairEvent carrying the ids, then a DeviceAddEvent
        // BIND_SUCCESS.
        EventBus.getDefault().post(apPairEvent);
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.BIND_SUCCESS));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            // Confirmation of the name is left to the presenter, which reads it back through
            // getDeviceName.
            presenter.confirmDeviceName();

        }
        else if (id == R.id.bind_success_rename_1) {
            // Copying a suggestion into the input fires the watcher, so the next button becomes
            // enabled.
            nameInput.setText(renameOption1.getText());

        }
        else if (id == R.id.bind_success_rename_2) {
            nameInput.setText(renameOption2.getText());

        }
        else if (id == R.id.bind_success_rename_3) {
            nameInput.setText(renameOption3.getText());

        }
        else if (id == R.id.bind_success_rename_4) {
            nameInput.setText(renameOption4.getText());

        }
        else if (id == R.id.bind_success_rename_5) {
            nameInput.setText(renameOption5.getText());

        }
        else if (id == R.id.bind_success_rename_6) {
            nameInput.setText(renameOption6.getText());

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showRecommendedNames(List<String> mineArray) {
        // Each index fills and shows one option. A list of 3 shows options 1 to 3, indices past 5
        // are ignored, and unused options keep their layout visibility.
        for (int i = 0; i < mineArray.size(); i++) {
            if (i == 0) {
                renameOption1.setVisibility(View.VISIBLE);
                renameOption1.setText(mineArray.get(i));
            }
            else if (i == 1) {
                renameOption2.setVisibility(View.VISIBLE);
                renameOption2.setText(mineArray.get(i));
            }
            else if (i == 2) {
                renameOption3.setVisibility(View.VISIBLE);
                renameOption3.setText(mineArray.get(i));
            }
            else if (i == 3) {
                renameOption4.setVisibility(View.VISIBLE);
                renameOption4.setText(mineArray.get(i));
            }
            else if (i == 4) {
                renameOption5.setVisibility(View.VISIBLE);
                renameOption5.setText(mineArray.get(i));
            }
            else if (i == 5) {
                renameOption6.setVisibility(View.VISIBLE);
                renameOption6.setText(mineArray.get(i));
            }
        }
    }
}
