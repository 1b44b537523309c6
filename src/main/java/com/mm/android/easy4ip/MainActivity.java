/*
 * Hosts the app's three-tab home screen (devices, messages, me) and ties together startup work,
 * push-notification routing, network-change handling and account prompts. onCreate calls
 * initialize, which saves a passed server address and starts launch logic. It then binds the login
 * listener service, builds the tabs, loads unread counts and subscribes for device updates, and
 * finally runs the bind-email and country prompt chain, registers the receiver and checks the
 * rating triggers. EventBus subscribers react to logout, notification, device, cloud-storage and
 * UI-action events, mostly by refreshing tab badges, posting follow-up events or opening screens.
 * Badge updates write to ImageView fields that exist only after the tabs are built, and the static
 * lastNetworkType carries the previous network across activity instances.
 */
package com.mm.android.easy4ip;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mm.android.services.AppServices;
import com.mm.android.common.tab.TabSetupHelper;
import com.mm.android.common.baseclass.BaseFragmentActivity;
import com.mm.android.common.baseclass.MessageEvent;
import com.mm.android.devicemodule.devicemainpage.view.DeviceMainPageFragment;
import com.mm.android.easy4ip.tabs.MainTabController;
import com.mm.android.easy4ip.tabs.TabSwitchListener;
import com.mm.android.easy4ip.me.MeTabFragment;
import com.mm.android.easy4ip.me.myprofile.ModifyCountryActivity;
import com.mm.android.easy4ip.services.MultiLoginListenerService;
import com.mm.android.easy4ip.share.utils.ShareHelper;
import com.mm.android.devicehomemodule.views.MyCustomScrollViewPager;
import com.mm.android.logic.app.launch.LaunchManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceDbManager;
import com.mm.android.logic.params.ServiceAddressInfo;
import com.mm.android.logic.util.AppPrefs;
import com.mm.android.logic.util.StringUtils;
import com.mm.android.messagemodule.ui.mvp.view.MessageFragment;
import com.mm.android.messagemodule.utils.AlarmMessageParser;
import com.mm.android.messagemodule.utils.MessageUnreadStore;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.dialog.RateDialog;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceEvent;
import com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageUpdateEvent;
import com.mm.android.mobilecommon.eventbus.event.LoginOutEvent;
import com.mm.android.mobilecommon.eventbus.event.common.NotificationEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.eventbus.event.user.GotoLoginEvent;
import com.mm.android.mobilecommon.eventbus.event.user.ReLoginEvent;
import com.mm.android.mobilecommon.eventbus.event.user.UiActionEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.jjevent.JjEventTracker;
import com.mm.android.mobilecommon.utils.ConnectionLogger;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.LocationUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.usermodule.bind.UserChangeActivity;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.fingerPrint.FingerprintNavigator;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2PLoginManager;
import com.vezel.android.defendercuard.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import rx.Subscriber;

/**
 * Implements TabSwitchListener, so other screens can move the pager through switchTab, which also
 * records the index that is saved across recreation.
 */
public class MainActivity extends BaseFragmentActivity implements TabSwitchListener {

    LayoutInflater inflater;
    private TabHost tabHost;
    MyCustomScrollViewPager viewPager;
    MainTabController tabController;
    private LoginServiceConnection loginServiceConnection;
    NetworkChangeReceiver networkReceiver;
    /**
     * tabClasses, tabTitleIds and tabIconIds are parallel arrays indexed by tab position: 0 is
     * devices, 1 is messages and 2 is me. setupTabs and createTabView rely on all three having the
     * same length and order.
     */
    private Class[] tabClasses = new Class[]{DeviceMainPageFragment.class, MessageFragment.class, MeTabFragment.class};
    private int[] tabTitleIds = {R.string.mobile_common_device, R.string.tab_message_text, R.string.tab_me_text};
    private int[] tabIconIds = {R.drawable.device_tab_selector, R.drawable.message_tab_selector, R.drawable.me_tab_selector};
    /**
     * Filled in by createTabView while the tabs are built. updateMessageTabIcon and
     * updateMeTabIcon dereference these fields, so they must not run before setupTabs.
     */
    private ImageView messageTabIcon;
    private ImageView meTabIcon;
    /**
     * Built lazily on the first showRatingDialog call and reused for every later call.
     */
    private RateDialog rateDialog;
    /**
     * Static, so the last seen network type name outlives this activity. onNetworkChanged compares
     * against it to detect a switch away from or onto WIFI, and sets it back to null when no
     * network is connected.
     */
    private static String lastNetworkType = null;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * posts to that thread's looper. The fingerprint guides are posted through it so they run
     * after the current message has finished.
     */
    Handler handler = new Handler();

    /**
     * Request codes for the bind-email and country screens; onActivityResult uses them to decide
     * how to resume the prompt chain.
     */
    private int bindEmailRequestCode = 1;
    private int countryRequestCode = 2;


