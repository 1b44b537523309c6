/*
 * Shows the voice-interaction settings screen for one device. The presenter reads the fragment
 * arguments and supplies the device. A data-binding view model drives the bound speech_interaction
 * section of the layout, and the two setting rows open child screens over the R.id.comment
 * container. Both rows start disabled and become clickable only when showSettings(true) is called
 * for a device that DeviceStateChecker does not mark as limited. initData binds through rootView,
 * so it needs onCreateView to have run first; the binding is unbound again in onDestroyView.
 */
package com.mm.android.devicemodule.devicemanager.p_voiceinteraction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;
import com.mm.android.devicemodule.devicemanager.presenter.SpeechInteractionPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.contract.SpeechInteractionContract;
import com.mm.android.devicemodule.devicemanager.contract.WeatherSettingContract;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

/**
 * 语音交互
 */
public class SpeechInteractionFragment<T extends SpeechInteractionContract.Presenter> extends BaseManagerFragment<T> implements View.OnClickListener, SpeechInteractionContract.View, CommonTitle.TitleClickListener {

    /**
     * Row that opens the weather settings screen; it stays disabled until showSettings enables it.
     */
    protected TextView weatherSettingView;
    protected TextView videoMessageView;
    /**
     * Inflated layout, kept so that initData and onDestroyView can find the bound
     * speech_interaction section.
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speech_interaction, container, false);
        return rootView;
    }

    @Override
    protected View createAnchorView(View view) {
        // The title's left button is wired to onTitleClick, which closes the whole activity.
        CommonTitle title = view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_voice_interaction);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initViews(View view) {
        weatherSettingView = view.findViewById(R.id.weather_setting);
        videoMessageView = view.findViewById(R.id.video_message_setting);
        weatherSettingView.setOnClickListener(this);
        videoMessageView.setOnClickListener(this);
        // Both rows start disabled so neither child screen can open before the settings state is
        // known; showSettings decides later whether they become clickable.
        ClickUtils.setEnabled(false, weatherSettingView);
        ClickUtils.setEnabled(false, videoMessageView);
    }

    @Override
    protected void initData() {
        ((SpeechInteractionContract.Presenter) presenter).initArguments(getArguments());
        // initArguments must come first, because the view model is built with the device that the
        // presenter extracted from the arguments.
        SpeechInteractionViewModel speechInteractionViewModel = new SpeechInteractionViewModel((SpeechInteractionContract.View) this, ((SpeechInteractionContract.Presenter) presenter).getDevice());
        // bind returns null when the view has no binding, so the view model is attached only on
        // success; its initData below still runs either way.
        BindingHolder infraredItemBinding = DataBindingUtil.bind(
                rootView.findViewById(R.id.speech_interaction));
        if (infraredItemBinding != null) {
            infraredItemBinding.setPresenter(speechInteractionViewModel);
        }
        speechInteractionViewModel.initData(getArguments());
    }

    @Override
    public void createPresenter() {
        // The unchecked cast assumes SpeechInteractionPresenter satisfies T; every presenter call
        // in this class casts back to the contract interface.
        this.presenter = (T) new SpeechInteractionPresenter<>(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.weather_setting) {
            // A fast second tap is tracked but ignored, so the child screen is not added twice on
            // top of itself.
            if (ClickUtils.isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            showWeatherSetting();
        } else if (id == R.id.video_message_setting) {
            if (ClickUtils.isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            showVideoMessage();
        }
        // Clicks on any other id fall through to here and are only tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected void showVideoMessage() {
        if (getActivity() == null) {
            return;
        }
        VideoMessageFragment videoMessageFragment = new VideoMessageFragment();

        // add keeps this fragment underneath, unlike replace, and addToBackStack(null) lets Back
        // pop the child and return here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left, R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out)
                .add(R.id.comment, videoMessageFragment).addToBackStack(null)
                .commit();
    }

    protected void showWeatherSetting() {
        if (getActivity() == null) {
            return;
        }

        WeatherSettingFragment<WeatherSettingContract.Presenter> tbk900WeatherSettingFragment = new WeatherSettingFragment<>();
        Bundle bundle = new Bundle();
        // The child screen gets only the device id under the "device_id" key, not the device
        // object itself.
        bundle.putString("device_id", ((SpeechInteractionContract.Presenter) presenter).getDevice().getDeviceId());
        tbk900WeatherSettingFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left, R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out)
                .add(R.id.comment, tbk900WeatherSettingFragment).addToBackStack(null)
                .commit();
    }

    @Override
    public void onTitleClick(int index) {
        // Only the left (back) button is handled, and it finishes the activity instead of popping
        // a fragment.
        if (index == CommonTitle.ID_LEFT) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void showSettings(boolean showSettings) {
        // Example: showSettings(true) for a limited device still leaves both rows disabled; a row
        // is enabled only when the flag is true and the device is not limited.
        ClickUtils.setEnabled(showSettings && !DeviceStateChecker.isLimitedDevice(((SpeechInteractionContract.Presenter) presenter).getDevice()), weatherSettingView);
        ClickUtils.setEnabled(showSettings && !DeviceStateChecker.isLimitedDevice(((SpeechInteractionContract.Presenter) presenter).getDevice()), videoMessageView);
    }

    @Override
    public void setInteractionResult(boolean success) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("SPEECH_INTERACTION_ENABLE", success);
            // The flag goes back to whoever started this activity, under the
            // SPEECH_INTERACTION_ENABLE extra with result code 30002.
            getActivity().setResult(30002, intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finds the binding created in initData and unbinds it, which detaches the view model from
        // the destroyed view tree.
        BindingHolder infraredItemBinding = DataBindingUtil.getBinding(rootView.findViewById(R.id.speech_interaction));
        if (infraredItemBinding != null) {
            infraredItemBinding.unbind();
        }
    }
}
