/*
 * Pages the groups by position through a FragmentStatePagerAdapter. It keeps a list of the live
 * page fragments so the sticky header's state can be pushed to each of them. A pin change sets
 * whether pages may scroll at the bottom, and a collapse change whether they may scroll at the
 * top. A page enters the list when it is made and leaves it when it is destroyed.
 */
package com.mm.android.devicehomemodule.adpater;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mm.android.devicehomemodule.p_home.DeviceGroupContentFragment;
import com.mm.android.devicehomemodule.views.StickyNavLayout;
import com.mm.android.devicehomemodule.views.StickyStateListener;
import com.mm.android.mobilecommon.entity.device.DHGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One DeviceGroupContentFragment per group. Each page's list leaves a pull to the sticky header
 * while the header can still scroll: down until it is fully shown, up until it is pinned.
 */
public class GroupPagerAdapter extends FragmentStatePagerAdapter {
    private List<DHGroup> groups;
    private final StickyNavLayout stickyNavLayout;
    private final List<DeviceGroupContentFragment> pages = new ArrayList<>();

    public GroupPagerAdapter(List<DHGroup> groups, StickyNavLayout stickyNavLayout, FragmentManager fragmentManager) {
        // Only the current page is resumed; the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.groups = groups;
        this.stickyNavLayout = stickyNavLayout;
        stickyNavLayout.addListener(new StickyStateListener() {
            @Override
            public void onPinStateChanged(boolean pinned) {
                for (DeviceGroupContentFragment page : pages) {
                    page.setCanScrollBottom(!pinned);
                }
            }

            @Override
            public void onCollapseStateChanged(boolean collapsed) {
                for (DeviceGroupContentFragment page : pages) {
                    page.setCanScrollTop(!collapsed);
                }
            }
        });
    }

    public List<DHGroup> getGroups() {
        return groups;
    }

    /**
     * The pager sees the new list only after notifyDataSetChanged, which, with getItemPosition
     * below, rebuilds every page.
     */
    public void setGroups(List<DHGroup> groups) {
        this.groups = groups;
    }

    @Override
    public Fragment getItem(int position) {
        final DeviceGroupContentFragment page = DeviceGroupContentFragment.newInstance(groups.get(position).getGroupId());
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed by identity, so a destroyed page no longer receives header state.
        pages.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    /** Pages are made again for the groups as they are now. */
    @Override
    public int getItemPosition(Object object) {
        // Example: after the groups change from A,B to B,C, no page keeps its old slot, so each is
        // made anew from the new list.
        return POSITION_NONE;
    }
}
