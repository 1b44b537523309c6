/*
 * Lets the user pick a gateway's scene mode (Home, Away or Disarm), preview it, and submit it
 * through the presenter. Button clicks store the choice in selectedMode and redraw the page
 * through updateModeView. The complete button passes selectedMode to submitMode, and the arming
 * modes are confirmed in a dialog before changeMode runs. The presenter can also drive the view
 * through the select and set methods, which keep selectedMode and the selected button in step.
 * Pair events for the same device make the presenter refresh it.
 */
package com.mm.android.devicemodule.devicemainpage.p_mode;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.contract.GatewayModeChangeContract;
import com.mm.android.devicemodule.devicemainpage.presenter.GatewayModeChangePresenter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class GatewayModeChangeFragment<T extends GatewayModeChangeContract.IPresenter> extends BaseMvpFragment<T> implements View.OnClickListener,
        GatewayModeChangeContract.IView {

    private TextView arcModeTitle;// 模式名称
    private LinearLayout arcModeLy;// 模式内容
    private ImageView tipSetIv;//提示说明
    protected TextView atHomeBtn;
    protected TextView leaveHomeBtn;
    protected TextView disarmBtn;
    private TextView titleTv;
    private RelativeLayout arcModeRy;
    private TextView completeTv;
    private View arcModeBg;
    private TextView modeTipTv;
    /**
     * Holds the name of a DHDevice.SceneMode constant, or "" before any choice. With "", the
     * complete button submits nothing.
     */
    private String selectedMode = "";

    /**
     * Only AP pair events whose device_id matches the presenter's current device trigger a
     * refresh. Other events stop after the base class has handled them.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        String eventString = event.getCode();
        // 当前设备有变化时重新获取设备信息
        if (event instanceof ApPairEvent && ApPairEvent.AP_PAIR_EVENT.equals(eventString)) {
            String deviceId = ((ApPairEvent) event).getBundle().getString("device_id");
            // The comparison is called on the bundle's id, so the event must carry a device_id.
            if (deviceId.equals(((GatewayModeChangeContract.IPresenter) presenter).getDevice().getDeviceId())) {
                ((GatewayModeChangeContract.IPresenter) presenter).refreshDevice(deviceId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_arc_mode, container, false);
    }

    @Override
    protected void initViews(View view) {
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        modeTipTv = (TextView) view.findViewById(R.id.mode_tip_tv);
        // Lets a long mode description scroll inside its TextView instead of being cut off.
        modeTipTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        arcModeTitle = (TextView) view.findViewById(R.id.arc_mode_title);
        arcModeLy = (LinearLayout) view.findViewById(R.id.arc_mode_ly);
        arcModeRy = (RelativeLayout) view.findViewById(R.id.arc_mode_ry);
        completeTv = (TextView) view.findViewById(R.id.tv_complete);
        arcModeBg = view.findViewById(R.id.arc_mode_bg);
        tipSetIv = (ImageView) view.findViewById(R.id.mode_tip_set_iv);
        atHomeBtn = (TextView) view.findViewById(R.id.mode_at_home_btn);
        leaveHomeBtn = (TextView) view.findViewById(R.id.mode_leave_home_btn);
        disarmBtn = (TextView) view.findViewById(R.id.mode_disarm_btn);
        tipSetIv.setOnClickListener(this);
        atHomeBtn.setOnClickListener(this);
        leaveHomeBtn.setOnClickListener(this);
        disarmBtn.setOnClickListener(this);
        completeTv.setOnClickListener(this);
    }

    /**
     * The presenter reads the device and initial state from the host activity's intent, so the
     * activity must supply it.
     */
    @Override
    protected void initData() {
        ((GatewayModeChangeContract.IPresenter) presenter).dispatchIntentData(getActivity().getIntent());
    }

    @Override
    public void createPresenter() {
        presenter = (T) new GatewayModeChangePresenter<>(this);
    }

    /**
     * Mode buttons only change the preview and selectedMode. Nothing reaches the device until the
     * complete button is pressed.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mode_tip_set_iv) {
            // Opens the configuration screen for the currently previewed mode and the presenter's
            // device.
            GatewayModeConfigActivity.start(getActivity(), selectedMode, ((GatewayModeChangeContract.IPresenter) presenter).getDevice());

        } else if (id == R.id.mode_at_home_btn) {
            selectedMode = DHDevice.SceneMode.Home.name();
            updateModeView();

        } else if (id == R.id.mode_leave_home_btn) {
            selectedMode = DHDevice.SceneMode.Away.name();
            updateModeView();

        } else if (id == R.id.mode_disarm_btn) {
            selectedMode = DHDevice.SceneMode.Disarm.name();
            updateModeView();

        } else if (id == R.id.tv_complete) {
            submitMode(selectedMode);

        }
        // Every click is reported to the tracking helper, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Disarm goes straight to changeMode, while Away and Home go through confirmChangeMode. A mode
     * matching none of the three constants, such as the initial "", sends nothing.
     */
    public void submitMode(String mode) {
        if (DHDevice.SceneMode.Disarm.name().equals(mode)) {
            ((GatewayModeChangeContract.IPresenter) presenter).changeMode(DHDevice.SceneMode.Disarm.name());
        } else if (DHDevice.SceneMode.Away.name().equals(mode)) {
            ((GatewayModeChangeContract.IPresenter) presenter).confirmChangeMode(DHDevice.SceneMode.Away.name());
        } else if (DHDevice.SceneMode.Home.name().equals(mode)) {
            ((GatewayModeChangeContract.IPresenter) presenter).confirmChangeMode(DHDevice.SceneMode.Home.name());
        }
    }

    @Override
    public void setModeTitle(String modeTitle) {
        arcModeTitle.setText(modeTitle);
    }

    @Override
    public void setModeTip(String modeTip) {
        modeTipTv.setText(modeTip);
    }

    /**
     * Names are compared without regard to case, and anything else falls into the disarm branch.
     * For example, with selectedMode "", the page shows the disarm mode, and selectDisarmMode then
     * sets selectedMode to "Disarm". The tip icon is shown only for Home and Away.
     */
    protected void updateModeView() {
        if (DHDevice.SceneMode.Home.name().equalsIgnoreCase(selectedMode)) {//在家模式
            setModeTitle(getContextInfo().getString(R.string
                    .mobile_common_mode_at_home));
            setModeTip(getContextInfo().getString(R.string
                    .mobile_common_mode_at_home_tip));
            arcModeBg.setBackgroundColor(getResources().getColor(R.color.arc_mode_home));
            setModeIllustration(R.drawable.mode_illustration_home);
            selectHomeMode(true);
            setTipSetVisible(true);
            arcModeRy.setBackgroundColor(getResources().getColor(R.color.arc_mode_home));
            // The cast requires the host activity to be a GatewayModeChangeActivity. The null
            // check skips the theme update when the fragment is detached.
            if (getActivity() != null)
                ((GatewayModeChangeActivity) getActivity()).setThemeColor(getResources().getColor(R.color.arc_mode_home));
        } else if (DHDevice.SceneMode.Away.name().equalsIgnoreCase(selectedMode)) {//离家模式
            setModeTitle(getContextInfo().getString(R.string
                    .mobile_common_mode_leave_home));
            setModeTip(getContextInfo().getString(R.string
                    .mobile_common_mode_leave_home_tip));
            arcModeBg.setBackgroundColor(getResources().getColor(R.color.arc_mode_away));
            setModeIllustration(R.drawable.mode_illustration_leave);
            selectAwayMode(true);
            setTipSetVisible(true);
            arcModeRy.setBackgroundColor(getResources().getColor(R.color.arc_mode_away));
            if (getActivity() != null)
                ((GatewayModeChangeActivity) getActivity()).setThemeColor(getResources().getColor(R.color.arc_mode_away));
        } else {//撤防模式
            setModeTitle(getContextInfo().getString(R.string
                    .mobile_common_mode_disalarm));
            setModeTip(getContextInfo().getString(R.string
                    .mobile_common_mode_disalarm_tip));
            arcModeBg.setBackgroundColor(getResources().getColor(R.color.arc_mode_disarm));
            arcModeRy.setBackgroundColor(getResources().getColor(R.color.arc_mode_disarm));
            setModeIllustration(R.drawable.mode_illustration_disarm);
            selectDisarmMode(true);
            setTipSetVisible(false);
            if (getActivity() != null)
                ((GatewayModeChangeActivity) getActivity()).setThemeColor(getResources().getColor(R.color.arc_mode_disarm));
        }
    }

    @Override
    public void setModeIllustration(int drawableId) {
        arcModeLy.setBackground(getResources().getDrawable(drawableId));
    }

    /**
     * Clears all three buttons first so at most one stays selected, and sets selectedMode to Home
     * even when active is false. The panel background and the activity theme take the Home color
     * in both cases.
     */
    @Override
    public void selectHomeMode(boolean active) {
        resetModeButtons();
        selectedMode = DHDevice.SceneMode.Home.name();
        atHomeBtn.setSelected(active);
        arcModeRy.setBackgroundColor(getResources().getColor(R.color.arc_mode_home));
        if (getActivity() != null)
            ((GatewayModeChangeActivity) getActivity()).setThemeColor(getResources().getColor(R.color.arc_mode_home));
    }


    @Override
    public void selectAwayMode(boolean active) {
        // Same steps as selectHomeMode, applied to the Away button and color.
        resetModeButtons();
        selectedMode = DHDevice.SceneMode.Away.name();
        leaveHomeBtn.setSelected(active);
        arcModeRy.setBackgroundColor(getResources().getColor(R.color.arc_mode_away));
        if (getActivity() != null)
            ((GatewayModeChangeActivity) getActivity()).setThemeColor(getResources().getColor(R.color.arc_mode_away));
    }

    @Override
    public void selectDisarmMode(boolean active) {
        // Same steps as selectHomeMode, applied to the Disarm button and color.
        resetModeButtons();
        selectedMode = DHDevice.SceneMode.Disarm.name();
        disarmBtn.setSelected(active);
        arcModeRy.setBackgroundColor(getResources().getColor(R.color.arc_mode_disarm));
        if (getActivity() != null)
            ((GatewayModeChangeActivity) getActivity()).setThemeColor(getResources().getColor(R.color.arc_mode_disarm));
    }

    /**
     * GONE rather than INVISIBLE, so the icon takes no space when hidden.
     */
    @Override
    public void setTipSetVisible(boolean active) {
        tipSetIv.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog title is the localized name of mode, and any unrecognized mode gets the disarm
     * title. modeName becomes the message. Only the right-hand confirm button calls changeMode,
     * and the left button closes the dialog with no action.
     */
    @Override
    public void showArmConfirmDialog(final String mode, String modeName) {
        String modeTip ;
        if (DHDevice.SceneMode.Home.name().equalsIgnoreCase(mode)) {
            modeTip = getResources().getString(R.string
                    .mobile_common_mode_at_home);
        } else if (DHDevice.SceneMode.Away.name().equalsIgnoreCase(mode)) {
            modeTip = getResources().getString(R.string
                    .mobile_common_mode_leave_home);
        } else {
            modeTip = getResources().getString(R.string
                    .mobile_common_mode_disalarm);
        }
        LCAlertDialog mContactDeleteDialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(modeTip)
                .setMessage(modeName)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.mobile_common_armed, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog contactDeleteDialog, int index, boolean
                            checkStatus) {
                        ((GatewayModeChangeContract.IPresenter) presenter).changeMode(mode);
                    }
                }).build();
        // Tagged with the dialog's class name in the activity's fragment manager. The call needs
        // an attached activity.
        mContactDeleteDialog.show(getActivity().getSupportFragmentManager(), mContactDeleteDialog.getClass().getName());
    }

    /**
     * 重置模式按钮状态
     */
    protected void resetModeButtons() {
        // Called by each select method before it marks its own button.
        atHomeBtn.setSelected(false);
        leaveHomeBtn.setSelected(false);
        disarmBtn.setSelected(false);
    }

}
