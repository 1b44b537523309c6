/*
 * Backs a ViewPager with fragments that are registered in the same call that adds a TabHost tab.
 * Each addTab call appends the fragment class and arguments, so tab i and page i share index i.
 * Choosing a tab or settling on a page both send the new index through select, which passes it to
 * MainTabController only when it differs from the stored one. The constructor installs this object
 * as the tab listener, pager adapter and page listener.
 */
package com.mm.android.common.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.easy4ip.tabs.MainTabController;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a TabHost's indicators to a ViewPager of fragments, one page a tab; a newly chosen tab,
 * either way, goes to the controller.
 */
public class TabSetupHelper extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final MainTabController controller;
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<Bundle> arguments = new ArrayList<>();
    /**
     * Index last passed to the controller. It starts at 0, so choosing the first tab is not
     * reported until another tab has been chosen first.
     */
    private int selected;

    public TabSetupHelper(FragmentActivity activity, TabHost tabHost, ViewPager viewPager, MainTabController controller) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // built pages stay merely started.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = activity;
        this.tabHost = tabHost;
        this.controller = controller;
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /** Adds a tab whose page is a new fragment of the class, with the arguments. */
    public void addTab(TabHost.TabSpec spec, Class<?> fragmentClass, Bundle args) {
        // TabHost wants content for every tab; it gets a zero-size blank view because the real
        // pages live in the ViewPager.
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View empty = new View(context);
                empty.setMinimumWidth(0);
                empty.setMinimumHeight(0);
                return empty;
            }
        });
        classes.add(fragmentClass);
        arguments.add(args);
        tabHost.addTab(spec);
        // Tells the pager that getCount grew, so it can build the new page.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it holds no fragment for the position yet. classes and
        // arguments are appended together, so the Bundle given with a class becomes that
        // fragment's arguments.
        return Fragment.instantiate(context, classes.get(position).getName(), arguments.get(position));
    }

    @Override
    public void onTabChanged(String tabId) {
        select(tabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    /** The controller hears of a tab once, however many of the two views report it. */
    private void select(int index) {
        if (index != selected) {
            selected = index;
            controller.onTabSelected(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
