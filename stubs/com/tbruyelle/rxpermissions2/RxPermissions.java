package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions (not served by a registry). The system's permission prompt is not
 * rebuilt: each requested permission is answered with the state the system holds for the app now
 * (a test grants one beforehand through Robolectric's shadow application).
 */
public class RxPermissions {
    private final Context context;

    public RxPermissions(FragmentActivity activity) {
        this.context = activity;
    }

    public RxPermissions(Fragment fragment) {
        this.context = fragment.getActivity();
    }

    public Observable<Permission> requestEach(String... permissions) {
        Permission[] results = new Permission[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = new Permission(permissions[i],
                    ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED);
        }
        return Observable.fromArray(results);
    }
}
