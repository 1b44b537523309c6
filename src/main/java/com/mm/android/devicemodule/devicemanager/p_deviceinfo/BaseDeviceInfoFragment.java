/*
 * Shows a device's settings page with rows for cover, device name, channel name, model, serial
 * number, password and paired hub, plus a copy icon next to the serial. The fragment is the
 * passive view of a DeviceInfoContract presenter. initData hands the host activity's intent to
 * parseIntent, and the presenter then fills the rows and shows or hides them through the setters.
 * Row clicks go back to the presenter as changeCover, modifyName, modifyPassword or copySn. Edits
 * made on other screens come back in two ways: renames through onActivityResult, and cover changes
 * through a MODIFY_DEVICE_INFO event that updates both the row and the presenter.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.contract.DeviceInfoContract;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceInfoPresenter;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.common.NotificationEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * T is bound to DeviceInfoContract.Presenter so that onClick and onMessageEvent can call its
 * methods, but createPresenter always builds a DeviceInfoPresenter whatever T is.
 */
public class BaseDeviceInfoFragment<T extends DeviceInfoContract.Presenter> extends BaseDeviceFragment<T> implements View.OnClickListener, DeviceInfoContract.View, CommonTitle.TitleClickListener {

    protected CommonTitle titleBar;
    protected CommonItem coverItem;//封面
    protected CommonItem deviceNameItem;//修改设备名称
    protected CommonItem channelNameItem;
    protected CommonItem deviceModelItem;//设备型号
    protected CommonItem deviceSnItem;//设备SN
    protected CommonItem passwordItem;//修改设备密码
    protected CommonItem pairHubItem;
    protected ImageView copyImage;//复制
    protected RelativeLayout snLayout;

