package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/** The smart track page: its switch, and the auto zoom row shown while smart tracking is on. */
public interface AutoZoomContract {
    interface AutoZoomView extends IBaseView {
        /** The smart track switch as the device has it now. */
        void updateSmartTrackState(boolean open);
    }

    interface AutoZoomListener extends AutoZoomView {
        void showAutoZoom(boolean isVisible);

        /** Auto zoom follows a tracked target, so its row shows while smart tracking is on. */
        @Override
        default void updateSmartTrackState(boolean open) {
            showAutoZoom(open);
        }
    }
}
