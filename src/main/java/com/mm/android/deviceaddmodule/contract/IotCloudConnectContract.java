package com.mm.android.deviceaddmodule.contract;

/**
 * The IoT device is given the Wi-Fi, reaches the cloud and is bound.
 */
public interface IotCloudConnectContract {
    interface View {
        void startBind();

        void onConnectTimeout();

        void goBindFailedPage(int errorcode);

        void markBindStarted();

        void setCountdownTime(int countdownTime);

        void setMiddleTime(int middleTime);

        void goBindSuccessPage();

        void startRnModule(String deviceId, String productId);
    }

    interface Presenter {
        void queryBindStatus();

        void startConnectCloud();

        void bindDevice();

        void cancelConnect();

        void release();
    }
}
