/*
 * The presenter loads products from an offset and passes isLoadMore on to showTypes, so the view
 * can tell a further page from the first.
 */
package com.mm.android.deviceaddmodule.contract;

import com.mm.android.mobilecommon.entity.deviceadd.IotTypeModelInfo.IotTypeMode;

import java.util.List;

/**
 * The IoT product catalogue, page by page.
 */
public interface IotTypeContract {
    interface View {
        void showTypes(List<IotTypeMode> types, boolean isLoadMore);

        void stopRefresh();
    }

    interface Presenter {
        void loadIotTypes(int offset, boolean isLoadMore);
    }
}
