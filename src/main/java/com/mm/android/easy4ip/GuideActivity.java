/*
 * Shows a four-page swipeable intro and sends the user to login from any page. setupViews inflates
 * the four page layouts into one list and wires each page's login button to the same kind of
 * listener. It then hands the list to GuidePagerAdapter, which adds and removes those same view
 * instances as the ViewPager asks for positions. A login click opens the login screen through the
 * unified API and then finishes this activity, so the guide does not stay on the back stack behind
 * login.
 */
package com.mm.android.easy4ip;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setupViews();
    }

    /**
     * Builds the pages in display order, because the list index is the pager position. The views
     * are inflated with no parent because the adapter attaches them to the pager itself.
     */
    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> pages = new ArrayList<View>();
        View one = inflater.inflate(R.layout.guide_new_one, null);
        View two = inflater.inflate(R.layout.guide_new_two, null);
        View three = inflater.inflate(R.layout.guide_new_three, null);
        View four = inflater.inflate(R.layout.guide_new_four, null);
        pages.add(one);
        pages.add(two);
        pages.add(three);
        pages.add(four);
        // Each page has its own login button id, but all four buttons behave the same.
        one.findViewById(R.id.guide_one_login).setOnClickListener(new LoginClickListener());
        two.findViewById(R.id.guide_two_login).setOnClickListener(new LoginClickListener());
        three.findViewById(R.id.guide_three_login).setOnClickListener(new LoginClickListener());
        four.findViewById(R.id.guide_four_login).setOnClickListener(new LoginClickListener());
        ViewPager pager = (ViewPager) findViewById(R.id.guide_viewpager);
        pager.setAdapter(new GuidePagerAdapter(pages, this));
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens login before reporting the click to the tracking helper. The report still runs,
     * because finish() inside openLogin does not stop this method.
     */
    private class LoginClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            openLogin();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Passes an empty Bundle, so the login screen gets no extra arguments. finish() removes the
     * guide, so Back from the login screen does not come back here.
     */
    private void openLogin() {
        Bundle bundle = new Bundle();
        UnifiedApi.getLoginModule().goToLogin(GuideActivity.this, bundle);
        finish();
    }

    /**
     * Holds the page list it is given, and pager positions map straight to list indices. The
     * activity argument is not kept.
     */
    static class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages;

        GuidePagerAdapter(List<View> pages, Activity activity) {
            this.pages = pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This identity check works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        /**
         * Adds the page view only when the container is a ViewPager, but returns the view in
         * either case so isViewFromObject can match it.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (container instanceof ViewPager) {
                ((ViewPager) container).addView(pages.get(position), 0);
            }
            return pages.get(position);
        }
    }

}
