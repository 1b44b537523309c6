/*
 * Template for tip screens that share the fragment_base_tip layout. The root view is inflated once
 * per fragment instance and reused when the view is recreated. Subclasses fill the screen in
 * initCustomView and handle the next and help clicks through abstract hooks, while the confirm
 * checkbox controls whether the next button is enabled.
 */
package com.mm.android.deviceaddmodule.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

/**
 * @function 提示操作基类
 **/

public abstract class BaseTipFragment extends BaseDevAddFragment implements View.OnClickListener {

    protected ImageView tipImage;
    protected TextView tipText;
    protected TextView tipText2;
    protected TextView nextButton;
    protected TextView helpTip;
    protected CheckBox confirmCheckBox;

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root view is detached from its old parent first, because a view can only have
        // one parent. initCustomView therefore runs only on first inflation, not on every view
        // recreation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_base_tip, container, false);
            initCustomView();
        }
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        tipImage = view.findViewById(R.id.tip_img);
        tipText = view.findViewById(R.id.tip_txt);
        tipText2 = view.findViewById(R.id.tip_txt2);
        helpTip = (TextView) view.findViewById(R.id.help_tip);
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        confirmCheckBox = view.findViewById(R.id.cb_confirm);
        nextButton.setOnClickListener(this);
        confirmCheckBox.setOnClickListener(this);
        helpTip.setOnClickListener(this);
    }

    /**
     * Edits the existing layout params in place to full width, wrap-content height and zero
     * margins.
     */
    protected void adjustTipImageLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipImage.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(0, 0, 0, 0);
    }

    /**
     * Empty override: the base onViewCreated is not called, so initViews and initData are not run
     * from here and viewDestroyed is not reset on this path.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            onNextClick();

        }
        else if (id == R.id.cb_confirm) {
            // The next button tracks the checkbox: checked enables it, unchecked disables it.
            nextButton.setEnabled(confirmCheckBox.isChecked());

        }
        else if (id == R.id.help_tip) {
            onHelpClick();

        }
        // Every click is passed to the tracking helper after its own handling, including clicks on
        // unmatched ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected abstract void onHelpClick();

    protected abstract void onNextClick();

    /***
     * custom view and data
     */
    protected abstract void initCustomView();

}