    /**
     * Shared by subscribeDeviceList and refreshUnreadMessages. Every path (next value, completion
     * or error) ends in updateMessageTabIcon, so the badge is redrawn even when the subscription
     * fails. onDestroy unsubscribes it and sets it to null.
     */
    private Subscriber<Integer> deviceListSubscriber = new Subscriber<Integer>() {
        @Override
        public void onCompleted() {
            updateMessageTabIcon();
        }

        @Override
        public void onError(Throwable e) {
            updateMessageTabIcon();
        }

        @Override
        public void onNext(Integer integer) {
            onMessageTabRefresh(integer);
        }

        public void onMessageTabRefresh(Integer integer) {
            updateMessageTabIcon();
        }
    };

    /**
     * Time of the last accepted WIFI-related network change, used by onNetworkChanged to drop a
     * broadcast that follows within 150 ms. Zero means the next broadcast is always accepted.
     */
    private long lastNetworkChangeTime = 0;

    /**
     * Opens the message carried by a push bundle. It only acts when "isPush" is true and a
     * "message" extra is present. Call and SOS pushes are judged by their age, measured from
     * "MESSAGE_NOTIFY_TIME".
     */
    private void handlePushIntent(Bundle arguments) {
        if (null != arguments && arguments.getBoolean("isPush")) {
            // Age limits in milliseconds: 90 s for SOS alarms and 30 s for talk calls.
            int warningIngoreTimeForSos = 90 * 1000;
            int warningIgnoreTime = 30 * 1000;
            UniMessageInfo messageInfo = (UniMessageInfo) arguments.getSerializable("message");
            if (null != messageInfo) {
                long notifyTime = arguments.getLong("MESSAGE_NOTIFY_TIME");
                // For a talk-call push that is older than 30 s, or that arrives while a call is
                // already playing, the message type is rewritten to videoMotion. It then falls
                // through and opens like any other alarm. A fresh call opens directly with its
                // "isAp" flag and skips the SOS branch.
                if (arguments.getBoolean("talkCallId", false)) {
                    if (System.currentTimeMillis() - notifyTime > warningIgnoreTime || LCConfiguration.isCallPlaying) {
                        ((UniAlarmMessageInfo) messageInfo).setAlarmMessageType(UniAlarmMessageType.videoMotion.name());
                    } else {
                        AppServices.getMessageService().openMessage(messageInfo, arguments.getBoolean("isAp", false));
                        return;
                    }
                }
                // An SOS alarm less than 90 s old opens with the AP flag forced to false. For
                // example, a push received 40 s ago opens here, while one received 100 s ago takes
                // the else branch.
                if (arguments.getBoolean("sosAlarm", false) && System.currentTimeMillis() - notifyTime < warningIngoreTimeForSos) {
                    AppServices.getMessageService().openMessage(messageInfo, false);
                } else {
                    // Any open SOS page and call page are asked to finish before the message
                    // opens, so a stale page does not stay on top of it.
                    EventBus.getDefault().post(new RenameSuccessEvent("event_message_finish_sos_page"));
                    EventBus.getDefault().post(new RenameSuccessEvent("event_message_finish_call_page"));

                    AppServices.getMessageService().openMessage(messageInfo, arguments.getBoolean("isAp", false));
                }
            }
        }
    }

