/*
 * Shows an error page after an IoT device bind fails. The integer error code given to newInstance
 * is stored in the fragment arguments, and initData reads it back and hands it to a presenter
 * built with this fragment as its view. The two view callbacks, showErrorTips and
 * showErrorTextTips, differ only in whether the second tip is a string resource or plain text.
 * Both share updateTips for the first and third tips, the image and the next button's visibility.
 * Tapping next clears the stored device serial number and opens the retry page.
 */
package com.mm.android.deviceaddmodule.p_iot.errortip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.IotBindFailedContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.IotBindFailedPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceImageOptions;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IotBindFailedFragment extends BaseDevAddFragment implements View.OnClickListener, IotBindFailedContract.View2 {
    /**
     * Bundle key that newInstance writes the error code under and initData reads it from.
     */
    public static String errorParamsKey = "error_params";
    TextView tipText1;
    TextView tipText2;
    TextView tipText3;
    ImageView failImage;
    TextView nextButton;
    IotBindFailedContract.Presenter presenter;

    public static IotBindFailedFragment newInstance(int errorParams) {
        IotBindFailedFragment fragment = new IotBindFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(errorParamsKey, errorParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iot_bind_failed, container, false);
    }

    @Override
    protected void initViews(View view) {
        tipText1 = (TextView) view.findViewById(R.id.tip_txt);
        tipText2 = (TextView) view.findViewById(R.id.tip_txt2);
        tipText3 = (TextView) view.findViewById(R.id.tip_txt3);
        failImage = (ImageView) view.findViewById(R.id.img_fail_type);
        nextButton = (TextView) view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = new IotBindFailedPresenter(this);
        // The code is dispatched only when arguments exist, so a fragment created without
        // newInstance keeps the layout's default text.
        if (getArguments() != null) {
            int errorParams = getArguments().getInt(errorParamsKey);
            presenter.dispatchErrorParams(errorParams);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            // Empties the serial number held on the shared device-add info singleton before
            // leaving for the retry page.
            DeviceAddInfoManager.getInstance().getDeviceAddInfo().setDeviceSn("");
            DeviceAddNavigator.goToRetryPage(this);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showErrorTips(int tip1, int tip2, int tip3, String imgUrl, boolean showNext) {
        updateTips(tip1, tip3, imgUrl, showNext);
        // A resource id of 0 means no second tip, so the current text is kept; updateTips applies
        // the same rule to the first and third tips.
        if (tip2 != 0)
            tipText2.setText(tip2);
    }

    @Override
    public void showErrorTextTips(int tip1, String tip2, int tip3, String imgUrl, boolean showNext) {
        updateTips(tip1, tip3, imgUrl, showNext);
        // A null or empty string leaves the second tip unchanged instead of blanking it.
        if (!TextUtils.isEmpty(tip2))
            tipText2.setText(tip2);
    }

    /**
     * Every input is optional except showNext: zero ids and an empty or null URL skip their
     * update, but the button visibility is always set. When showNext is false the button uses
     * GONE, so it takes no layout space.
     */
    public void updateTips(int tip1, int tip3, String imgUrl, boolean showNext) {
        if (tip1 != 0)
            tipText1.setText(tip1);
        if (tip3 != 0)
            tipText3.setText(tip3);
        if (!TextUtils.isEmpty(imgUrl))
            ImageLoader.getInstance().displayImage(imgUrl, failImage, DeviceImageOptions.getDisplayOptions());
        nextButton.setVisibility(showNext ? View.VISIBLE : View.GONE);
    }
}
