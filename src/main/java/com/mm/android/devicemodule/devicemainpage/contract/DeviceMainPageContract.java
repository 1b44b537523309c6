/*
 * Declares both sides of the device home list as an MVP pair. DisplayView is what the presenter
 * drives: the refresh spinner, the list with its sort state, the list mode, share menus and
 * pop-ups, the message icon and a do-not-disturb dialog. Presenter is what the page calls on user
 * actions and lifecycle events, such as refreshing, loading more, switching mode, live sharing and
 * the advertisement banner. Only declarations are here; call order and threading are set by the
 * implementing classes.
 */
package com.mm.android.devicemodule.devicemainpage.contract;

import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListMode;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListSortState;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

/** The device home list: its page and the presenter that loads the account's devices. */
public interface DeviceMainPageContract {
    interface DisplayView extends IBaseView {
        void stopRefreshing();

        /** Drops the page's pop-ups and pending answers when its view goes. */
        void releaseResources();

        /** nomore: the whole list is loaded; onlyHasIPC: the list has channels to play. */
        void refreshDeviceList(List<DataInfo> list, boolean nomore, ListSortState sortState, boolean onlyHasIPC);

        /** isMore: switching the list mode is offered (some device has several channels). */
        void updateListMode(ListMode listMode, boolean isMore);

        /**
         * The share flow for one channel: a menu, a picker for the share deadline, and a pop-up
         * with a title, a text and a time stamp.
         */
        void showShareMenu(DHChannel channelInfo);

        void showLiveShareDeadline(DHChannel channelInfo);

        void showSharePopup(String title, String content, long longtimeStamp);

        void dismissEndTimeDialog();

        void refreshAdapter();

        void updateMessageIcon(boolean msg);

        void showDisturbDialog();
    }

    interface Presenter extends MvpPresenter {
        void initData();

        void release();

        /**
         * List items are DHDevice or DHChannel objects, as DeviceAdapter casts them; these two
         * methods return the device or channel behind one item.
         */
        DHDevice getDevice(DataInfo item);

        DHChannel getChannel(DataInfo item);

        void onPageVisible();

        void refreshPageState();

        void refreshDevices();

        void loadMoreDevices(boolean silent);

        void reloadDeviceList();

        void updateDevice(String deviceId);

        void switchListMode();

        void playAll();

        void openMessageCenter();

        void confirmDisturb();

        void setDisturbNeverRemind(boolean neverRemind);

        boolean hasAdvertisement();

        String getAdvertisementUrl();

        String getAdvertisementImageUrl();

        void closeAdvertisement(boolean isScroll);

        void onRefreshTipChanged(boolean show, boolean animate);

        void requestLiveShare(boolean needEncry, DHChannel channel);

        void openLiveShare(DHChannel channel, long endTime);

        void modifyLiveShareTime(DHChannel channel, long endTime);

        void closeLiveShare(DHChannel channel);

        void doCameraAction(String deviceId, String channelId, boolean connectStatus);

        boolean needShowLinkageTip(String deviceId, String apId);

        /**
         * The sort state the presenter currently holds, the same kind of value it passes to
         * refreshDeviceList.
         */
        ListSortState getSortState();

        List<DHDevice> getDeviceList();
    }
}
