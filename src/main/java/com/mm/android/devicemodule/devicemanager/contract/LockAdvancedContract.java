/*
 * Splits the lock's advanced page into a presenter and a view. The presenter reads the Intent,
 * loads the settings and changes each switch or volume. The view is told per row whether it is
 * shown, checked, loading, failed or disabled.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * A door lock's advanced settings (device_id, channel_id of the intent): face and touch opening,
 * the open-door message, wide dynamic range, and the talk ("talksound") and prompt ("playsound")
 * volumes, 0 (mute) to 5.
 */
public interface LockAdvancedContract {
    interface Presenter extends MvpPresenter {
        void init(Intent intent);

        boolean isLoaded();

        void loadSettings();

        /**
         * key picks the talk or prompt volume, so this getter and setVolume serve both volume
         * rows.
         */
        int getVolume(String key);

        void setVolume(String key, int level);

        void setFaceOpeningEnabled(boolean enabled);

        void setTouchOpeningEnabled(boolean enabled);

        void setOpenDoorPushEnabled(boolean enabled);

        void setWideDynamicEnabled(boolean enabled);
    }

    interface LockAdvancedView extends IBaseView {
        void setFaceOpeningLayoutVisible(boolean enable);

        void setTouchOpeningLayoutVisible(boolean enable);

        void setWideDynamicLayoutVisible(boolean enable);

        void setTalkVolumeVisible(boolean enable);

        void setPromptVolumeVisible(boolean enable);

        void setTalkVolumeName(int nameResId);

        void setPromptVolumeName(int nameResId);

        void setFaceOpeningChecked(boolean checked);

        void setTouchOpeningChecked(boolean checked);

        void setWideDynamicChecked(boolean checked);

        void setOpenDoorPushChecked(boolean checked);

        /**
         * Marks failure of the whole load; each volume row has its own failure mark below.
         */
        void showLoadFailed();

        void showTalkVolumeLoadFailed();

        void showPromptVolumeLoadFailed();

        /**
         * Sets one loading state for all switch rows at once, besides the per-switch loading
         * setters.
         */
        void setSwitchesLoading(boolean loading);

        void setFaceOpeningLoading(boolean loading);

        void setTouchOpeningLoading(boolean loading);

        void setWideDynamicLoading(boolean loading);

        void setOpenDoorPushLoading(boolean loading);

        void setTalkVolumeLoading(boolean loading);

        void setPromptVolumeLoading(boolean loading);

        /**
         * Disabling is declared apart from visibility, so a row can stay shown yet not take input.
         */
        void disableTouchOpening();

        void disableTalkVolume();

        void disablePromptVolume();

        void disableWideDynamic();

        void disableOpenDoorPush();
    }
}
