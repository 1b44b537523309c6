package com.mm.android.devicemodule.devicemanager.constract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Recording a custom ring (or voice reply) of up to 10 s and uploading it.
 */
public interface RingRecordContract {
    interface Presenter extends MvpPresenter {
        void parseIntent(Intent intent);

        int getTitle();

        int getDescription();

        void uploadRecord(byte[] audio);
    }

    interface View extends IBaseView {
        void onRecordFinished(String url);

        void showDialog(int layoutRes);
    }
}
