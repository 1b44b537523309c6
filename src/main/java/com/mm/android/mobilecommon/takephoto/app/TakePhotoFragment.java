/*
 * Owns a TakePhoto that is made on first use and reports to this fragment, and passes every
 * activity result to it. The three listener methods do nothing, so subclasses override only those
 * they need.
 */
package com.mm.android.mobilecommon.takephoto.app;

import android.content.Intent;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.takephoto.model.TResult;

/**
 * A fragment that can take or pick a picture; subclasses hear the outcome.
 */
public class TakePhotoFragment extends BaseFragment implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this, this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes through getTakePhoto rather than the field, so a result that arrives after
        // recreation still finds a helper.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTakeSuccess(TResult result) {
    }

    @Override
    public void onTakeFail(TResult result, String msg) {
    }

    @Override
    public void onTakeCancel() {
    }
}
