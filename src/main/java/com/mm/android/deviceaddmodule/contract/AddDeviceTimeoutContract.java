/*
 * Splits the troubleshooting page into two interfaces. The view's methods each either show one set
 * of light hints or buttons, or leave the page by a named route. The presenter receives the error
 * code and device type through initTip, and five separate action clicks.
 */
package com.mm.android.deviceaddmodule.contract;

/**
 * The troubleshooting page of a timeout or error: which actions it offers, and what each does.
 */
public interface AddDeviceTimeoutContract {
    interface AddDeviceTimeoutView {
        void showYellowRedGreenBlueLights();

        void showRedRedGreenGreenLights();

        void showRetryAndWiredOptions(boolean hasWired, boolean hasQRCode);

        void showRetryButton();

        void showWaitRetryQuitOptions();

        void showLightStatusWithQrcode(boolean hasQrcode);

        void showYellowLightStatusWithQrcode(boolean hasQrcode);

        void showRedFlashingLight();

        void showRouterAndNetworkFailed();

        void showRestartButton();

        void showRetryAndQuitButtons();

        void showSingleRetryButton();

        void showConfirmButton();

        void popWifiPwdFragment();

        void openConfigStep();

        void popPowerTipAndPostEvent(boolean isAWS);

        void popShowModelFragment();

        void backToPrevious();

        void popApTipFragment();

        void returnToParentWith7007();

        void returnToParentWith7006();

        void returnToParentWith7008();

        void popAllFragments();

        void popSecurityCheckFragment();

        void openReconfigStep();

        void popBackStack();

        void postTimeoutNotifyEvent();

        void openRecoveryStep();

        void openHelpStep();

        void showUploadDeviceLogDialog();
    }

    /**
     * The five onActionNClick methods take no arguments, so whatever a click means has to come
     * from state the presenter keeps, such as what initTip received.
     */
    interface AddDeviceTimeoutPresenter {
        void initTip(int errorCode, String devType);

        void onAction1Click();

        void onAction2Click();

        void onAction3Click();

        void onAction4Click();

        void onAction5Click();
    }
}
