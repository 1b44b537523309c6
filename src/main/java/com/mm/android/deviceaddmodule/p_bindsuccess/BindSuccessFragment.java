/*
 * Shows the screen reached after a device is bound, where the user names the device and can set
 * time zone, summer time, motion detect and arm settings before continuing. The fragment forwards
 * clicks to a BindSuccessPresenter created in initData. The presenter calls back through
 * BindSuccessContract setters to fill the image, time-zone text, rename suggestions and section
 * visibility, and through getters to read the name, summer-time and motion-detect choices. The
 * channelIndex field is shared state: the presenter sets it, and it goes back to the presenter on
 * next and on summer-time selection. goToNextStep reports the add result, then either opens the
 * free cloud storage page or posts ADD_FINISHED and returns to the main page.
 */
package com.mm.android.deviceaddmodule.p_bindsuccess;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.BindSuccessContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.BindSuccessPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceImageOptions;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BindSuccessFragment extends BaseDevAddFragment implements View.OnClickListener, BindSuccessContract.View {

    /**
     * Created in initData and null before then; isBackPressBlocked checks for null, while onClick
     * and onActivityResult assume it already exists.
     */
    BindSuccessContract.Presenter presenter;

    ImageView devImage;
    TextView nextButton;//下一步
    TextView timezoneUtcText;//时区utc
    TextView dateTimeFromText;//起始时间
    TextView dateTimeToText;//结束时间

    TextView motionDetectTip;//移动侦测提示语
    TextView modifyPwdText;//修改设备密码提示
    LinearLayout timeZoneLayout;//时区选择layout
    LinearLayout summerTimeSelectLayout;//开启夏令时layout
    LinearLayout bottomContainer;//底部容器布局
    RelativeLayout rootLayout;//root
    ConstraintLayout moreSettingsLayout;//更多设置
    ClearEditText deviceNameInput;//设备名称输入框
    ImageView summerTimeSwitch;//夏令时开关
    ScrollView scrollView;
    TextView renameOption1;//重命名选项
    TextView renameOption2;
    TextView renameOption3;
    TextView renameOption4;
    TextView renameOption5;
    TextView renameOption6;
    RelativeLayout armSettingLayout;//布防设置layout

    //设备最大名字长度
    private final int maxDeviceNameLength = 20;
    //通道位置
    int channelIndex = 2;

    public BindSuccessFragment() {

    }

    /**
     * Nothing is put in the argument Bundle, and this class never reads its arguments; all data
     * reaches the screen through the presenter.
     */
    public static BindSuccessFragment newInstance() {
        BindSuccessFragment fragment = new BindSuccessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches the shared add-device title bar to SHARE mode each time this view is created.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.SHARE);
    }

    @Override
    protected void initViews(View rootView) {

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.bind_success_rl);
        devImage = (ImageView) rootView.findViewById(R.id.dev_img);
        nextButton = (TextView) rootView.findViewById(R.id.tv_next);
        scrollView = (ScrollView) rootView.findViewById(R.id.bind_success_sv);
        timeZoneLayout = (LinearLayout) rootView.findViewById(R.id.add_device_time_zone);
        deviceNameInput = (ClearEditText) rootView.findViewById(R.id.device_name_input);
        moreSettingsLayout = rootView.findViewById(R.id.more_settings_ll);
        summerTimeSwitch = rootView.findViewById(R.id.add_device_summer_time_switch);
        summerTimeSelectLayout = (LinearLayout) rootView.findViewById(R.id.add_device_summer_time_select);
        timezoneUtcText = (TextView) rootView.findViewById(R.id.add_device_timezone_utc);
        dateTimeFromText = (TextView) rootView.findViewById(R.id.add_device_date_time_from);
        dateTimeToText = (TextView) rootView.findViewById(R.id.add_device_date_time_to);
        bottomContainer = (LinearLayout) rootView.findViewById(R.id.bottom_container);
        motionDetectTip = (TextView) rootView.findViewById(R.id.tv_motion_detect_tip);
        modifyPwdText = (TextView) rootView.findViewById(R.id.tv_modify_device_pwd);
        // Builds the password hint with its tappable second half; appending an empty string leaves
        // the first text unchanged.
        setRecommendationText(getString(R.string.add_device_recommended_to_change_device_password) + "", getString(R.string.add_device_tap_to_view_detail));

        // The motion-detect tip and the summer-time switch start selected, and the summer-time
        // detail row starts visible to match the switch; onClick later toggles the switch and the
        // row together.
        motionDetectTip.setSelected(true);
        summerTimeSwitch.setSelected(true);
        summerTimeSelectLayout.setVisibility(View.VISIBLE);

        nextButton.setOnClickListener(this);
        timeZoneLayout.setOnClickListener(this);
        summerTimeSelectLayout.setOnClickListener(this);
        summerTimeSwitch.setOnClickListener(this);
        motionDetectTip.setOnClickListener(this);
        moreSettingsLayout.setOnClickListener(this);

        // The name input rejects characters in the listed code-point ranges and limits its length
        // to maxDeviceNameLength, which is 20.
        deviceNameInput.setFilters(new InputFilter[]{
                new EmojiInputFilter("[\\x{1F300}-\\x{1F5FF}\\x{1F600}-\\x{1F64F}\\x{1F900}-\\x{1F9FF}\\x{1F680}-\\x{1F6FF}\\x{2600}-\\x{26FF}\\x{2700}-\\x{27BF}]"),
                new MaxLengthInputFilter(maxDeviceNameLength)
        });
        // nameWatcher is a field set when the fragment is constructed, so it already exists here;
        // it keeps the next button enabled only while the trimmed name is non-empty.
        deviceNameInput.addTextChangedListener(nameWatcher);
        renameOption1 = (TextView) rootView.findViewById(R.id.bind_success_rename_1);
        renameOption1.setOnClickListener(this);
        renameOption2 = (TextView) rootView.findViewById(R.id.bind_success_rename_2);
        renameOption2.setOnClickListener(this);
        renameOption3 = (TextView) rootView.findViewById(R.id.bind_success_rename_3);
        renameOption3.setOnClickListener(this);
        renameOption4 = (TextView) rootView.findViewById(R.id.bind_success_rename_4);
        renameOption4.setOnClickListener(this);
        renameOption5 = (TextView) rootView.findViewById(R.id.bind_success_rename_5);
        renameOption5.setOnClickListener(this);
        renameOption6 = (TextView) rootView.findViewById(R.id.bind_success_rename_6);
        renameOption6.setOnClickListener(this);
        armSettingLayout = (RelativeLayout) rootView.findViewById(R.id.add_device_arm_setting);
        armSettingLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The presenter is bound to this fragment as its view, and every contract call below goes
        // through this one instance.
        presenter = new BindSuccessPresenter(this);
    }

    @Override
    public boolean isBackPressBlocked() {

        // Back is consumed while the presenter reports not completed: complete(true) is called and
        // true is returned so the page stays. Once isCompleted is true, or if no presenter exists
        // yet, the base class decides.
        if (presenter != null) {
            boolean hasBackKey = presenter.isCompleted();
            if (hasBackKey) {
                return super.isBackPressBlocked();
            }

            presenter.complete(true);
            return true;
        }
        return super.isBackPressBlocked();
    }

    @Override
    public boolean isSummerTimeEnabled() {
        // Summer-time state lives only in the switch's selected flag; it starts true and onClick
        // toggles it.
        return summerTimeSwitch.isSelected();
    }

    @Override
    public void setArmSettingVisibility(int visibility) {
        armSettingLayout.setVisibility(visibility);
    }

    @Override
    public boolean isMotionDetectTipChecked() {
        // A hidden tip counts as unchecked even though initViews leaves it selected, so
        // setMotionDetectTipVisible(false) turns this result off.
        return motionDetectTip.getVisibility() == View.VISIBLE && motionDetectTip.isSelected();
    }

    @Override
    public void showDevImage(String imageUri) {
        // Loads the image through the shared ImageLoader singleton with the module's display
        // options.
        ImageLoader.getInstance().displayImage(imageUri, devImage, DeviceImageOptions.getDisplayOptions());
    }

    @Override
    public void setTimezoneUtc(String timeZoneUtc) {
        timezoneUtcText.setText(timeZoneUtc);
    }

    @Override
    public void setDateTimeFrom(String dateTimeFrom) {
        dateTimeFromText.setText(dateTimeFrom);
    }

    @Override
    public void setDateTimeTo(String dateTimeTo) {
        dateTimeToText.setText(dateTimeTo);
    }

    @Override
    public void setChannelIndex(int channelIndex) {
        // Replaces the default of 2; next and summer-time selection receive whatever value is
        // stored here.
        this.channelIndex = channelIndex;
    }

    @Override
    public String getDeviceName() {
        // The name is trimmed, so a name of only spaces comes back empty, the same case
        // nameWatcher treats as no name.
        return deviceNameInput.getText().toString().trim();
    }

    @Override
    public void setDeviceName(String deviceName) {
        // A null or empty name is ignored, and the field keeps whatever it already shows.
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        deviceNameInput.setText(deviceName);
        // Moves the cursor to the end of the new text. Setting the text also fires nameWatcher,
        // which enables the next button for a non-empty name.
        if (!TextUtils.isEmpty(deviceNameInput.getText().toString())) {
            deviceNameInput.setSelection(deviceNameInput.getText().toString().length());
        }
    }

    @Override
    public void showRenameOptions(List<String> option) {
        // Fills slots in order, so a list of three shows options 1 to 3. Entries past the sixth
        // are ignored, and this only shows slots; slots left visible by an earlier call are never
        // hidden.
        for (int i = 0; i < option.size(); i++) {
            if (i == 0) {
                renameOption1.setVisibility(View.VISIBLE);
                renameOption1.setText(option.get(i));
            } else if (i == 1) {
                renameOption2.setVisibility(View.VISIBLE);
                renameOption2.setText(option.get(i));
            } else if (i == 2) {
                renameOption3.setVisibility(View.VISIBLE);
                renameOption3.setText(option.get(i));
            } else if (i == 3) {
                renameOption4.setVisibility(View.VISIBLE);
                renameOption4.setText(option.get(i));
            } else if (i == 4) {
                renameOption5.setVisibility(View.VISIBLE);
                renameOption5.setText(option.get(i));
            } else if (i == 5) {
                renameOption6.setVisibility(View.VISIBLE);
                renameOption6.setText(option.get(i));
            }
        }

    }

    @Override
    public void goToNextStep(boolean fromPreview) {

        DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        // Elapsed milliseconds since the add flow started, sent as a string along with the device
        // serial and model in a success report.
        long time = System.currentTimeMillis() - DeviceAddHelper.addStartTime;
        DeviceAddHelper.reportAddResult(true, "", "deviceBind", "", "deviceBind", String.valueOf(time), DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(), DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceModel(), 8);
        // The free cloud storage page opens only when the device has record-save days, the call is
        // not from preview and the OEM config enables cloud storage. For example, fromPreview true
        // always ends the flow instead.
        if (!TextUtils.isEmpty(info.getRecordSaveDays()) && !fromPreview && OemConfig.getInstance().isCloudStorageEnabled()) {
            //跳转到免费云存储页
            DeviceAddNavigator.goToFreeCloudStorage(BindSuccessFragment.this);
        } else {//预览或者不支持设备录像
            // Ending the flow posts ADD_FINISHED to EventBus subscribers and then opens the app's
            // main page.
            EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.ADD_FINISHED));
            UnifiedApi.getAppProvider().startMainPage(getContext());
        }
    }

    @Override
    public void setBottomContainerVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden section takes up no layout space.
        bottomContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMotionDetectTipVisible(boolean visible) {
        motionDetectTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setModifyPwdVisible(boolean visible) {
        modifyPwdText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMoreSettingsVisible(boolean visible) {
        moreSettingsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, results are passed on to the presenter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    public void setRecommendationText(String recommendationTextFirst, String recommendationTextSecond) {

        // This local SpannableString shadows the modifyPwdText field, so the field is reached
        // through this. below. The text is the first part, a space, then the second part: a first
        // part of 10 characters and a second of 7 give a clickable span from 11 to 18.
        SpannableString modifyPwdText = new SpannableString(recommendationTextFirst + " " + recommendationTextSecond);
        if (!TextUtils.isEmpty(recommendationTextFirst)) {
            modifyPwdText.setSpan(null, 0, recommendationTextFirst.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(recommendationTextSecond)) {
            // Tapping the second part shows a confirm-only alert with the password tips in the
            // child fragment manager; updateDrawState underlines that part and colours it c10.
            ClickableSpan secondSpan = new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    new com.mm.android.mobilecommon.dialog.LCAlertDialog.Builder(getActivity()).setMessage(R.string.add_device_password_tips).setRightButton(R.string.common_confirm, null).build().show(getChildFragmentManager(), null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(getResources().getColor(R.color.c10));
                }
            };
            // the second text starts after the separating space
            int secondStart = recommendationTextFirst.length() + 1;
            modifyPwdText.setSpan(secondSpan, secondStart, secondStart + recommendationTextSecond.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.modifyPwdText.setText(modifyPwdText);
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // keeps a coloured block from appearing on the tapped text.
        this.modifyPwdText.setMovementMethod(LinkMovementMethod.getInstance());
        this.modifyPwdText.setHighlightColor(Color.TRANSPARENT);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches by view id. Every branch, and any id not listed, reaches the click-tracking
        // call at the end.
        int id = v.getId();
        if (id == R.id.tv_next) {
            // Passes the current channelIndex, which stays 2 until the presenter calls
            // setChannelIndex.
            presenter.next(channelIndex);

        } else if (id == R.id.add_device_time_zone) {
            presenter.selectTimeZone();

        } else if (id == R.id.add_device_summer_time_select) {
            presenter.selectSummerTime(channelIndex);

        } else if (id == R.id.add_device_summer_time_switch) {
            // Turning the switch on asks the presenter to auto-set summer time and shows the
            // detail row. Turning it off only hides the row; the presenter reads the state later
            // through isSummerTimeEnabled.
            boolean checked = !summerTimeSwitch.isSelected();
            summerTimeSwitch.setSelected(checked);
            if (checked) {
                //自动设置夏令时
                presenter.autoSetSummerTime();
                summerTimeSelectLayout.setVisibility(View.VISIBLE);
            } else {
                summerTimeSelectLayout.setVisibility(View.GONE);
            }

        } else if (id == R.id.tv_motion_detect_tip) {
            // Toggles the tip without calling the presenter; the result is read later through
            // isMotionDetectTipChecked.
            boolean checked = motionDetectTip.isSelected();
            motionDetectTip.setSelected(!checked);

        } else if (id == R.id.add_device_arm_setting) {
            presenter.openArmSetting();

        } else if (id == R.id.more_settings_ll) {
            presenter.showMoreSettings();
            // The scroll is posted so it runs after this click returns, when the newly shown
            // settings can be measured. It scrolls to the root height minus the viewport height:
            // 2400 and 1600 give 800, which brings the bottom into view.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int scrollHeight = rootLayout.getMeasuredHeight() - scrollView.getMeasuredHeight();
                    LogUtils.debug("scrollview", "scrollHeight-> " + scrollHeight);
                    scrollView.scrollTo(0, scrollHeight);
                }
            });

        } else if (id == R.id.bind_success_rename_1) {
            // A rename suggestion replaces the name text, which also runs nameWatcher again.
            deviceNameInput.setText(renameOption1.getText());

        } else if (id == R.id.bind_success_rename_2) {
            deviceNameInput.setText(renameOption2.getText());

        } else if (id == R.id.bind_success_rename_3) {
            deviceNameInput.setText(renameOption3.getText());

        } else if (id == R.id.bind_success_rename_4) {
            deviceNameInput.setText(renameOption4.getText());

        } else if (id == R.id.bind_success_rename_5) {
            deviceNameInput.setText(renameOption5.getText());

        } else if (id == R.id.bind_success_rename_6) {
            deviceNameInput.setText(renameOption6.getText());

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only onTextChanged does anything: a name of "  ab " enables next, and "   " disables it.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name = s.toString().trim();
            if (!TextUtils.isEmpty(name)) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
