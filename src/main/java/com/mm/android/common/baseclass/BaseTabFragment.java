/*
 * Abstract two-tab fragment built on BaseFragment. createContentView gets the layout from
 * createTabContent, attaches one shared click listener to the four buttons and selects the left
 * tab. The listener sends primary clicks to onPrimaryClick. It switches tabs only when the
 * unselected tab is tapped and the tap is not a fast double click, and it reports each click to
 * SensorsDataAutoTrackHelper. Clicks on the secondary button are only reported.
 */
package com.mm.android.common.baseclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public abstract class BaseTabFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createTabContent must assign all four button fields, because they are used right after
        // it returns.
        contentView = createTabContent(inflater, container, savedInstanceState);

        primaryButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
        leftTab.setOnClickListener(clickListener);
        rightTab.setOnClickListener(clickListener);

        // Runs onLeftTabSelected during view creation, before BaseFragment binds the view with
        // ViewBinder.
        selectLeftTab(leftTab);

        return contentView;
    }

    protected View contentView;
    protected Button primaryButton;
    protected Button secondaryButton;
    protected Button leftTab;
    protected Button rightTab;
    /**
     * Records which tab is active. It starts true and changes only in the two select methods.
     */
    protected boolean leftSelected = true;

    protected abstract View createTabContent(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState);

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (primaryButton == v) {
                onPrimaryClick(v);
            } else if (leftTab == v) {
                // Tapping the tab that is already selected does nothing except report the click.
                if (!leftSelected) {
                    // select left tab
                    if(ClickUtils.isFastDoubleClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    selectLeftTab(v);
                }
            } else if (rightTab == v) {
                if (leftSelected) {
                    // select right tab
                    if(ClickUtils.isFastDoubleClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    selectRightTab(v);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void selectLeftTab(View v) {
        // The selection states and leftSelected are updated before the callback, so the subclass
        // sees them already changed.
        leftTab.setSelected(true);
        rightTab.setSelected(false);
        leftSelected = true;
        onLeftTabSelected(v);
    }

    private void selectRightTab(View v) {
        leftTab.setSelected(false);
        rightTab.setSelected(true);
        leftSelected = false;
        onRightTabSelected(v);
    }

    protected abstract void onPrimaryClick(View v);
    protected abstract void onLeftTabSelected(View v);
    protected abstract void onRightTabSelected(View v);
}
