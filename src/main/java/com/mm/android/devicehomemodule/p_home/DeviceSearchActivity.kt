/*
 * Searches the cached device list for the text in the search box and shows the matches in an
 * expandable result list, then routes taps on results to detail, settings, player or React Native
 * screens. A search runs when the keyboard's search action fires, and again when a device event
 * arrives. It asks the presenter for matching device lites and IoT items and hands both to
 * showSearchResults, which rebuilds the shared flat item list and notifies the adapter. If the
 * cache is still empty, the first page of devices is loaded before searching. The adapter's expand
 * callbacks look up the full entity through the presenter inside main-thread coroutines before
 * navigating.
 */
package com.mm.android.devicehomemodule.p_home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.lc.lib.dispatch.util.ActionHelper
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper
import com.mm.android.devicehomemodule.R
import com.mm.android.devicehomemodule.adpater.search.ChildItem
import com.mm.android.devicehomemodule.adpater.search.ParentItem
import com.mm.android.devicehomemodule.adpater.search.SearchResultAdapter
import com.mm.android.devicehomemodule.adpater.search.SearchResultAdapter.ExpandListener
import com.mm.android.devicehomemodule.constract.SearchContract.SearchView
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper
import com.mm.android.devicehomemodule.presenter.SearchPresenter
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity
import com.mm.android.mobilecommon.common.Constants
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker
import com.mm.android.mobilecommon.entity.device.DHAp
import com.mm.android.mobilecommon.entity.device.DHApLite
import com.mm.android.mobilecommon.entity.device.DHChannel
import com.mm.android.mobilecommon.entity.device.DHChannelLite
import com.mm.android.mobilecommon.entity.device.DHDevice
import com.mm.android.mobilecommon.entity.device.DHDeviceLite
import com.mm.android.mobilecommon.entity.device.DHIot
import com.mm.android.mobilecommon.entity.rn.StartRNExtendParam
import com.mm.android.mobilecommon.entity.rn.StartRNHomeModule
import com.mm.android.mobilecommon.eventbus.event.BaseEvent
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent
import com.mm.android.unifiedapimodule.UnifiedApi
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper

