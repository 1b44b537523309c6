/*
 * Shows a reset instruction page. newInstance copies a reset step's title, reset text and reset
 * icon URL into the arguments under the three keys. initViews finds the title, text and image
 * views, and initData writes the stored values into them, loading the icon through Glide with a
 * default placeholder. The page has no buttons and no presenter.
 */
package com.mm.android.deviceaddmodule.p_iot.hotspot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;

public class IotHowToResetFragment extends BaseDevAddFragment {

    public static String stepTitleKey = "step_title";
    public static String stepOperateKey = "step_operate";
    public static String stepIconKey = "step_icon";
    private TextView titleText;
    private TextView operateText;
    private ImageView resetImage;

    public static IotHowToResetFragment newInstance(IotNetworkInfo.StepReset stepReset) {
        IotHowToResetFragment fragment = new IotHowToResetFragment();
        Bundle bundle = new Bundle();
        bundle.putString(stepTitleKey, stepReset.getTitle());
        // The reset text is stored under the operate key, so it ends up in the operate text view.
        bundle.putString(stepOperateKey, stepReset.getReset());
        bundle.putString(stepIconKey, stepReset.getResetIcon());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_iot_how_to_reset, container, false);
    }

    @Override
    protected void initViews(View view) {
        resetImage = (ImageView) view.findViewById(R.id.img_hotspot_choose);
        titleText = (TextView) view.findViewById(R.id.tv_step_title);
        operateText = (TextView) view.findViewById(R.id.tv_step_operate);
    }

    @Override
    protected void initData() {
        // Needs the arguments from newInstance. A missing key returns null, which shows as empty
        // text.
        titleText.setText(getArguments().getString(stepTitleKey));
        operateText.setText(getArguments().getString(stepOperateKey));
        // The placeholder stays shown if the icon URL is null or fails to load.
        Glide.with(this).load(getArguments().getString(stepIconKey)).placeholder(R.drawable.iot_add_defaultbg).into(resetImage);
    }
}
