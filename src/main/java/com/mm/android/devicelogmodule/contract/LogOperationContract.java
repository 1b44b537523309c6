package com.mm.android.devicelogmodule.contract;

/**
 * What the init and login helpers report to the screen that started them.
 */
public interface LogOperationContract {
    interface LogOperationCallback {
        /** The device is initialised and logged in: go on to the log. */
        void startLogDownload();

        /** Initialising or logging in failed. */
        void onOperationFailed();

        /** The log task is asked for again; it starts as the first time. */
        default void restartLogTask() {
            startLogDownload();
        }
    }
}