import kotlinx.android.synthetic.main.device_search_activity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceSearchActivity : BaseMvpFragmentActivity<SearchPresenter<SearchView>>(),
    View.OnClickListener, ExpandListener, SearchView {

    companion object

    private lateinit var inputMethodManager: InputMethodManager
    /**
     * Flat list the adapter draws: IoT items first, then each ParentItem followed directly by its
     * ChildItems. It is cleared and refilled in place rather than replaced, because this instance
     * is the one passed to the adapter below.
     */
    private val items: MutableList<Any> = ArrayList()
    private val adapter = SearchResultAdapter(items)

    /**
     * Nothing happens if the view is no longer active. Only the four device-change codes below
     * trigger a new search with the box's current text; any other code stops after the base
     * handling.
     */
    override fun onMessageEvent(event: BaseEvent?) {
        super.onMessageEvent(event)
        if (!isViewActive()) {
            return
        }

        // Refresh the current search results when the device list changes
        val action = event?.getCode()
        if ("event_message_device_deleted" == action
            || "devicelite_updated_action" == action
            || ApPairEvent.AP_PAIRED_ACTION == action
            || ApPairEvent.AP_REMOVED_ACTION == action
        ) {
            val deviceLites = presenter.searchDeviceLites(search_textview.text.toString())
            val iots = presenter.searchIots(search_textview.text.toString())
            showSearchResults(deviceLites, iots)
        }

    }

    override fun createPresenter() {
        presenter = SearchPresenter(this)
    }

    /**
     * The layout and the lateinit inputMethodManager are both set before super.onCreate. The
     * editor listener built in initViews uses inputMethodManager when the search action fires.
     */
    override fun onCreate(paramBundle: Bundle?) {
        setContentView(R.layout.device_search_activity)
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        super.onCreate(paramBundle)
    }

    override fun initViews() {
        search_cancel_text.setOnClickListener(this)

        adapter.bindExpandListener(this)

        device_search_recyclerview.layoutManager = LinearLayoutManager(this)

        device_search_recyclerview.adapter = adapter
        // Reacts only to IME_ACTION_SEARCH: it hides the keyboard, then searches. Returning false
        // leaves the action unconsumed, so the platform's default handling still runs.
        search_textview.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                val deviceCacheManager = UnifiedApi.getDeviceCacheManager()
                // With cached data the search runs at once; otherwise the search is deferred until
                // the device load completes.
                if (!deviceCacheManager.isCacheEmpty()) {
                    val deviceLites = presenter.searchDeviceLites(search_textview.text.toString())
                    val iots = presenter.searchIots(search_textview.text.toString())
                    showSearchResults(deviceLites, iots)
                } else {
                    waitForDeviceCacheHasData()
                }
            }
            false
        }
    }

    override fun initData() {

    }

    /** An empty cache fills once the device list loads: loads it, then searches the box's text. */
    private fun waitForDeviceCacheHasData() {
        // Requests page 0 with the helper's page size. The callback checks isViewActive because
        // the activity may have closed before the load returns, and it reads the box's text at
        // callback time, so edits made during the load are what get searched.
        UnifiedApi.getDeviceProvider().loadDevices(0, com.mm.android.devicehomemodule.helper.DeviceMainPageHelper.pageSize,
            object : com.mm.android.mobilecommon.base.MessageCallback() {
                override fun handleBusiness(msg: android.os.Message) {
                    if (isViewActive()) {
                        showSearchResults(presenter.searchDeviceLites(search_textview.text.toString()),
                            presenter.searchIots(search_textview.text.toString()))
                    }
                }
            })
    }

    /**
     * Example: one IoT item plus device A with two channels (expandable) and one AP gives items =
     * [iot, Parent(A), Child(ch1), Child(ch2), Child(ap1)], and A's children list holds those
     * three ChildItems. The "no device" view is hidden if either list has entries and shown only
     * when both are empty.
     */
    private fun showSearchResults(deviceLites: List<DHDeviceLite>, iots: List<DHIot>) {
        items.clear()

        if (iots.isNotEmpty()) {
            items.addAll(iots)
            device_list_no_device_find.visibility = View.GONE
        }
        if (deviceLites.isNotEmpty()) {
            val size = deviceLites.size
            var index = 0
            while (index < size) {
                val deviceLite = deviceLites[index]
                val parentItem = ParentItem(deviceLite)
                items.add(parentItem)
                val parentChildItems = mutableListOf<Any>()

                // Channel children are added only when the device has channels and canExpandLite
                // allows it. Otherwise the parent gets no channel rows.
                if (deviceLite.channelLites.isNotEmpty() && DeviceStateChecker.canExpandLite(
                        deviceLite
                    )
                ) {
                    val childItems = parentChildItems
                    val channelLiteSize = deviceLite.channelLites.size
                    var channelLiteIndex = 0
                    while (channelLiteIndex < channelLiteSize) {
                        val channelLiteItem: Any =
                            ChildItem(deviceLite.channelLites[channelLiteIndex])
                        childItems.add(channelLiteItem)
                        channelLiteIndex++
                        items.add(channelLiteItem)
                    }
                    parentItem.setChildren(childItems)
                }

                // AP rows are added whether or not canExpandLite passed. They go into the same
                // parentChildItems list, so channels come first, then APs, and setChildren
                // receives the combined list.
                if (deviceLite.apLites.isNotEmpty()) {
                    val childItems = parentChildItems
                    val apLiteSize = deviceLite.apLites.size
                    var apLiteIndex = 0
                    while (apLiteIndex < apLiteSize) {
                        val apLiteItem = ChildItem(deviceLite.apLites[apLiteIndex])
                        childItems.add(apLiteItem)
                        apLiteIndex++
                        items.add(apLiteItem)
                    }
                    parentItem.setChildren(childItems)
                }
                index++
            }
            device_list_no_device_find.visibility = View.GONE
        }
        if (deviceLites.isEmpty() && iots.isEmpty()) {
            device_list_no_device_find.visibility = View.VISIBLE
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * The cancel text closes the screen through onBackPressed. The tracking call runs for every
     * click, not only for cancel.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.search_cancel_text) {
            onBackPressed()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * The first matching device category decides the action. Direct, AX and channel-less gateway
     * devices open the detail page, unless the device is shared outside PaaS mode, which shows a
     * toast instead. Cameras and NVRs open settings with channel id "-1". Any other single-channel
     * device opens the player. If the lookup returns null, nothing opens.
     */
    override fun onExpandParent(deviceLite: DHDeviceLite) {
        GlobalScope.launch(Dispatchers.Main) {
            val device = presenter.getDevice(deviceLite.deviceId)
            if (device != null) {
                if (DeviceStateChecker.isDirectDevice(device)) {
                    if (device.isShare && !DeviceDataModuleHelper.isPaasMode()) {
                        showToastInfo(R.string.shared_device_cannot_access_details)
                    } else {
                        openDeviceDetail(device)
                    }
                } else if (DeviceDataModuleHelper.isGatewayWithChannels(device)) {
                    // The single-channel check comes before the share check, so a shared gateway
                    // with one channel still opens the player. A gateway with several channels
                    // that is not shared does nothing.
                    if (device.channels.size == 1) {
                        openChannelPlayer(device.channels[0])
                    } else if (device.isShare && !DeviceDataModuleHelper.isPaasMode()) {
                        showToastInfo(R.string.shared_device_cannot_access_details)
                    }
                } else if (DeviceDataModuleHelper.isAxDevice(device)) {
                    if (device.isShare && !DeviceDataModuleHelper.isPaasMode()) {
                        showToastInfo(R.string.shared_device_cannot_access_details)
                    } else {
                        openDeviceDetail(device)
                    }
                } else if (DeviceDataModuleHelper.isGatewayWithoutChannels(device)) {
                    if (device.isShare && !DeviceDataModuleHelper.isPaasMode()) {
                        showToastInfo(R.string.shared_device_cannot_access_details)
                    } else {
                        openDeviceDetail(device)
                    }
                } else if (
                    DeviceStateChecker.isCameraDevice(device)
                    || DeviceStateChecker.isNvrDevice(device)
                ) {
                    DeviceMainPageHelper.openDeviceSettings(
                        this@DeviceSearchActivity,
                        device.deviceId,
                        "-1",
                        DeviceMainPageHelper.ChildType.CHANNEL,
                        Constants.DeviceSettingType.DEV_SETTING
                    )
                } else if (device.channels.size == 1) {
                    openChannelPlayer(device.channels[0])
                }
            }
            // This runs after every branch, including a null device, so the soft input mode is
            // always set to pan once the tap is handled.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    private fun openDeviceDetail(device: DHDevice) {
        // The detail page is reached by ARouter path and receives only the device id.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/DHDeviceModule/activity/DeviceDetailActivity")
            .withString("device_id", device.deviceId).navigation()
    }

    private fun openApSettings(ap: DHAp?) {
        if (ap != null) {
            val bundle = Bundle()
            bundle.putString("device_id", ap.deviceId)
            // ap_id is left out of the bundle when it is empty or equals "-1", so the settings
            // screen gets only the device id in that case.
            if (!TextUtils.isEmpty(ap.apId) && "-1" != ap.apId) {
                bundle.putString("ap_id", ap.apId)
            }
            bundle.putInt(
                "DEVICE_SETTING_TYPE_PARAM",
                Constants.DeviceSettingType.DEV_SETTING.ordinal
            )
            bundle.putInt("request_code", 0)
            UnifiedApi.getAppProvider().goDeviceSettingActivity(this, bundle)
        }
    }

    /**
     * A null channel opens nothing. The channel key combines the device id, the channel id and a
     * share flag of 1 or 0. greenChannel() makes ARouter skip its interceptors for this
     * navigation.
     */
    private fun openChannelPlayer(channel: DHChannel?) {
        if (channel != null) {
            val bundle = Bundle()
            bundle.putString(
                "CHANNEL_UUID",
                DeviceStateChecker.buildChannelKey(
                    channel.deviceId, channel.channelId,
                    if (channel.isShared) 1 else 0
                )
            )

            bundle.putBoolean("IS_VIDEO_ONLINE", true)
            bundle.putBoolean("is_go_live_share", false)
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(bundle).greenChannel().navigation()
        }
    }

    /**
     * Channel lites open the player and AP lites open AP settings. Any other type is ignored. A
     * null lookup result is absorbed by the null checks in openChannelPlayer and openApSettings.
     */
    override fun onExpandChild(dataInfo: Any) {
        if (dataInfo is DHChannelLite) {
            GlobalScope.launch(Dispatchers.Main) {
                val channel = presenter.getChannel(dataInfo.deviceId, dataInfo.channelId)
                openChannelPlayer(channel)
            }
        } else if (dataInfo is DHApLite) {
            GlobalScope.launch(Dispatchers.Main) {
                val ap = presenter.getAp(dataInfo.deviceId, dataInfo.apId)
                openApSettings(ap)
            }
        }
    }

    /**
     * Builds a React Native start request whose module key is the IoT product id. It passes device
     * id, product id, app language and share status as extended params, then navigates through the
     * request's url with ActionHelper.
     */
    override fun onExpandIot(dataInfo: Any) {
        if (dataInfo is DHIot) {
            GlobalScope.launch(Dispatchers.Main) {
                val iot = presenter.getIot(dataInfo.deviceId, dataInfo.productId)
                val startRNHomeModule = StartRNHomeModule<StartRNExtendParam>()
                startRNHomeModule.moduleKey = iot.productId
                startRNHomeModule.extendParam = StartRNExtendParam().apply {
                    deviceId = iot.deviceId
                    productId = iot.productId
                    language = UnifiedApi.getAppProvider().language
                    shareStatus = iot.shareStatus
                }
                ActionHelper.doAction(this@DeviceSearchActivity, startRNHomeModule.url)
            }
        }
    }
}
