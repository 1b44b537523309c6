/*
 * Shows the first step of hotspot setup. initData creates a presenter and asks it to load network
 * info. showNetworkInfo then fills the title, instructions, button label and optional reset link
 * from step one, and builds a ViewPager with one image page and one indicator dot per icon URL.
 * With more than one image, an AutoScrollTask advances the pager every scrollIntervalMs on the
 * handler, wrapping back to the first page, and onDestroyView stops it. The next button and reset
 * link go to the presenter, and the navigation callbacks take the step data and open the matching
 * page.
 */
package com.mm.android.deviceaddmodule.p_iot.hotspot;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.IotHotspotOpenContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.presenter.IotHotspotOpenPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;
import com.mm.android.mobilecommon.widget.GuidePagerAdapter;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class IotHotspotOpenFragment extends BaseDevAddFragment implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener,
        IotHotspotOpenContract.View2 {

    private TextView titleText;
    private TextView operateText;
    private TextView nextButton;
    private TextView howToResetText;

    private ViewPager viewPager;
    private LinearLayout pointLayout;
    /**
     * The same list object is passed to the adapter in initViews and filled in showNetworkInfo
     * before setAdapter is called.
     */
    private ArrayList<View> pageViews;
    private GuidePagerAdapter adapter;
    private AutoScrollTask autoScrollTask = null;
    private Handler handler = null;
    private long scrollIntervalMs = 3000;
    /**
     * Set only by showNetworkInfo. AutoScrollTask.start returns early unless this is true, so a
     * single image never auto-scrolls.
     */
    public boolean multiplePages = false;
    private IotHotspotOpenContract.Presenter presenter;

    public static IotHotspotOpenFragment newInstance() {
        IotHotspotOpenFragment fragment = new IotHotspotOpenFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iot_hotspot_open, container, false);
    }

    @Override
    protected void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_step_title);
        operateText = (TextView) view.findViewById(R.id.tv_step_operate);
        howToResetText = (TextView) view.findViewById(R.id.tv_how_to_reset);
        howToResetText.setOnClickListener(this);
        nextButton = (TextView) view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        pageViews = new ArrayList<>();
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        adapter = new GuidePagerAdapter(pageViews);
        pointLayout = (LinearLayout) view.findViewById(R.id.point_layout);
        autoScrollTask = new AutoScrollTask();
        // Created in the same place as the task it drives. Both must exist before showNetworkInfo
        // can start scrolling.
        handler = new Handler();
    }

    @Override
    protected void initData() {
        presenter = new IotHotspotOpenPresenter(this);
        presenter.loadNetworkInfo();
    }

    @Override
    public void showNetworkInfo(IotNetworkInfo info) {
        List<String> images = new ArrayList<>();
        // Only step one supplies images. If it is null, no pages or dots are built and the texts
        // keep their layout defaults.
        if (info.getStepOne() != null) {
            images.addAll(info.getStepOne().getIcon());
            bindStepOne(info);
        }

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (String url : images) {
            GifImageView imageView = new GifImageView(getContext());
            imageView.setLayoutParams(mParams);
            Glide.with(this).load(url).placeholder(R.drawable.iot_add_defaultbg).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pageViews.add(imageView);

            View point = new View(getContext());
            point.setBackgroundResource(R.drawable.point_normal);
            // Each dot is a plain View sized 20 by 20 pixels with a 45 pixel left margin, because
            // LayoutParams sizes are in pixels.
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(20, 20);
            pointParams.leftMargin = 45;
            pointLayout.addView(point, pointParams);
        }
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Example: three URLs give three pages and three dots, the first dot selected, and
        // auto-scroll started. With zero images neither branch runs, so multiplePages stays false
        // and the dot row keeps its layout visibility.
        if (images.size() > 1) {
            multiplePages = true;
            pointLayout.setVisibility(View.VISIBLE);
            // The pager starts at page 0, so the first dot is marked selected before any scroll
            // callback fires.
            pointLayout.getChildAt(0).setBackgroundResource(R.drawable.point_select);
            startAutoScroll();
        } else if (images.size() == 1) {
            multiplePages = false;
            pointLayout.setVisibility(View.GONE);
        }
    }

    private void bindStepOne(IotNetworkInfo info) {
        titleText.setText(info.getStepOne().getTitle());
        operateText.setText(info.getStepOne().getOperate());
        nextButton.setText(info.getStepOne().getButton());
        // The reset link appears only when a reset step exists and its title is not the empty
        // string; otherwise it is hidden with GONE.
        if (info.getStepReset() != null && !"".equals(info.getStepReset().getTitle())) {
            howToResetText.setText(info.getStepReset().getTitle());
            howToResetText.setVisibility(View.VISIBLE);
        } else {
            howToResetText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every dot is reset to normal first. Then the dot at the scrolled position
        // is marked selected.
        if (position >= 0) {
            for (int j = 0; j < pointLayout.getChildCount(); j++) {
                View point = pointLayout.getChildAt(j);
                point.setBackgroundResource(R.drawable.point_normal);
            }
        }
        // position is the leftmost page being shown, so during a swipe from page 1 to page 2 the
        // dot for page 1 stays selected until the pager settles.
        View point = pointLayout.getChildAt(position);
        point.setBackgroundResource(R.drawable.point_select);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void startAutoScroll() {
        autoScrollTask.start();
    }

    public void stopAutoScroll() {
        autoScrollTask.stop();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            // The next page is not chosen here. The presenter decides, and navigation happens
            // through goToHotspotConnect.
            presenter.dispatchNextStep();
        } else if (id == R.id.tv_how_to_reset) {
            presenter.dispatchHowToReset();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void goToHotspotConnect(IotNetworkInfo.StepTwo stepTwo) {
        DeviceAddNavigator.goToIotHotspotConnectPage(this, stepTwo);
    }

    @Override
    public void goToHowToReset(IotNetworkInfo.StepReset stepReset) {
        DeviceAddNavigator.goToIotHowToResetPage(this, stepReset);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping removes the queued tick so run no longer touches the destroyed pager. Setting
        // the field to null keeps a repeated call from reaching stop on it.
        if (autoScrollTask != null) {
            stopAutoScroll();
            autoScrollTask = null;
        }
    }

    private class AutoScrollTask implements Runnable {
        boolean running = false;

        /**
         * The running flag keeps a second start from posting a second chain. removeCallbacks
         * clears any leftover post, and the first page change comes one full interval after
         * starting.
         */
        public void start() {
            if (!multiplePages)
                return;
            if (!running) {
                running = true;
                handler.removeCallbacks(this);
                handler.postDelayed(this, scrollIntervalMs);
            }
        }

        public void stop() {
            if (running) {
                handler.removeCallbacks(this);
                running = false;
            }
        }

        /**
         * The running check makes a tick that was already queued when stop ran do nothing. Example
         * with three pages: from item 2, 2 + 1 >= 3 wraps to item 0, while from item 0 it moves to
         * item 1. The task then reposts itself for the next interval.
         */
        public void run() {
            if (!running)
                return;
            if (viewPager.getCurrentItem() + 1 >= pageViews.size()) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            handler.postDelayed(this, scrollIntervalMs);
        }
    }
}
