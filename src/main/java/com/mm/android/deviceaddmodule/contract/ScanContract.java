package com.mm.android.deviceaddmodule.contract;

import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeInfo;

/**
 * The scan page: a read code is parsed, then the cloud says where the add goes on.
 */
public interface ScanContract {
    interface View {
        void showMessage(String message);

        void showMessageById(int messageRes);

        void goTipPage();

        void showAddBoxTip();

        void goAddBoxPage();

        void goDeviceTypePage();

        void goWifiConfigPage();

        void goCloudConnectPage();

        void goNotSupportPage();

        void goDeviceInfoPage(boolean deviceExit, boolean canP2PAdd, String url, String sn);

        void cancelLoading();
    }

    interface Presenter {
        void init();

        void release();

        DeviceCodeInfo parseQrCode(String code, String defaultModel);

        void checkDevice(String sn, String model, String qrCode);
    }
}