    /**
     * Registered in registerNetworkReceiver and unregistered in onDestroy. It handles two actions:
     * connectivity changes and notification clicks, whose extras go straight to handlePushIntent.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //如果接受的是网络变化的广播，判断网络类型并进行处理
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onNetworkChanged();
            } else if ("com.mm.android.easy4ip.NotificationClickReceiver".equals(action)) {
                handlePushIntent(intent.getExtras());
            }
        }
    }

    /**
     * Asks the device provider to refresh one device. The callback is empty, so this code only
     * triggers the refresh and ignores its result.
     */
    private void requestDeviceInfo(String deviceId) {
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {

            }
        });
    }

    /**
     * True when at least 180 days have passed since the stored first-login time, and false when
     * the stored value is zero or negative. Integer division gives the day threshold: after 200
     * days, 17,280,000,000 ms / 180 = 96,000,000, and / 86,400,000 = 1, which is >= 1. After 179
     * days the result is 0.
     */
    private boolean isOverHalfYear() {
        boolean tag = false;

        if (PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_SUCCESS_LOGIN_FLAG") <= 0) {
            tag = false;
        } else {
            LogUtils.log("32752", "login again time -> " + System.currentTimeMillis() +
                    " after format  ->" + DateUtils.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") +
                    " isOverHalfYear ->" + String.valueOf(((System.currentTimeMillis() - PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_SUCCESS_LOGIN_FLAG")) / 180 / (24 * 60 * 60 * 1000) >= 1)));

            tag = ((System.currentTimeMillis() - PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_SUCCESS_LOGIN_FLAG")) / 180 / (24 * 60 * 60 * 1000) >= 1);
        }
        return tag;
    }

    /**
     * Inflates one tab indicator with the title and icon for the given index. It keeps the
     * ImageView of the message tab (index 1) and the me tab (index 2) so their badges can be
     * swapped later.
     */
    private View createTabView(int index) {
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_main, null);
        ImageView img = (ImageView) tabIndicator.findViewById(R.id.tab_img);
        TextView txt = (TextView) tabIndicator.findViewById(R.id.tab_txt);
        txt.setText(getString(tabTitleIds[index]));
        if (index == 1) {
            messageTabIcon = img;
        } else if (index == 2) {
            meTabIcon = img;
        }
        img.setImageResource(tabIconIds[index]);
        return tabIndicator;
    }

    /**
     * Starts the fingerprint guide in "second" mode; showThirdFingerprint is the same with
     * "third".
     */
    private void showSecondFingerprint() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FingerprintNavigator.startFingerprintGuide(MainActivity.this, "second");
            }
        });
    }

    /**
     * Reacts to a connectivity broadcast. It disconnects or reconnects the P2P login, raises the
     * NetworkSwitchFlags when the device leaves WIFI, drops a rapid repeat WIFI broadcast, and
     * logs the transition from lastNetworkType to the new type.
     */
    private void onNetworkChanged() {
        // When no network is available the P2P login is disconnected first. The active-network
        // check below then runs anyway and normally logs the loss a second time.
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {

            P2PLoginManager.getInstance().disconnect();

            ConnectionLogger.log(false, lastNetworkType, "null");

        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network: the loss is logged and lastNetworkType is cleared, so the next
        // connection is treated as one with no previous type.
        if (null == info) {
            ConnectionLogger.log(false, lastNetworkType, "null");
            lastNetworkType = null;
        } else {
            if (info != null && info.isConnected()) {

                P2PLoginManager.getInstance().connect();

                // With a known previous type, moving from WIFI to another type raises the three
                // leftWifi flags. A change that stays on WIFI, or that comes onto WIFI, goes
                // through the 150 ms filter.
                if (null != lastNetworkType) {
                    if (lastNetworkType.equals("WIFI")) {
                        if (!info.getTypeName().equals("WIFI")) {
                            NetworkSwitchFlags.leftWifiPrimary = true;
                            NetworkSwitchFlags.leftWifiSecondary = true;
                            NetworkSwitchFlags.leftWifiTertiary = true;
                        } else {
                            //间隔确认有效。太快接二连三了
                            long offset = System.currentTimeMillis() - lastNetworkChangeTime;
                            // Example: one accepted broadcast at time t stores t. A second at
                            // t+100 ms has an offset below 150, so it resets the stamp to 0 and
                            // returns without logging or updating lastNetworkType. A third at
                            // t+120 ms then sees a huge offset and is accepted.
                            if (offset < 150) {
                                lastNetworkChangeTime = 0;
                                return;
                            }
                            lastNetworkChangeTime = System.currentTimeMillis();
                        }
                    } else {
                        if (info.getTypeName().equals("WIFI")) {
                            //间隔确认有效。太快接二连三了
                            long offset = System.currentTimeMillis() - lastNetworkChangeTime;
                            if (offset < 150) {
                                lastNetworkChangeTime = 0;
                                return;
                            }
                            lastNetworkChangeTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    // With no previous type, any first connection that is not WIFI also raises the
                    // leftWifi flags.
                    if (!info.getTypeName().equals("WIFI")) {
                        NetworkSwitchFlags.leftWifiPrimary = true;
                        NetworkSwitchFlags.leftWifiSecondary = true;
                        NetworkSwitchFlags.leftWifiTertiary = true;
                    }
                }

                // Only accepted connections reach here. They log the old-to-new transition and
                // remember the new type name for the next broadcast.
                ConnectionLogger.log(true, lastNetworkType, info.getTypeName());
                lastNetworkType = info.getTypeName();
            } else {
                ConnectionLogger.log(false, lastNetworkType, "null");
                lastNetworkType = null;
            }
        }

    }

    /**
     * Builds the rating dialog on first use. Any change to the rating opens the app store page.
     */
    private void showRatingDialog() {
        if (null == rateDialog) {
            rateDialog = new RateDialog.Builder(this)
                    .setCancelable(true)
                    .setCancelText(R.string.common_cancel)
                    .setHint(R.string.rate_hint)
                    .setMessage(R.string.rate_message)
                    .setRatingListener(new RateDialog.RatingListener() {
                        @Override
                        public void onRatingChanged2(View ratingBar, float rating) {
                            LocationUtils.openAppStore(MainActivity.this);
                        }
                    }).build();
        }
        rateDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Decides whether to show the rating prompt. A prompt is due after 180 days since the first
     * login, after 7 days since the first home-page load, or after at least 10 successful
     * shared-device plays. The dialog appears once even if several are due, and then each due
     * trigger is reset.
     */
    private void checkRatingTriggers() {
        // 如果第一次登陆没完成
        if (PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_SUCCESS_LOGIN_FLAG") == 0) {
            // A stored value of 0 means the time has not been recorded yet, so the current time is
            // stored. This also re-arms the 180-day trigger after it has been reset to 0 below.
            PreferenceHelper.getInstance(this).putLong("NEW_IMOU_FIRST_SUCCESS_LOGIN_FLAG", System.currentTimeMillis());

            LogUtils.log("32752", "NEW_IMOU_FIRST_SUCCESS_LOGIN_FLAG time -> " + System.currentTimeMillis() +
                    " after format  ->" + DateUtils.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
        }

        // Home-page load time is stamped only while the stored value is 0. After the 7-day prompt
        // it is set to -1, which this check and isOverAWeek both skip, so that trigger fires at
        // most once.
        if (PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_LOAD_HOME_PAGE_FLAG") == 0) {
            PreferenceHelper.getInstance(this).putLong("NEW_IMOU_FIRST_LOAD_HOME_PAGE_FLAG", System.currentTimeMillis());

            LogUtils.log("32752", "NEW_IMOU_FIRST_LOAD_HOME_PAGE_FLAG time -> " + System.currentTimeMillis() +
                    " after format  ->" + DateUtils.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
        }

        // 180天  7天   10次
        if (isLoginRatingDue() || isHomePageRatingDue() || isSharePlayRatingDue()) {
            // Each due check is evaluated again after the dialog is shown, and only the due ones
            // are reset.
            showRatingDialog();
        }
        // Resetting to 0 lets the next checkRatingTriggers call stamp a new first-login time, so
        // the 180-day prompt can recur.
        if (isLoginRatingDue()) {
            PreferenceHelper.getInstance(this).putLong("NEW_IMOU_FIRST_SUCCESS_LOGIN_FLAG", 0l);
            LogUtils.log("showRatingDialog", "180天 弹窗");
        }
        if (isHomePageRatingDue()) {
            PreferenceHelper.getInstance(this).putLong("NEW_IMOU_FIRST_LOAD_HOME_PAGE_FLAG", -1l);
            LogUtils.log("showRatingDialog", "7天 弹窗");
        }
        if (isSharePlayRatingDue()) {
            PreferenceHelper.getInstance(this).putInt("SHARER_DEVICE_PLAY_SUCCESS_COUNT", -1);
            LogUtils.log("showRatingDialog", "10次 弹窗");
        }

    }

    private boolean isLoginRatingDue() {
        return isOverHalfYear();
    }

    private boolean isHomePageRatingDue() {
        return isOverAWeek();
    }

    /**
     * Same day arithmetic as isOverHalfYear, with 7 in place of 180. For example, 8 days gives
     * 691,200,000 / 7 / 86,400,000 = 1, which means due, while 6 days gives 0.
     */
    private boolean isOverAWeek() {
        boolean tag = false;

        if (PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_LOAD_HOME_PAGE_FLAG") <= 0) {
            tag = false;
        } else {
            LogUtils.log("32752", "login again time -> " + System.currentTimeMillis() +
                    " after format  ->" + DateUtils.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") +
                    " isOverHalfYear ->" + String.valueOf(((System.currentTimeMillis() - PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_LOAD_HOME_PAGE_FLAG")) / 7 / (24 * 60 * 60 * 1000) >= 1)));

            tag = ((System.currentTimeMillis() - PreferenceHelper.getInstance(this).getLong("NEW_IMOU_FIRST_LOAD_HOME_PAGE_FLAG")) / 7 / (24 * 60 * 60 * 1000) >= 1);
        }
        return tag;
    }

    /**
     * True once the stored count reaches 10. After a prompt it is set to -1, so the count must
     * climb past 9 again before the next prompt.
     */
    private boolean isSharePlayRatingDue() {
        return (PreferenceHelper.getInstance(this).getInt("SHARER_DEVICE_PLAY_SUCCESS_COUNT") >= 10);
    }

    /**
     * Startup sequence run from onCreate after the layout is set. The order matters: the tab
     * controller must exist before setupTabs, and the tabs must exist before the unread store is
     * loaded and anything redraws a badge.
     */
    private void initialize() {
        Easy4ipApplication.isMainActivityRunning = true;

        // 设置服务器地址
        String addr = getIntent().getStringExtra("serviceAddressInfo");
        // An optional "serviceAddressInfo" extra is URL-decoded and saved as the full server
        // address before any service is started.
        if (null != addr) {
            addr = StringUtils.decodeUrl(addr);
            ServiceAddressInfo info = new ServiceAddressInfo();
            info.setAll_Addr(addr);
            AppPrefs.saveServiceAddress(info);
        }

        Bundle arguments = getIntent().getExtras();
        // Missing extras count as no push. A push or a splash launch starts LaunchManager in that
        // mode and triggers the location and country check instead of the country-change and
        // phone-id path.
        boolean isPush = (null == arguments) ? false : arguments.getBoolean("isPush", false);
        boolean splashJump = getIntent().getBooleanExtra("splash2Main", false);
        LaunchManager.getInstance().start(MainActivity.this, isPush || splashJump);

        if (isPush || splashJump) {
            // loc[0] is held in jingdu and loc[1] in weidu, and they are passed to
            // checkCoordinates in the order weidu, jingdu. When the reply is successful (what ==
            // 1) and its Boolean is true, country info is fetched again.
            double[] loc = LocationUtils.getLocation(MainActivity.this);
            final double jingdu = loc[0];
            final double weidu = loc[1];
            UnifiedApi.getAccountProvider().checkCoordinates(weidu, jingdu, new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (msg.what == 1) {
                        Boolean info = (Boolean) msg.obj;
                        if (info) {
                            AppServices.getCountryService().fetchCountryInfo();
                        }
                    } else {
                        BusinessException exception = (BusinessException) msg.obj;
                    }
                }
            });
        } else {
            // Without a push or splash launch, and only when a current country is known, country
            // changes are reported and the phone id is uploaded. A successful upload is recorded
            // in AppPrefs.
            if (!TextUtils.isEmpty(ShareHelper.getCurrentCountry())) {
                UniUserInfo userInfo = UnifiedApi.getAccountProvider().getCurrentUser();
                if (userInfo != null) {
                    ShareHelper.onCountryChanged(userInfo.getPreCountry(), userInfo.getCountry());
                }
                AppServices.getCountryService().uploadPhoneId(new MessageCallback() {
                    @Override
                    public void handleBusiness(Message message) {
                        if (1 == message.what) {
                            AppPrefs.setPhoneIdSent(true);
                        }
                    }
                });
            }
        }

        // BIND_AUTO_CREATE creates MultiLoginListenerService if needed and keeps it running while
        // this activity is bound. onDestroy unbinds it.
        loginServiceConnection = new LoginServiceConnection();
        Intent loginIntent = new Intent();
        loginIntent.setClass(MainActivity.this, MultiLoginListenerService.class);
        bindService(loginIntent, loginServiceConnection, this.BIND_AUTO_CREATE);

        tabController = new MainTabController(this);

        inflater = LayoutInflater.from(this);
        // setupTabs fills the tab icon fields that the later badge calls need. initMessageModule
        // loads the unread store before subscribeDeviceList can trigger a redraw of the message
        // badge.
        setupTabs();
        initMessageModule();
        subscribeDeviceList();

        // Registering the receiver and refreshing the me-tab badge come after the prompts start.
        // The rating check runs last, so its dialog can appear together with the other prompts.
        checkAccountPrompts();

        registerNetworkReceiver();
        updateMeTabIcon();

        checkRatingTriggers();
    }

    /**
     * Prompt chain: first the bind-email dialog, then the missing-country dialog, and then
     * onMainPageReady. Each dialog's buttons, or the result of the screen it opens, carry the
     * chain on to the next step.
     */
    private void checkAccountPrompts() {
        if (!showBindEmailIfNeeded()) {
            if (!checkCountryMissing()) {
                refreshLoginState();
            }
        }
    }

    /**
     * Returns true only when the bind-email dialog is shown. The per-user flag is cleared before
     * showing, so the dialog appears at most once for each user id.
     */
    private boolean showBindEmailIfNeeded() {
        boolean result = false;
        long uid = UnifiedApi.getAccountProvider().getUserId();
        // The key is the user id followed by the flag name, and it defaults to true, so a user who
        // has never been asked gets the dialog.
        boolean needAlert = PreferenceHelper.getInstance(this).getBoolean(uid + "IS_NEED_ALERT_BIND_EMAIL_DIALOG", true); //弹框标志
        boolean isBindEmail = UnifiedApi.getAccountProvider().needBindEmail();
        if (needAlert && isBindEmail) {
            result = true;
            PreferenceHelper.getInstance(this).putBoolean(uid + "IS_NEED_ALERT_BIND_EMAIL_DIALOG", false);
            showBindEmailDialog();
        }


        return result;
    }

    /**
     * Cancel moves on to the country check. Bind opens UserChangeActivity for a result, and
     * onActivityResult continues with the country check when bindEmailRequestCode comes back.
     */
    private void showBindEmailDialog() {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.user_account_info_please_bind_email_for_normal_use)
                .setNegativeButton(R.string.common_button_cancel, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                        if (!checkCountryMissing()) {
                            refreshLoginState();
                        }
                    }
                })
                .setPositiveButton(R.string.user_account_info_bind, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                        // The computed show type is passed with bindEmailRequestCode, so the
                        // returning result can be matched in onActivityResult.
                        int showType = RequestCodeHelper.getRequestCode(1073741824, 3);
                        UserChangeActivity.start(MainActivity.this, showType, bindEmailRequestCode);
                    }
                })
                .create();
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Returns true and shows the country dialog when the current user's country code is empty.
     * Cancel goes straight to refreshLoginState, and the settings button opens
     * ModifyCountryActivity with an empty country code for a result.
     */
    private boolean checkCountryMissing() {
        boolean result = false;
        String countryCode = UnifiedApi.getAccountProvider().getCurrentUser().getCountry();
        if (TextUtils.isEmpty(countryCode)) {
            result = true;

            new CommonDialog.CommonDialogBuilder(this)
                    .setTitle(R.string.country_tip_title)
                    .setMessage(R.string.country_tip_content)
                    .setNegativeButton(R.string.common_cancel, new CommonDialog.ClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                            refreshLoginState();
                        }
                    })
                    .setPositiveButton(R.string.go_to_setting, new CommonDialog.ClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                            Intent intent = new Intent();
                            intent.putExtra("ACCOUNT_COUNTRY_CODE", "");
                            intent.setClass(MainActivity.this, ModifyCountryActivity.class);
                            startActivityForResult(intent, countryRequestCode);
                        }
                    })
                    .create().show(getSupportFragmentManager(), null);

        }
        return result;
    }

    /**
     * Final step of the prompt chain. Every path through the bind-email and country prompts ends
     * here.
     */
    private void refreshLoginState() {
        AppServices.getMessageService().onMainPageReady();
    }

    /**
     * The receiver listens for connectivity changes and for the in-app notification-click action.
     */
    private void registerNetworkReceiver() {
        // network
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This is the same action string as ConnectivityManager.CONNECTIVITY_ACTION, which
        // onReceive compares against.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.mm.android.easy4ip.NotificationClickReceiver");
        // From Android 13 only the system and this app may send to it: the click action opens the
        // message it carries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    // tab init
    private void setupTabs() {
        viewPager = (MyCustomScrollViewPager) this.findViewById(R.id.pager);
        // The offscreen limit equals the tab count, so all three fragments stay loaded when the
        // user swipes between tabs.
        viewPager.setOffscreenPageLimit(tabClasses.length);
        tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setup();
        TabSetupHelper tabSetupHelper = new TabSetupHelper(this, tabHost, viewPager, tabController);
        for (int i = 0, len = tabClasses.length; i < len; i++) {
            // Tab specs are tagged "0", "1" and "2" by position, and each is paired with the
            // fragment class at the same index.
            tabSetupHelper.addTab(tabHost.newTabSpec("" + i).setIndicator(createTabView(i)), tabClasses[i], null);
        }

        tabHost.getTabWidget().setDividerDrawable(null);

    }

    private void showThirdFingerprint() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FingerprintNavigator.startFingerprintGuide(MainActivity.this, "third");
            }
        });
    }

    /**
     * Opens the account-safety screen through the account provider, passing true.
     */
    private void openAccountSafety() {
        UnifiedApi.getAccountProvider().openAccountSafety(true);

    }

    /**
     * Back sends the whole task to the background instead of finishing, so this activity and its
     * tabs stay alive. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            moveTaskToBack(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Acts only while logged in. Code -2 logs the user out. Code -1 decodes the event message and
     * shows the matching error text, and any other code shows the error text for that code. Every
     * case then refreshes the login state.
     */
    @Subscribe
    public void onLoginOutEvent(LoginOutEvent loginOutEvent) {
        if (UnifiedApi.getAccountProvider().isLoggedIn()) {
            int code = loginOutEvent.getCode();
            String extra = loginOutEvent.getMessage();
            if (code == -2) {
                UnifiedApi.getAccountProvider().logout();
            } else if (code == -1) {
                showToast(ErrorCodeUtils.getErrorMessage(com.mm.android.mobilecommon.utils.EncodingUtils.decode(extra)));
            } else {
                showToast(ErrorCodeUtils.getErrorMessage(code));
            }
            ShareHelper.refreshLogin(this, false);
        }
    }

    /**
     * Super runs first so that base-class handling of MessageEvent still happens. Keys that none
     * of these branches match are ignored here.
     */
    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        if (event.getKey().equals(LCConfiguration.KEY_SWITCH_TO_FIRST_TAB)) {
            switchTab(0);
            // After switching to the first tab, other listeners are told that the tab is now
            // selected.
            EventBus.getDefault().post(new MessageEvent(LCConfiguration.KEY_FIRST_TAB_SELECTED) {
            });
        } else if (event.getKey().equals("checkFingerprintEnrolled")) {
            showThirdFingerprint();
        } else if (event.getKey().equals("gotoAccountSafety")) {
            openAccountSafety();
        } else if (event.getKey().equals("showSettingAccountTip")) {
            ShareHelper.showTip(this, "showSettingAccountTip");
        } else if (event.getKey().equals("iKnow")) {
            // The "iKnow" key shows the missing-country dialog again when the country is still
            // empty; the boolean result is not used here.
            checkCountryMissing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UiActionEvent event) {
        String action = event.getAction();
        if (UiActionEvent.SHOW_SECOND_FINGERPRINT.equals(action)) {
            showSecondFingerprint();
        } else if (UiActionEvent.SHOW_THIRD_FINGERPRINT.equals(action)) {
            showThirdFingerprint();
        }
    }

    /**
     * Dispatches on the concrete event type. Events with no code are dropped. Device events look
     * up the device by code, notification events branch on their key, and any other event whose
     * code is "userExperiencePlan" redraws the me badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event == null || event.getCode() == null) {
            return;
        }

        // For a DeviceEvent the code is a device id. A device missing from the local database is
        // skipped.
        if (event instanceof DeviceEvent) {
            String deviceId = event.getCode();
            Device device = DeviceDbManager.getInstance().getDevice(deviceId);
            if (device != null) {
                ShareHelper.updateDevice(device);
            }
        } else if (event instanceof NotificationEvent) {
            String key = event.getCode();
            if ("event_message_unread_change".equals(key)) {
                refreshUnreadMessages();
            } else if ("event_message_pushcenter_unread_change".equals(key)) {
                updateMessageTabIcon();
            } else if ("event_message_new_alarm_message".equals(key)
                    || "event_message_new_personal_message".equals(key)
                    || "event_message_new_system_message".equals(key)
                    || "event_message_new_video_message".equals(key)
                    || "event_message_new_nice_day".equals(key)
                    || "event_message_on_offline".equals(key)
                    ) {
                // The payload of a new-message notification is JSON text parsed by
                // AlarmMessageParser. The stored unread count is replaced with the count recorded
                // for that alarm type.
                String messageContent = (String) ((NotificationEvent) event).getPayload();
                LogUtils.log("32752", "MainActivity new message content ->" + messageContent);
                if (!TextUtils.isEmpty(messageContent)) {

                    try {
                        AlarmMessageParser alarmMessageParser = new AlarmMessageParser.AlarmMessageParserBuilder(messageContent).build();

                        int count = MessageUnreadStore.unreadCountForType(alarmMessageParser.getAlarmType());
                        MessageUnreadStore.setUnreadCount(count);

                        // Arming-mode (Home, Disarm, Away) and online/offline messages change
                        // device state, so the device named in the message is refreshed.
                        if (UniAlarmMessageType.Home.name().equalsIgnoreCase(alarmMessageParser.getAlarmType())
                                || UniAlarmMessageType.Disarm.name().equalsIgnoreCase(alarmMessageParser.getAlarmType())
                                || UniAlarmMessageType.Away.name().equalsIgnoreCase(alarmMessageParser.getAlarmType())
                                || UniAlarmMessageType.online.name().equalsIgnoreCase(alarmMessageParser.getAlarmType())
                                || UniAlarmMessageType.offline.name().equalsIgnoreCase(alarmMessageParser.getAlarmType())
                                ) {
                            requestDeviceInfo(alarmMessageParser.getDeviceId());
                        }

                    } catch (JSONException e) {
                        // On a parse failure the unread count and device refresh are skipped, but
                        // the badge below is still redrawn.
                        e.printStackTrace();
                    }
                }
                updateMessageTabIcon();
                // These two checks compare the whole payload string, ignoring case, with the type
                // name. A match posts DEVICE_LIST_CHANGED so the device list reloads.
                if (UniAlarmMessageType.deviceShare.name().equalsIgnoreCase(messageContent)) {
                    EventBus.getDefault().post(new com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent(com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent.DEVICE_LIST_CHANGED) {
                    });
                }
                if (UniAlarmMessageType.unbindDevice.name().equalsIgnoreCase(messageContent)) {
                    EventBus.getDefault().post(new com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent(com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent.DEVICE_LIST_CHANGED) {
                    });
                }
            } else if ("pay_success".equalsIgnoreCase(key)) {
                // A successful payment marks the channel's cloud storage as in use. The serial
                // defaults to "" and the channel to "0", and then a CloudStorageEvent is posted.
                // Nothing happens without a bundle.
                Bundle bundle = ((NotificationEvent) event).getBundle();
                if (null != bundle) {
                    String deviceSncode = bundle.getString("DEVICE_SNCODE", "");
                    String channelId = bundle.getString("CHANNEL_INDEX", "0");
                    UnifiedApi.getDeviceProvider().updateChannelStatus(deviceSncode, channelId, DHChannel.StorageStatus.using.name(), "");
                    EventBus.getDefault().post(new CloudStorageEvent());
                }
            }
        } else if ("userExperiencePlan".equalsIgnoreCase(event.getCode())) {
            // Redraws the me badge when the user-experience-plan flag may have changed.
            updateMeTabIcon();
        }

    }

    /**
     * Re-runs the device subscription with the same subscriber as subscribeDeviceList, passing
     * false instead of true as the first flag. The result reaches the message badge through that
     * subscriber.
     */
    private void refreshUnreadMessages() {
        AppServices.getMessageService().subscribeDevices(deviceListSubscriber, false, true);
    }

    /**
     * Any nonzero stored count, including a negative one, shows the unread variant. Zero restores
     * the normal message icon from tabIconIds[1].
     */
    private void updateMessageTabIcon() {
        if (MessageUnreadStore.getUnreadCount() != 0) {
            messageTabIcon.setImageResource(R.drawable.message_tab_unread_selector);
        } else {
            messageTabIcon.setImageResource(tabIconIds[1]);
        }
    }


    /**
     * The me tab shows its normal icon when the "userExperiencePlan" flag is set and the unread
     * variant otherwise.
     */
    private void updateMeTabIcon() {
        boolean isOK = ShareHelper.isFlagSet("userExperiencePlan");
        meTabIcon.setImageResource(isOK ? R.drawable.me_tab_selector : R.drawable.me_tab_unread_selector);
    }

    private void initMessageModule() {
        MessageUnreadStore.load();
    }

    /**
     * Keeps currentTabIndex, the tab host and the pager in step. onSaveInstanceState saves that
     * index, so later tab changes should go through this method.
     */
    @Override
    public void switchTab(int index) {
        currentTabIndex = index;
        tabHost.setCurrentTab(index);
        viewPager.setCurrentItem(index);
        ShareHelper.updateTabs(tabHost, this);
    }

    public void subscribeDeviceList() {
        AppServices.getMessageService().subscribeDevices(deviceListSubscriber, true, true);
    }

    /**
     * Resumes the prompt chain. Returning from bind-email re-checks the country, and returning
     * from country settings goes straight to refreshLoginState. The result code is not checked, so
     * a cancelled screen continues the chain as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == bindEmailRequestCode) {
            if (!checkCountryMissing()) {
                refreshLoginState();
            }
        } else if (requestCode == countryRequestCode) {
            refreshLoginState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initialize runs first, so the tabs and services exist before a push started from a
        // notification is opened. The push is handled only when the launch extras contain
        // "isPushStart".
        initialize();
        if (null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().containsKey("isPushStart")) {
            handlePushIntent(getIntent().getExtras());
        }

        JjEventTracker.trackLaunch();
    }

    private int currentTabIndex = 0;

    /**
     * Undoes the work of initialize: it clears the running flag, unbinds the login service,
     * unregisters the receiver, and unsubscribes and releases the device subscriber before the
     * message service is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Easy4ipApplication.isMainActivityRunning = false;
        AppPrefs.setLogEnable(false);
        unbindService(loginServiceConnection);
        loginServiceConnection = null;
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        if (deviceListSubscriber != null) {
            if (!deviceListSubscriber.isUnsubscribed()) {
                deviceListSubscriber.unsubscribe();
            }
            deviceListSubscriber = null;
        }
        AppServices.getMessageService().release();
    }

    /**
     * Only replaces the stored intent so that later getIntent() calls see it. Push extras are
     * handled from onCreate and from the notification-click broadcast.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Restores the tab index saved under "pos" by onSaveInstanceState.
        super.onRestoreInstanceState(bundle);
        switchTab(bundle.getInt("pos"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pos", currentTabIndex);
    }


    /**
     * Queries cloud storage for the event's query. The reply is dropped once the activity is
     * finishing. A successful, non-empty list is posted as a CloudStorageEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCloudStorageEvent(CloudStorageUpdateEvent event) {
        AppServices.getCloudStorageService().queryCloudStorage(event.query, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isFinishing()) {
                    if (msg.what == 1) {
                        List list = (List) msg.obj;
                        if (!list.isEmpty())
                            EventBus.getDefault().post(new CloudStorageEvent(list));
                    }
                }
            }
        });
    }

    /**
     * Both callbacks are empty. Being a static nested class, it holds no reference to the
     * activity; it exists so that bindService can keep the login listener service running.
     */
    private static class LoginServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Re-login and go-to-login events both refresh the login state in the same way as a logout
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogin(ReLoginEvent event) {
        ShareHelper.refreshLogin(this, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvGotoUserLoginEvt(GotoLoginEvent event) {
        ShareHelper.refreshLogin(this, false);
    }
}
