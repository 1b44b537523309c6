/*
 * Shows a device's basic information (firmware, device and channel names, model, serial, password,
 * paired hub, label and a log switch) as a passive view that a presenter drives. bindViews makes
 * this fragment the click, switch or retry listener of the rows. onClick and onCommonSwitchClick
 * forward user actions to the presenter. The presenter sends data back through the setter methods
 * and reports per-row loading and failure by an integer type: 0 for the log row and 1 for the
 * version row. onActivityResult updates the name, channel or version row from results with request
 * codes 201 and 207. Tapping title menu type 4 five times reveals the hidden log row.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceBaseInfoPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.constract.DeviceBaseInfoContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

/**
 * The type parameter lets a subclass use another presenter by overriding createPresenter, and the
 * protected row fields stay reachable from that subclass.
 */
public class DeviceBaseInfoFragment<T extends DeviceBaseInfoContract.Presenter> extends BaseManagerFragment<T>
        implements View.OnClickListener, DeviceBaseInfoContract.View, CommonItem.OnCommonSwitchClickListener, CommonItem.OnFailedClickListener, CommonTitle.TitleClickListener {

    protected CommonTitle title;
    protected CommonItem versionItem;
    protected CommonItem nameItem;
    protected CommonItem channelItem;
    protected CommonItem modelItem;
    protected CommonItem snItem;
    protected CommonItem passwordItem;
    protected CommonItem pairHubItem;
    protected CommonItem labelItem;
    protected CommonItem logItem;
    protected ImageView copyButton;
    protected RelativeLayout snLayout;
    protected RelativeLayout labelLayout;
    protected View rootView;
    /**
     * Counts title taps made while the log row is hidden. countLogTaps sets it back to 0 when it
     * reaches 5 or when the row is already shown.
     */
    protected int clickCount = 0;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_base_info, container, false);
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
    }

    @Override
    protected View createAnchorView(View view) {
        // Title menu clicks are routed to onTitleClick, which decides what each menu type does.
        title = (CommonTitle) view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_setting);
        title.setOnTitleClickListener(this);
        return title;
    }

    private void bindViews(View view) {
        // Keeps the inflated root. Every other field here is looked up from it once, so the row
        // setters are valid only after initViews has run.
        rootView = view;
        snLayout = (RelativeLayout) view.findViewById(R.id.device_sn_layout);
        labelLayout = (RelativeLayout) view.findViewById(R.id.device_label_layout);
        versionItem = (CommonItem) view.findViewById(R.id.device_version_item);
        nameItem = (CommonItem) view.findViewById(R.id.device_name_item);
        channelItem = (CommonItem) view.findViewById(R.id.channel_name_item);
        modelItem = (CommonItem) view.findViewById(R.id.device_model_item);
        snItem = (CommonItem) view.findViewById(R.id.device_sn_item);
        passwordItem = (CommonItem) view.findViewById(R.id.device_password_item);
        pairHubItem = (CommonItem) view.findViewById(R.id.device_pair_hub_item);
        copyButton = (ImageView) view.findViewById(R.id.device_copy_item);
        labelItem = (CommonItem) view.findViewById(R.id.device_label_item);
        logItem = (CommonItem) view.findViewById(R.id.device_log_item);
        versionItem.setTitle(R.string.firmware);
        nameItem.setTitle(R.string.device_manager_device_name);
        channelItem.setTitle(R.string.device_setting_channel_name);
        modelItem.setTitle(R.string.device_manager_device_model);
        snItem.setTitle(R.string.device_manager_device_sn);
        passwordItem.setTitle(R.string.device_manager_device_password);
        pairHubItem.setTitle(R.string.device_manager_pair_hub);
        labelItem.setTitle(R.string.device_manager_device_label);
        logItem.setTitle(R.string.device_manager_device_log);

        // The model and serial rows get no click listener. The log row gets a switch listener
        // only, so its toggles reach onCommonSwitchClick and not onClick.
        versionItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        channelItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        pairHubItem.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        labelItem.setOnClickListener(this);
        logItem.setOnSwitchClickListener(this);
        // The model and serial rows are display-only, so their sub part is hidden.
        modelItem.setSubVisible(false);
        snItem.setSubVisible(false);

        // The log row starts with a loading indicator. It stays until the presenter calls
        // setLoadingVisible(0, false) or showLoadFailed(0).
        logItem.setSubVisible(false);
        logItem.setLoadingVisible(true);

    }

    @Override
    public void createPresenter() {
        // An unchecked cast: DeviceBaseInfoPresenter must satisfy T unless a subclass overrides
        // this method.
        presenter = (T) new DeviceBaseInfoPresenter(this);
    }

    /**
     * Hands the host activity's intent to the presenter. It needs the fragment to be attached,
     * because it calls getActivity().
     */
    @Override
    protected void loadIntentData() {
        ((DeviceBaseInfoContract.Presenter) presenter).dispatchIntentData(getActivity().getIntent());
    }

    @Override
    public void onTitleClick(int menuType) {
        // Menu type 0 closes the host activity and type 4 feeds the hidden log tap counter. Any
        // other type is ignored.
        switch (menuType) {
            case 0:
                getActivity().finish();
                break;
            case 4:
                countLogTaps();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommonSwitchClick(View v) {
        // The switch is not flipped here. The presenter gets the inverse of the current state, so
        // a switch that is off sends setLogSwitch(true), and the row changes only when
        // setLogSwitchChecked is called back.
        if (v.getId() == R.id.device_log_item) {
            ((DeviceBaseInfoContract.Presenter) presenter).setLogSwitch(!logItem.isSwitchSelected());
        }
    }

    @Override
    public void showLoadFailed(int infoType) {
        // Swaps the row's text for the load-failed message and registers this fragment as its
        // failed-click listener. Types other than 0 and 1 are ignored.
        switch (infoType) {
            case 0:
                logItem.setNoArrowName(R.string.device_manager_load_failed);
                logItem.setOnFailedClickListener(this);
                break;
            case 1:
                versionItem.setNoArrowName(R.string.device_manager_load_failed);
                versionItem.setOnFailedClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLogSwitchChecked(boolean isOpen) {
        // The only place in this class that changes the log switch's state.
        logItem.setSwitchSelected(isOpen);
    }

    @Override
    public void setLoadingVisible(int infoType, boolean visible) {
        // Uses the same type mapping as showLoadFailed: 0 is the log row, 1 the version row, and
        // anything else is ignored.
        switch (infoType) {
            case 0:
                logItem.setLoadingVisible(visible);
                break;
            case 1:
                versionItem.setLoadingVisible(visible);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmptyStateShown() {

    }

    // 日志项未显示时，连续点击五次标题按钮触发
    private void countLogTaps() {
        // Taps made while the log row is already on screen clear the count, so the presenter is
        // not asked again. isShown is also false when an ancestor is hidden.
        if (logItem.isShown()) {
            clickCount = 0;
            return;
        }
        // Taps need not be quick, and each hidden-row tap adds one. For example, taps one to four
        // raise the count to 4, and the fifth makes it 5, which resets it to 0 and calls
        // showLogItem.
        clickCount++;
        if (clickCount >= 5) {
            clickCount = 0;
            ((DeviceBaseInfoContract.Presenter) presenter).showLogItem();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Matches the view by identity against the bound fields. The model, serial, pair hub and
        // log rows reach no presenter call here.
        if (v == versionItem) {
            ((DeviceBaseInfoContract.Presenter) presenter).goUpgrade(this);
        } else if (v == nameItem) {
            ((DeviceBaseInfoContract.Presenter) presenter).goModifyName(false);
        } else if (v == channelItem) {
            ((DeviceBaseInfoContract.Presenter) presenter).goModifyName(true);
        } else if (v == passwordItem) {
            ((DeviceBaseInfoContract.Presenter) presenter).goModifyPassword();
        } else if (v == copyButton) {
            ((DeviceBaseInfoContract.Presenter) presenter).copyToClipboard();
        } else if (v == labelItem) {
            ((DeviceBaseInfoContract.Presenter) presenter).goDeviceLabel();
        }
        // Runs for every click, including clicks that matched no row.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setVersion(String versionInfo, boolean showTipRed) {
        // showTipRed toggles a red tip marker beside the version text.
        versionItem.setName(versionInfo);
        versionItem.setNameRedTipVisible(showTipRed);
    }

    @Override
    public void setDeviceName(String deviceName) {
        nameItem.setName(deviceName);
    }

    @Override
    public void setChannelName(String channelName) {
        channelItem.setName(channelName);
    }

    @Override
    public void setModelName(String modelName) {
        modelItem.setName(modelName);
    }

    @Override
    public void setSnName(String snName) {
        snItem.setName(snName);
    }

    @Override
    public void setPasswordVisible(boolean visible) {
        passwordItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLabelLayoutVisible(boolean visible) {
        labelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPairHubInfo(boolean visible, String name) {
        // The pair hub row is display-only. Each call hides its sub part and turns off
        // clickability, whatever its visibility.
        pairHubItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        pairHubItem.setName(name);
        pairHubItem.setSubVisible(false);
        pairHubItem.setClickable(false);
    }

    @Override
    public void setVersionVisible(boolean visible, boolean isSupportUpgrade) {
        versionItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Visibility and upgrade support are set separately. A visible row with isSupportUpgrade
        // false shows the version without its sub part.
        versionItem.setSubVisible(isSupportUpgrade);
    }

    @Override
    public void setModelVisible(boolean visible) {
        modelItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSnLayoutVisible(boolean visible) {
        snLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setChannelVisible(boolean visible) {
        channelItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNameVisible(boolean visible) {
        nameItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getDeviceName() {
        // Reads back the displayed text, so it reflects the latest setDeviceName call, including
        // one made from onActivityResult.
        return nameItem.getName();
    }

    @Override
    public String getChannelName() {
        return channelItem.getName();
    }

    @Override
    public void setItemsClickable(boolean isAdmin) {
        // The admin flag gates only the version, name and channel rows. The password, label and
        // copy controls are not touched here.
        versionItem.setItemClickable(isAdmin);
        nameItem.setItemClickable(isAdmin);
        channelItem.setItemClickable(isAdmin);
    }

    @Override
    public void setLogVisible(boolean visible) {
        logItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEmptyClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is ignored unless it is RESULT_OK and carries a non-null Intent.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == 201) {
                // DEVICE_NAME is checked before CHANNEL_NAME, so a result holding both updates
                // only the device name. A null or empty value is shown as "".
                if (data.hasExtra("DEVICE_NAME")) {
                    String deviceName = data.getStringExtra("DEVICE_NAME");
                    setDeviceName(TextUtils.isEmpty(deviceName) ? "" : deviceName);
                } else if (data.hasExtra("CHANNEL_NAME")) {
                    String channelName = data.getStringExtra("CHANNEL_NAME");
                    setChannelName(TextUtils.isEmpty(channelName) ? "" : channelName);
                }
            } else if (requestCode == 207) {
                // The UPGRADE_INFO string is parsed by DeviceHelper.parseVersionName into the
                // version row's text. The red tip is left unchanged.
                String upgradeInfoJson = data.getStringExtra("UPGRADE_INFO");
                versionItem.setName(DeviceHelper.parseVersionName(upgradeInfoJson));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
