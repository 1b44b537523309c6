/*
 * Hosts a two-tab screen for devices and groups, in which a TabHost strip and a swipeable
 * ViewPager are kept on the same page index. The index lives in selectedIndex, which drives the
 * title's right icon, the description text, which event the right icon posts, and which tab's
 * right text setRightTextEnabled may touch. Tab changes restyle the tab labels and move the pager,
 * and page swipes move the tab host. The title bar finishes the screen, opens search or posts
 * events, and a successful result for request code 1 posts refresh events to subscribers.
 */
package com.mm.android.devicehomemodule.p_devicelist;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.p_group.GroupListFragment;
import com.mm.android.devicehomemodule.p_home.DeviceSearchActivity;
import com.mm.android.easy4ip.tabs.TabSwitchListener;
import com.mm.android.common.tab.TabSetupHelper;
import com.mm.android.devicehomemodule.views.MyCustomScrollViewPager;
import com.mm.android.easy4ip.tabs.MainTabController;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.RefreshEvent;
import com.mm.android.mobilecommon.eventbus.event.DevicesEvent;
import com.mm.android.mobilecommon.eventbus.event.GroupsEvent;
import com.mm.android.mobilecommon.eventbus.event.SortEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

public class DeviceListActivity extends BaseFragmentActivity implements View.OnClickListener, TabSwitchListener, CommonTitle.TitleClickListener {
    protected CommonTitle title;
    private TextView descriptionText;
    MyCustomScrollViewPager pager;
    MainTabController pagerController;
    private TabHost tabHost;
    private int selectedIndex = 0;
    /**
     * Indexed by tab position together with tabTitleIds; the position also becomes each tab's tag.
     */
    private Class[] tabFragments = {DeviceListFragment.class, GroupListFragment.class};
    private int[] tabTitleIds = {R.string.common_devices, R.string.common_groups};
    private ImageView addImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initTitle();
        // Must be created before registerActionReceiver, since initPager hands it to
        // TabSetupHelper.
        pagerController = new MainTabController(this);
        registerActionReceiver();
    }

    public void registerActionReceiver() {
        descriptionText = findViewById(R.id.device_list_tv);
        initPager();
        addImage = findViewById(R.id.device_list_add_iv);
        addImage.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab index, which onRestoreInstanceState reads back.
        outState.putInt("pos", selectedIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as 0, the devices tab, which is also the saved value when no tab
        // change was seen before saving.
        int pos = savedInstanceState.getInt("pos");
        switchTab(pos);
    }

    protected View initTitle() {
        title =  findViewById(R.id.device_list_title);
        // Starts with the sort icon because the devices tab, index 0, is shown first.
        title.initView(R.drawable.mobile_common_title_back,R.drawable.common_image_sort,0);
        title.setIconRight2(R.drawable.common_nav_search);
        title.setOnTitleClickListener(this);
        title.setVisibleBottom(View.GONE);
        title.setBackgroundColor(getResources().getColor(R.color.c56));
        return title;
    }

    private void initPager() {
        pager = findViewById(R.id.device_list_pager);
        // A limit equal to the tab count keeps both tab fragments alive while off screen.
        pager.setOffscreenPageLimit(tabFragments.length);
        pager.setCanScroll(true);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        TabSetupHelper tabHelper = new TabSetupHelper(this, this.tabHost, this.pager,pagerController);
        for(int i = 0,iLen = tabFragments.length; i < iLen; i++) {
            // The tag is the index as a string, for example "1" for groups, which onTabChanged
            // parses back to a position.
            tabHelper.addTab(this.tabHost.newTabSpec("" + i).setIndicator(this.createTabView(i)), this.tabFragments[i], (Bundle)null);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @SensorsDataInstrumented
            @Override
            public void onTabChanged(String s) {
                // Tab clicks move the pager here, while onPageSelected moves the tab host after
                // swipes, so both stay on one index.
                selectedIndex = Integer.parseInt(s);
                pager.setCurrentItem(Integer.parseInt(s));
                // The selected label gets 24sp with color c40 and every other label 16sp with c41,
                // matching the start state from createTabView; children without tab_txt are
                // skipped.
                for(int i = 0; i < tabHost.getTabWidget().getChildCount(); ++i) {
                    TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_txt);
                    if (Integer.parseInt(s) == i) {
                        if(tv != null) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            tv.setTextColor(DeviceListActivity.this.getResources().getColor(R.color.c40));
                        }
                    } else if(tv != null) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv.setTextColor(DeviceListActivity.this.getResources().getColor(R.color.c41));
                    }
                }
                // Index 0 shows the sort icon and the devices text; any other index shows the edit
                // icon and the groups text.
                title.setIconRight(selectedIndex == 0?R.drawable.common_image_sort:R.drawable.common_image_edit);
                descriptionText.setText(selectedIndex == 0?getResources().getString(R.string.device_center_devices_description):
                        getResources().getString(R.string.device_center_groups_description));
                SensorsDataAutoTrackHelper.trackTabHost(s);
            }
        });
        this.pager.setOnPageChangeListener((ViewPager.OnPageChangeListener)(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);
            }
        }));
    }

    private View createTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.device_tab_list, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_txt);
        textView.setText(tabTitleIds[position]);
        // Tab 0 starts styled as selected to match the initial selectedIndex of 0.
        if(position == 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            textView.setTextColor(getResources().getColor(R.color.c40));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(getResources().getColor(R.color.c41));
        }
        return view;
    }

    @Override
    public void onTitleClick(int left) {
        // Ids other than the three handled here are ignored.
        switch(left) {
            case CommonTitle.ID_LEFT:
                finish();
                return;
            case CommonTitle.ID_RIGHT:
                // Any index other than 0 posts the groups event.
                if(selectedIndex == 0)
                    EventBus.getDefault().post(new DevicesEvent(""));
                else
                    EventBus.getDefault().post(new GroupsEvent(""));
                return;
            case CommonTitle.ID_RIGHT_2:
                startActivity(new Intent(this, DeviceSearchActivity.class));
                return;
        }
    }

    @Override
    public void switchTab(int position) {
        // Updates the same index, title icon and description as onTabChanged and moves both tab
        // host and pager, but sets no label styles itself.
        selectedIndex = position;
        tabHost.setCurrentTab(position);
        pager.setCurrentItem(position);
        title.setIconRight(selectedIndex == 0?R.drawable.common_image_sort:R.drawable.common_image_edit);
        descriptionText.setText(selectedIndex == 0?getResources().getString(R.string.device_center_devices_description):
                getResources().getString(R.string.device_center_groups_description));
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks, including those on the add image, are only reported to the tracking helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setRightTextEnabled(boolean enabled, boolean isGroup) {
        // Only a call matching the current tab acts; for example, with index 0, a call with
        // isGroup true changes nothing.
        if(isGroup && selectedIndex == 1){
            title.getTextViewRight().setEnabled(enabled);
        }
        if(!isGroup && selectedIndex == 0){
            title.getTextViewRight().setEnabled(enabled);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful result for request code 1, the groups tab first gets a SortEvent; a
        // refresh event and an AP pair refresh event are then posted for either tab.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (selectedIndex == 1)
                EventBus.getDefault().post(new SortEvent());
            EventBus.getDefault().post(
                    new RefreshEvent("")
            );
            EventBus.getDefault().post(
                    new ApPairEvent(ApPairEvent.ACTION_REFRESH){

                    }
            );
        }
    }
}
