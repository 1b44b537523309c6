/*
 * Starts the camera or the gallery from the fragment and turns the fragment's forwarded activity
 * result into one listener call: cancel, failure, or success with the picture's file path. The
 * capture URI is kept both in a field and in the fragment's arguments, so a result that arrives
 * after the fragment was recreated can still find it. Callers must pass onActivityResult on, as
 * TakePhotoFragment does.
 */
package com.mm.android.mobilecommon.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.takephoto.model.TImage;
import com.mm.android.mobilecommon.takephoto.model.TResult;
import com.mm.android.mobilecommon.takephoto.uitl.TUriParse;

/**
 * Takes a picture with the camera or picks one from the gallery for a fragment, and tells the
 * listener the file once the fragment gets the result.
 */
public class TakePhoto {
    static final int REQUEST_CAPTURE = 1002;
    static final int REQUEST_GALLERY = 1003;
    private static final String KEY_CAPTURE_URI = "takephoto_capture_uri";

    public interface TakeResultListener {
        void onTakeSuccess(TResult result);

        void onTakeFail(TResult result, String msg);

        void onTakeCancel();
    }

    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri captureUri;

    public TakePhoto(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /** The camera writes the picture to outPutUri. */
    public void pickFromCapture(Uri outPutUri) {
        captureUri = outPutUri;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putParcelable(KEY_CAPTURE_URI, outPutUri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes pass through untouched, so the fragment may start other
        // activities too.
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        // Anything but RESULT_OK, such as backing out of the camera, counts as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.onTakeCancel();
            return;
        }
        // The camera writes to the given URI and returns no data URI, so the saved one is used;
        // the gallery returns its pick in the intent's data.
        Uri uri = requestCode == REQUEST_CAPTURE ? getCaptureUri() : data == null ? null : data.getData();
        String path = TUriParse.getFilePathWithUri(uri, fragment.getActivity());
        if (path == null) {
            listener.onTakeFail(new TResult(null), "no picture at " + uri);
        } else {
            listener.onTakeSuccess(new TResult(new TImage(path)));
        }
    }

    private Uri getCaptureUri() {
        Bundle args = fragment.getArguments();
        // After recreation the field is null while the arguments still hold the URI.
        if (captureUri == null && args != null) {
            captureUri = args.getParcelable(KEY_CAPTURE_URI);
        }
        return captureUri;
    }
}
