/*
 * Shows the alkaline and lithium battery percentages for the device that owns a channel. onCreate
 * reads the channel, closes the activity if it is absent, and creates the DeviceModel. initData
 * waits 100 ms and, if the view is still active, calls loadElectricInfo. That method shows a
 * progress dialog, hides every item, and asks the model. The shared dataCallback either fills and
 * shows both items or shows a reload button with an error toast; the reload button repeats the
 * same load.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.things.DeviceEletricInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class DeviceElectricFragment extends BaseDeviceFragment implements CommonTitle.TitleClickListener {

    private View rootView;

    private DHChannel channel;
    private IDeviceModel electricModel;

    private TextView reloadButton;
    private CommonItem lithiumItem;
    private CommonItem alkalineItem;

    /**
     * Last successful reply; read only by updateBatteryLevels right after it is set.
     */
    private DeviceEletricInfo electricInfo;

    public static DeviceElectricFragment newInstance(DHChannel channel) {
        DeviceElectricFragment fragment = new DeviceElectricFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHCHANNEL_INFO", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_electric, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("DHCHANNEL_INFO")) {
                channel = (DHChannel) args.getSerializable("DHCHANNEL_INFO");
            }
        }

        if (channel == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // 获取电池电量的接口
        electricModel = new DeviceModel();
    }

    @Override
    protected View initTitle(View view) {
        // Looks the title up in the rootView field, not the parameter, so onCreateView must
        // already have run.
        CommonTitle title = (CommonTitle) rootView.findViewById(R.id.device_electric_title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_electric);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initViews(View view) {
        // 仅显示值 不用响应事件
        alkalineItem = (CommonItem) rootView.findViewById(R.id.alk_electric);
        alkalineItem.setTitle(R.string.device_manager_alkaline_battery);
        alkalineItem.setSubVisible(false);
        alkalineItem.setBottomLineVisible(false);

        lithiumItem = (CommonItem) rootView.findViewById(R.id.lit_electric);
        lithiumItem.setTitle(R.string.device_manager_lithium_battery);
        lithiumItem.setSubVisible(false);
        lithiumItem.setBottomLineVisible(false);

        reloadButton = (TextView) rootView.findViewById(R.id.reload_btn);

        // Everything starts hidden; only a load result decides whether the battery items or the
        // reload button appear.
        lithiumItem.setVisibility(View.GONE);
        alkalineItem.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载电池电量
                loadElectricInfo();
            }
        });
    }

    @Override
    protected void initData() {
        // The load runs 100 ms later and is skipped if the view is no longer active by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewActive())
                    // 加载电池电量数据
                    loadElectricInfo();
            }
        }, 100);
    }

    private void loadElectricInfo() {
        // 加载电池电量的加载框
        showProgressDialog();

        // Hides old values and the reload button while a new request is in flight.
        hideAllViews();

        electricModel.getDeviceElectric(channel.getDeviceId(), dataCallback);
    }

    private void hideAllViews() {
        lithiumItem.setVisibility(View.GONE);
        alkalineItem.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
    }

    /**
     * One callback instance serves both the first load and every reload.
     */
    private MessageCallback dataCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            if (isAdded()) {
                if (getActivity() != null) {
                    dismissProgressDialog();

                    // A what of 1 means success; otherwise arg1 carries an error code that
                    // ErrorCodeUtils turns into the toast text.
                    if (msg.what == 1) {
                        electricInfo = (DeviceEletricInfo) msg.obj;
                        updateBatteryLevels();
                        setErrorState(false);
                    } else {
                        setErrorState(true);
                        String errorString = ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity());
                        showToastInfo(errorString);
                    }
                }
            }
        }
    };

    private void setErrorState(boolean hasError) {
        if (hasError) {
            lithiumItem.setVisibility(View.GONE);
            alkalineItem.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);

        } else {
            lithiumItem.setVisibility(View.VISIBLE);
            alkalineItem.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
        }

    }

    /**
     * Each level is parsed on its own; a missing or non-numeric value stays 0, and a negative
     * value is shown as 0%. Example: "85" shows 85%, "-1" and "abc" both show 0%.
     */
    private void updateBatteryLevels() {
        int alkElec = 0;
        try {
            alkElec = Integer.valueOf(electricInfo.getAlkElec());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (alkElec >= 0) {
            alkalineItem.setName(alkElec + "%");
        } else {
            alkalineItem.setName("0%");
        }

        int litElec = 0;
        try {
            litElec = Integer.valueOf(electricInfo.getLitElec());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (litElec >= 0) {
            lithiumItem.setName(litElec + "%");
        } else {
            lithiumItem.setName("0%");
        }
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