    /**
     * Binds every row from the inflated layout, gives each row its title string, and registers
     * this fragment as click listener on the editable rows and the copy icon. The model and serial
     * rows get no listener and call setSubVisible(false), so they only display text.
     */
    private void initItems(View rootView) {
        snLayout = (RelativeLayout) rootView.findViewById(R.id.device_sn_layout);
        coverItem = (CommonItem) rootView.findViewById(R.id.device_cover_item);
        deviceNameItem = (CommonItem) rootView.findViewById(R.id.device_name_item);
        channelNameItem = (CommonItem) rootView.findViewById(R.id.channel_name_item);
        deviceModelItem = (CommonItem) rootView.findViewById(R.id.device_model_item);
        deviceSnItem = (CommonItem) rootView.findViewById(R.id.device_sn_item);
        passwordItem = (CommonItem) rootView.findViewById(R.id.device_password_item);
        pairHubItem = (CommonItem) rootView.findViewById(R.id.device_pair_hub_item);
        copyImage = (ImageView) rootView.findViewById(R.id.device_copy_item);

        coverItem.setTitle(R.string.device_manager_cover_setting);
        deviceNameItem.setTitle(R.string.device_manager_device_name);
        channelNameItem.setTitle(R.string.device_manager_channel_name);
        deviceModelItem.setTitle(R.string.device_manager_device_model);
        deviceSnItem.setTitle(R.string.device_manager_device_sn);
        passwordItem.setTitle(R.string.device_manager_device_password);
        pairHubItem.setTitle(R.string.device_manager_pair_hub);

        coverItem.setOnClickListener(this);
        deviceNameItem.setOnClickListener(this);
        channelNameItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        pairHubItem.setOnClickListener(this);
        copyImage.setOnClickListener(this);

        deviceModelItem.setSubVisible(false);
        deviceSnItem.setSubVisible(false);
        // The channel row starts hidden, and setChannelNameVisible is the only method here that
        // shows it again.
        channelNameItem.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public Activity getHostActivity() {
        // Returns the attached activity, which is null once the fragment is detached.
        return super.getActivity();
    }

    @Override
    protected void initViews(View rootView) {
        initItems(rootView);
    }

    @Override
    public void setDeviceName(String deviceName) {
        deviceNameItem.setName(deviceName);
    }

    @Override
    public void setCoverInfo(String coverUrl, String coverType) {
        coverItem.setCover(coverUrl, coverType);
    }

    @Override
    public void setPasswordVisible(boolean visible) {
        passwordItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPairHub(boolean visible, String hubSn) {
        // Shows or hides the row, fills it with the hub serial, then turns off its sub view and
        // clickability, so the row is display-only. onClick has no branch for it either.
        pairHubItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        pairHubItem.setName(hubSn);
        pairHubItem.setSubVisible(false);
        pairHubItem.setClickable(false);
    }

    @Override
    protected View initTitle(View rootView) {
        titleBar = (CommonTitle) rootView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public String getDeviceName() {
        // Reads back the name the row currently shows, including one set from onActivityResult.
        return deviceNameItem.getName();
    }

    @Override
    public void setChannelName(String channelName) {
        channelNameItem.setName(channelName);
    }

    @Override
    public void setCoverVisible(boolean visible) {
        coverItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getChannelName() {
        return channelNameItem.getName();
    }

    @Override
    public void setDeviceModel(String deviceModel) {
        deviceModelItem.setName(deviceModel);
    }

    @Override
    public void setDeviceModelVisible(boolean visible) {
        deviceModelItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDeviceSn(String deviceSn) {
        deviceSnItem.setName(deviceSn);
    }

    @Override
    public void setSnLayoutVisible(boolean visible) {
        snLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                // The back arrow closes the host activity, and every other title id is ignored.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setChannelNameVisible(boolean visible) {
        channelNameItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDeviceNameVisible(boolean visible) {
        deviceNameItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setItemsClickable(boolean clickable) {
        // The password and pair-hub rows keep their current clickable state.
        coverItem.setItemClickable(clickable);
        deviceNameItem.setItemClickable(clickable);
        channelNameItem.setItemClickable(clickable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 201) {
            if (data.hasExtra("DEVICE_NAME")) {
                String deviceName = data.getStringExtra("DEVICE_NAME");
                setDeviceName(TextUtils.isEmpty(deviceName) ? "" : deviceName);
            } else if (data.hasExtra("CHANNEL_NAME")) {
                String channelName = data.getStringExtra("CHANNEL_NAME");
                setChannelName(TextUtils.isEmpty(channelName) ? "" : channelName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the fields bound in initItems. A cover
        // click is logged as a statistics event before the presenter is asked to change the cover.
        if (view == coverItem) {
            UnifiedApi.getStatistics().onEvent("E19_device_deviceDetail_setImage", "E19_device_deviceDetail_setImage");
            presenter.changeCover(this);
        } else if (view == deviceNameItem) {
            // Passing false selects the device name, and passing true in the next branch selects
            // the channel name.
            presenter.modifyName(false);
        } else if (view == channelNameItem) {
            presenter.modifyName(true);
        } else if (view == passwordItem) {
            presenter.modifyPassword();
        } else if (view == copyImage) {
            presenter.copySn();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_device_base_info, container, false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        // super runs first so that base event handling is kept. Only a NotificationEvent with code
        // MODIFY_DEVICE_INFO (case ignored) and a non-null bundle is acted on. The cover type and
        // URL are read from the bundle, shown in the cover row, and passed to the presenter so its
        // state matches the row.
        super.onMessageEvent(baseEvent);
        if (baseEvent instanceof NotificationEvent) {
            if ("MODIFY_DEVICE_INFO".equalsIgnoreCase(baseEvent.getCode())) {
                Bundle bundle = ((NotificationEvent) baseEvent).getBundle();
                if (null != bundle) {
                    String coverType = bundle.getString("DEVICE_COVER_TYPE");
                    String coverUrl = bundle.getString("DEVICE_COVER_PICURL");
                    setCoverInfo(coverUrl, coverType);
                    presenter.updateCover(coverType, coverUrl);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void createPresenter() {
        // The cast is unchecked, so nothing here verifies that a DeviceInfoPresenter fits T.
        presenter = (T) new DeviceInfoPresenter<>(this);
    }

    @Override
    protected void initData() {
        // Needs the fragment to be attached, because the device data comes from the host
        // activity's intent.
        presenter.parseIntent(getActivity().getIntent());
    }


}
