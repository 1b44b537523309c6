/*
 * Narrows the requested permissions to those not yet granted. If none remain it reports success at
 * once; otherwise it asks through RxPermissions and handles one combined result. A grant calls
 * onGranted. A denial, unless the callback is null or shouldSkip returns true, shows a dialog that
 * cannot be cancelled: its ignore button calls onIgnored, and its other button opens the app's
 * system settings page. The dialog text comes from getPermissionExplanation.
 */
package com.mm.android.mobilecommon.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.dialog.CommonDialog;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests; on denial shows a dialog leading to the app settings.
 */

public class PermissionHelper {

    /**
     * shouldSkip is asked only after a denial; returning true suppresses the dialog, so onIgnored
     * is then never called.
     */
    public interface PermissionCallback {
        void onGranted();

        boolean shouldSkip();

        void onIgnored();
    }

    private RxPermissions permissionRequester;
    private FragmentActivity activity;

    public PermissionHelper(Fragment fragment) {
        // getActivity is null while the fragment is detached, and every later call uses this
        // activity, so the fragment should be attached when the helper is built.
        activity = fragment.getActivity();
        permissionRequester = new RxPermissions(fragment);
    }

    public PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
        permissionRequester = new RxPermissions(activity);
    }

    private void showRationale(Permission permission, final PermissionCallback callback) {
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);

        builder
                .setTitle(R.string.mobile_common_permission_apply)
                .setCancelable(false)
                .setMessage(getPermissionExplanation(permission.name.split(",")[0]))
                .setNegativeButton(R.string.mobile_common_common_ignore, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                        if (callback != null) {
                            callback.onIgnored();
                        }
                    }
                })
                .setPositiveButton(R.string.mobile_common_common_go_setting, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // The settings screen returns to the activity's onActivityResult with
                        // request code 291; this helper does not read that result.
                        activity.startActivityForResult(intent, 291);
                        dialog.dismiss();
                    }
                });
        CommonDialog dialog = builder.create();
        // Together with setCancelable(false), this leaves the two buttons as the only way out of
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(activity.getSupportFragmentManager(), null);

    }

    public void requestPermissions(String[] permissions, final PermissionCallback callback) {
        List<String> requestingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Example: with CAMERA already granted and RECORD_AUDIO not, only RECORD_AUDIO is
            // requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestingPermissions.add(permission);
            }
        }
        // An empty permissions array also lands here and reports onGranted.
        if (requestingPermissions.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            // requestEachCombined emits a single Permission for the whole set, and it counts as
            // granted only when every requested permission was granted.
            permissionRequester.requestEachCombined(requestingPermissions.toArray(new String[requestingPermissions.size()]))
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permissionResult) {
                            if (permissionResult.granted) {
                                if (callback != null) {
                                    callback.onGranted();
                                }
                            } else {
                                // With a null callback a denial is dropped silently.
                                if (callback != null && !callback.shouldSkip()) {
                                    showRationale(permissionResult, callback);
                                }
                            }
                        }
                    });
        }
    }

    public boolean hasPermission(String permission) {
        // A null or empty name returns false without asking the system.
        return !TextUtils.isEmpty(permission)
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public String getPermissionExplanation(String permission) {
        // This generic text is used for any permission not listed below.
        String explanation = activity.getString(R.string.mobile_common_lack_permission_then_exit);
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                explanation = activity.getString(R.string.mobile_common_permission_explain_access_location_usage);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                explanation = activity.getString(R.string.mobile_common_permission_explain_access_location);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                explanation = activity.getString(R.string.mobile_common_permission_explain_read_phone_state);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                explanation = activity.getString(R.string.mobile_common_permission_explain_external_storage);
                break;
            case Manifest.permission.CAMERA:
                explanation = activity.getString(R.string.mobile_common_permission_explain_camera);
                break;
            case Manifest.permission.GET_ACCOUNTS:
                explanation = activity.getString(R.string.mobile_common_permission_explain_get_accounts);
                break;
            case Manifest.permission.RECORD_AUDIO:
                explanation = activity.getString(R.string.mobile_common_permission_explain_record_audio);
                break;
            default:
                break;
        }
        return explanation;
    }

}
