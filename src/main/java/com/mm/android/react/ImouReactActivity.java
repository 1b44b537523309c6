/*
 * A React Native host activity that adds more native packages to the list its base class provides
 * and manages one reusable loading dialog for the React container.
 */
package com.mm.android.react;

import com.BV.LinearGradient.LinearGradientPackage;
import com.cmcewen.blurview.BlurViewPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.horcrux.svg.SvgPackage;
import com.lc.lib.rn.react.RNBaseActivity;
import com.lc.lib.rn.react.ReactContainer;
import com.mm.android.common.customview.LoadingDialog;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.List;

public class ImouReactActivity extends RNBaseActivity implements DefaultHardwareBackBtnHandler, ReactContainer {
    private LoadingDialog loadingDialog = null;

    @Override
    public void showLoading(String text) {
        // Only one dialog is kept: a call while it is already showing returns early, so repeated
        // calls never stack dialogs. The text argument is not used, and the content is always set
        // to "".
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setContent("");
            loadingDialog.setCancelable(true);
        } else {
            if (loadingDialog.isShowing()) {
                return;
            } else {
                loadingDialog.setContent("");
                loadingDialog.setCancelable(true);
            }
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field after dismiss makes the next showLoading build a new dialog;
            // hiding when nothing is showing does nothing.
            loadingDialog = null;
        }
    }

    @Override
    public List<ReactPackage> getReactPackages() {
        // The packages are appended to the list returned by the superclass, so that list must be
        // mutable.
        List<ReactPackage> packages = super.getReactPackages();
        packages.add(new RNViewShotPackage());
        packages.add(new AsyncStoragePackage());
        packages.add(new LinearGradientPackage());
        packages.add(new SvgPackage());
        packages.add(new RNCWebViewPackage());
        packages.add(new BlurViewPackage());
        packages.add(new RNCViewPagerPackage());
        packages.add(new com.zyu.ReactWheelCurvedPickerPackage());
        packages.add(new ARTPackage());
        return packages;
    }

}
