package com.mm.android.devicemodule.devicemanager.contract;

/**
 * The local recording schedule of a channel.
 */
public interface LocalStoragePeriodContract {
    interface View extends PeriodListContract.View {
    }

    interface Presenter extends PeriodListContract.Presenter {
    }
}
