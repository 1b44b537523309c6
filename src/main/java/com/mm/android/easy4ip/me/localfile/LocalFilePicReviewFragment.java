/*
 * Full-screen viewer that pages through the photos it gets in its arguments, starting at the given
 * index and showing the current page as position/total in the title. Arguments are read before the
 * pager is built, since the adapter and the starting page come from them. The left title icon
 * finishes the hosting activity. The static instance holds this fragment from onCreate until
 * onDestroy.
 */
package com.mm.android.easy4ip.me.localfile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mm.android.common.annotation.InjectView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.localfile.adapter.ReviewPagerAdapter;
import com.mm.android.mobilecommon.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Used for displaying a preview of local photos
 */
public class LocalFilePicReviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static LocalFilePicReviewFragment instance = null;
    @InjectView(id = R.id.localfile_pic_review_title)
    private CommonTitle title;

    private int position;
    private ArrayList<String> paths = new ArrayList();
    private JazzyViewPager pager;
    private ReviewPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, so it points at the newest viewer.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.readArguments();
        this.setupPager(rootView);
        return rootView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.localfile_pic_review_fragment, container, false);
    }

    private void readArguments() {
        // The index defaults to 0, and a missing path list becomes empty.
        this.position = this.getArguments().getInt("index", 0);
        this.paths = this.getArguments().getStringArrayList("paths");
        this.savePortraitFlag(this.getArguments().getBoolean("is_port"));
        if (this.paths == null) {
            this.paths = new ArrayList();
        }

        // An index past the end is clamped to the last photo; with an empty list it becomes -1 and
        // the title shows 0/0.
        if (this.position >= this.paths.size()) {
            this.position = this.paths.size() - 1;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the shared ImageLoader so page image loads end with the viewer.
        ImageLoader.getInstance().stop();
        super.onDestroy();
        instance = null;
        System.gc();
    }

    private void setupPager(final View rootView) {
        this.setupTitle();
        this.pager = (JazzyViewPager)rootView.findViewById(R.id.viewpager);
        this.pager.setFadeEnabled(true);
        this.pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        this.pagerAdapter = new ReviewPagerAdapter(this.getActivity(), this.paths, this.pager);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // Opens on the photo tapped in the grid, using the clamped index.
        this.pager.setCurrentItem(this.position);
    }

    private void setupTitle() {
        this.title.setIconLeft(R.drawable.mobile_common_title_back);
        this.title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onTitleClick(int id) {
                // Only the left icon acts; the right one is hidden below.
                if (id == CommonTitle.ID_LEFT) LocalFilePicReviewFragment.this.finishReview();
            }
        });
        this.title.setVisibleRight(View.GONE);
        this.updateTitleText();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the stored position in step with swipes so the title counter stays current.
        this.position = position;
        this.updateTitleText();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTitleText() {
        // Position is zero-based, so the third of eight photos shows as 3/8; an empty or missing
        // list shows 0/0.
        this.title.setTitleTextCenter(this.paths != null && this.paths.size() != 0 ? "" + (this.position + 1) + "/" + this.paths.size() : "0/0");
    }

    /**
     * Sets RESULT_CANCELED. LocalFilePicFragment started this activity with request code 0, which
     * neither it nor LocalFileFragment handles, so that result changes nothing there.
     */
    public void finishReview() {
        // Finishing the hosting activity closes the viewer.
        this.getActivity().setResult(Activity.RESULT_CANCELED);
        this.getActivity().finish();
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.savePortraitFlag(true);
        } else {
            this.savePortraitFlag(false);
        }
    }

    private void savePortraitFlag(boolean isPortrait) {
        Bundle result = new Bundle();
        result.putBoolean("is_port", isPortrait);
    }
}
