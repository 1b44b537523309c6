package com.mm.android.deviceaddmodule.contract;

/**
 * The free cloud storage offered after binding.
 */
public interface FreeCloudStorageContract {
    interface View {
        void showStorageInfo(String year, String time);

        void openPreview(String sncode, String channelIndex);
    }
}
