/*
 * Lists the IPv4 devices that a NetSDK local-network search finds. It restarts the search about
 * every five seconds, and a sixty-second countdown bounds the whole run. The SDK callback merges
 * each result into foundDevices by trimmed serial number and posts message 1, which copies that
 * list into the adapter on the UI thread. Message 2 runs searchRunnable on TaskExecutor; it stops
 * the previous search handle, starts a new one and schedules the next message 2. When the
 * countdown ends, pending handler messages are dropped, which ends that loop. A tap then opens a
 * password-reset query in reset mode, or otherwise a login or init page.
 */
package com.mm.android.lc.ipDevice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCBEx;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.DEVICE_NET_INFO_EX2;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_STARTSERACH_DEVICE;
import com.company.NetSDK.NET_OUT_DESCRIPTION_FOR_RESET_PWD;
import com.company.NetSDK.NET_OUT_STARTSERACH_DEVICE;
import com.mm.android.lc.ipDevice.play.FragmentLifecycleListener;
import com.mm.android.lc.ipDevice.reset.ResetNavigator;
import com.mm.android.lc.ipDevice.reset.ResetPwdModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IPDeviceSearchListFragment extends BaseMvpFragment
{
  private BaseListAdapter<DEVICE_NET_INFO_EX> adapter;
  private ListView listView;
  Button restartButton;
  /**
   * Read from the arguments in initData; when true, rows are filtered by init status and a tap
   * starts the reset flow instead of login.
   */
  private boolean resetMode;
  LinearLayout nullTipsLayout;
  TextView searchCountText;
  ImageView searchTimeIcon;
  private FragmentLifecycleListener fragmentListener;
  private CommonTitle titleBar;
  /**
   * Guards starting and stopping the SDK search, so a worker run in searchRunnable and the stop in
   * onDestroyView never interleave on searchHandle.
   */
  private Object searchLock = new Object();
  /**
   * Zero means no search is running; written under searchLock but read outside it after a start,
   * hence volatile.
   */
  private volatile long searchHandle;
  MessageCallback titleHelper;
  /**
   * Shared by the SDK callback, the UI refresh and the restart button, so every access locks on
   * the list itself.
   */
  private ArrayList<DEVICE_NET_INFO_EX> foundDevices = new ArrayList();

  /**
   * Merges one search result into foundDevices and posts message 1 whenever the visible list
   * changes. Results with no serial number and non-IPv4 results are dropped.
   */
  private CB_fSearchDevicesCBEx searchCallback = new CB_fSearchDevicesCBEx() {
    @Override
    public void invoke(long pWanDeviceHandle, DEVICE_NET_INFO_EX2 stuDevInfo)
    {
      if ((stuDevInfo == null) || (stuDevInfo.stuDevInfo == null)) {
        return;
      }
      String sn = new String(stuDevInfo.stuDevInfo.szSerialNo).trim();
      LogUtils.debug("cacheLog", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "invoke ", sn);
      if (TextUtils.isEmpty(sn)) {
        LogUtils.debug("cacheLog netsdk exist with empty snCode", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "invoke ", sn);
        return;
      }
      
      if (stuDevInfo.stuDevInfo.iIPVersion != 4)
        return;
      if (stuDevInfo.stuDevInfo == null) {
        return;
      }
      
      // Devices are keyed by trimmed serial number. For a known serial, a changed IP copies the IP
      // and init status; a changed init status alone copies just that. Either case triggers a
      // refresh, and an unchanged repeat is ignored.
      synchronized (foundDevices) {
      for (DEVICE_NET_INFO_EX existed : foundDevices) {
        if (TextUtils.equals(new String(existed.szSerialNo).trim(), new String(stuDevInfo.stuDevInfo.szSerialNo).trim()))
        {
          if (!TextUtils.equals(new String(existed.szIP).trim(), new String(stuDevInfo.stuDevInfo.szIP).trim()))
          {
            LogUtils.debug("cacheLog netsdk exist ip changed", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "invoke ", new String(existed.szIP).trim());
            existed.szIP = stuDevInfo.stuDevInfo.szIP;
            existed.byInitStatus = stuDevInfo.stuDevInfo.byInitStatus;
            handler.sendEmptyMessage(1);
            return;
          }
          if (existed.byInitStatus != stuDevInfo.stuDevInfo.byInitStatus) {
            existed.byInitStatus = stuDevInfo.stuDevInfo.byInitStatus;
            handler.sendEmptyMessage(1);
            return;
          }
          LogUtils.debug("cacheLog netsdk exist", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "invoke ", sn);
          return;
        }
      }
      LogUtils.debug("cacheLog netsdk not exist", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "invoke ", sn);
      // The SDK's own struct is stored, so later IP or status updates change the same object the
      // adapter shows.
      foundDevices.add(stuDevInfo.stuDevInfo);
      }
      handler.sendEmptyMessage(1);
    }
  };
  /**
   * One search cycle, run on TaskExecutor through message 2. Without Wi-Fi it only reschedules
   * itself, so the loop keeps polling until Wi-Fi returns.
   */
  Runnable searchRunnable = new Runnable() {
    @Override
    public void run() {
      LogUtils.debug("cacheLog", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "run ");
      if (isDestroyView) {
        LogUtils.debug("cacheLog netsdk error", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "runnable isDestoryView ");
        return;
      }
      
      boolean isWifiOn = NetworkUtils.isWifiConnected(UnifiedApi.getAppProvider().getAppContext());
      if (!isWifiOn) {
        scheduleNextSearch();
        return;
      }
      
      synchronized (searchLock) {
        // Any running search is stopped before a new one starts, so at most one handle is live at
        // a time.
        if (searchHandle != 0L) {
          INetSDK.StopSearchDevices(searchHandle);
          searchHandle = 0L;
        }
        NET_IN_STARTSERACH_DEVICE info = new NET_IN_STARTSERACH_DEVICE();
        info.cbSearchDevices = searchCallback;
        NET_OUT_STARTSERACH_DEVICE outinfo = new NET_OUT_STARTSERACH_DEVICE();
        searchHandle = INetSDK.StartSearchDevicesEx(info, outinfo);
      }
      // A zero handle means the start failed; the cycle is still rescheduled so a later attempt
      // can succeed.
      if (searchHandle == 0L) {
        // clear the sign bit of the SDK error code
        int code = INetSDK.GetLastError() & 0x7fffffff;
        LogUtils.debug("cacheLog", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "search error ", code);
      }
      
      scheduleNextSearch();
    }
  };
  

  /**
   * Seconds left in the search window; the tick decrements it once a second and the restart button
   * resets it to 60.
   */
  int countdown = 60;
  // bits 6-7 of the init status
  boolean isInitialized(DEVICE_NET_INFO_EX strDeviceInfo) { return (strDeviceInfo.byInitStatus >> 6 & 0x3) == 2; }
  
  // lowest bit of the init status
  boolean needsInit(DEVICE_NET_INFO_EX strDeviceInfo) { byte[] bits = toBitArray(strDeviceInfo.byInitStatus);
    return bits[(bits.length - 1)] == 1;
  }
  
  /**
   * Ticks once a second by reposting itself on searchCountText until countdown reaches zero. At
   * zero it shows the done state and the restart button, and picks the empty-list tip if nothing
   * was found.
   */
  Runnable countdownRunnable = new Runnable() {
    @Override
    public void run() {
      if (isDestroyView) {
        LogUtils.debug("cacheLog netsdk error", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "runnable isDestoryView ");
        return;
      }
      countdown -= 1;
      if (countdown > 0) {
        searchCountText.setText(getString(R.string.p2p_play_search_counting_text, countdown));
        searchCountText.postDelayed(countdownRunnable, 1000L);
      } else {
        // Dropping every pending handler message stops the next scheduled search and any queued
        // refresh. The last SDK search handle stays open until a restart or onDestroyView.
        handler.removeCallbacksAndMessages(null);
        searchCountText.removeCallbacks(countdownRunnable);
        restartButton.setVisibility(View.VISIBLE);
        searchCountText.setText(getString(R.string.p2p_play_search_done));
        searchTimeIcon.setImageResource(R.drawable.ip_device_common_icon_searched);
        if ((foundDevices == null) || (foundDevices.size() == 0)) {
          adapter.clearData();
          adapter.notifyDataSetChanged();
          nullTipsLayout.setVisibility(View.VISIBLE);
          boolean isMyCloud = UnifiedApi.getAppProvider().getAppType() == 1;
          ImageView iv = (ImageView)nullTipsLayout.findViewById(R.id.iv_null_image);
          iv.setImageResource(isMyCloud ? R.drawable.common_pic_nodevice : R.drawable.ip_device_pic_nodevice);
          TextView tv = (TextView)nullTipsLayout.findViewById(R.id.tv_null_tips);
          tv.setText(R.string.p2p_play_text_null_device);
        } else {
          nullTipsLayout.setVisibility(View.GONE);
        }
      }
    }
  };
  
  /**
   * Devices whose serial came back from the login page through a RenameSuccessEvent. A tap on any
   * of these goes to login even if its status says it needs init.
   */
  private ArrayList<DEVICE_NET_INFO_EX> loggedInDevices = new ArrayList();
  /**
   * Message 1 refreshes the list from foundDevices; message 2 runs one search cycle off the UI
   * thread. Both are ignored once the view is destroyed.
   */
  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      if (isDestroyView) {
        LogUtils.debug("cacheLog netsdk error", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "runnable isDestoryView ");
        return;
      }
      
      switch (msg.what) {
      case 1: 
        getActivity().runOnUiThread(new Runnable()
        {
          @Override
          public void run() {
            if (adapter == null) return;
            if ((foundDevices != null) && (foundDevices.size() > 0)) {
              nullTipsLayout.setVisibility(View.GONE);
            } else {
              nullTipsLayout.setVisibility(View.VISIBLE);
            }
            // The adapter is refilled from a locked read, so a callback adding a device mid-copy
            // cannot corrupt the iteration.
            synchronized (foundDevices) {
              adapter.clearData();
              adapter.addData(foundDevices);
            }
            adapter.notifyDataSetChanged();
          }
        });
        break;
      case 2: 
        TaskExecutor.execute(searchRunnable);
      }
    }
  };
  
  /**
   * Splits a byte into eight 0/1 values, most significant first. The byte keeps its sign when
   * shifted, but each step reads only the lowest bit, so every original bit is still read once.
   */
  byte[] toBitArray(byte b)
  {
    byte[] buf = new byte[8];
    for (int i = 7; i >= 0; i--) {
      buf[i] = ((byte)(b & 0x1));
      b >>= 1;
    }
    return buf;
  }
  
  private void scheduleNextSearch() {
    // The delay falls between 5000 and 5099 ms, because Math.random()*100 lies in [0,100) and the
    // cast to int yields 0 to 99.
    int timeout = (int)(Math.random() * 100) + 5000;
    handler.sendEmptyMessageDelayed(2, timeout);
  }
  

  @Override
  protected void onActionReceived(Context context, Intent intent)
  {
    super.onActionReceived(context, intent);
    // Only a Wi-Fi loss shows a toast, and reset mode uses its own message; regaining Wi-Fi is
    // picked up by the next search cycle.
    if (("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) && (getActivity() != null)) {
      boolean isWifiOn = NetworkUtils.isWifiConnected(UnifiedApi.getAppProvider().getAppContext());
      int msgResId = R.string.local_preview_network_disconnect_tip;
      if (!isWifiOn) {
        if (resetMode) {
          msgResId = R.string.device_pwd_reset_wifi_disconnect_tips;
        }
        showToastInfo(msgResId);
      }
    }
  }
  
  @Override
  protected IntentFilter createIntentFilter()
  {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    return intentFilter;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // fragmentListener is set by newInstance before the fragment is added, so it is available
    // here.
    if (fragmentListener != null) {
      fragmentListener.onFragmentViewCreated(getClass().getSimpleName());
    }
  }
  
  @Override
  protected void initViews(View view)
  {
    listView = ((ListView)view.findViewById(R.id.list_view));
    // Rows show the IP, the formatted serial (or "--" when empty) and the detail type (or "--").
    // In reset mode a row is greyed out when the device needs init or is not initialized.
    adapter = new BaseListAdapter<DEVICE_NET_INFO_EX>(R.layout.ip_device_search_list_item, new ArrayList<>(), getContext().getApplicationContext())
    {
      @Override
      public void bindView(ViewHolder holder, DEVICE_NET_INFO_EX item, int position, ViewGroup parent)
      {
        ImageView ivArrow = (ImageView)holder.findView(R.id.iv_right_arrow);
        TextView tvEnableTips = (TextView)holder.findView(R.id.tv_enable_false_tips);
        TextView tvIP = (TextView)holder.findView(R.id.tv_device_ip);
        TextView tvSnCode = (TextView)holder.findView(R.id.tv_sn_code);
        TextView tvType = (TextView)holder.findView(R.id.tv_device_type);
        
        tvIP.setText(new String(item.szIP).trim());
        
        String sn = new String(item.szSerialNo).trim();
        tvSnCode.setText(CryptoUtils.formatSerialNumber(TextUtils.isEmpty(sn) ? "--" : sn));
        
        String type = new String(item.szDetailType).trim();
        tvType.setText(TextUtils.isEmpty(type) ? "--" : type);
        
        boolean needsInit = needsInit(item);
        boolean isInitialized = isInitialized(item);
        
        if ((resetMode) && ((needsInit) || (!isInitialized)))
        {
          ClickUtils.setEnabled(false, new View[] { holder.getView() });
          ivArrow.setVisibility(View.GONE);
          tvEnableTips.setVisibility(View.VISIBLE);
          // needsInit is tested first, so a device that both needs init and is not initialized
          // shows the not-initialized message.
          tvEnableTips.setText(needsInit ? R.string.device_pwd_reset_not_init : R.string.device_pwd_reset_not_support_reset);
        } else {
          ClickUtils.setEnabled(true, new View[] { holder.getView() });
          ivArrow.setVisibility(View.VISIBLE);
          tvEnableTips.setVisibility(View.GONE);
        }
      }
      
      @Override
      public boolean isEnabled(int position) {
        DEVICE_NET_INFO_EX item = getItem(position);
        boolean needsInit = needsInit(item);
        boolean isInitialized = isInitialized(item);
        return !resetMode || ((!needsInit) && (isInitialized));
      }
    };
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A fast repeated tap is ignored, but the click is still reported to tracking.
        if (ClickUtils.isFastDoubleClick()) {
          SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
          return;
        }
        DEVICE_NET_INFO_EX device = adapter.getItem(position);
        // A zero port is replaced with 37777 on the shared object before it is passed on.
        if (device.nPort == 0) {
          device.nPort = 37777;
        }
        if (resetMode) {
          startResetPwd(device);
          SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
          return;
        }
        // Login opens for devices that need no init, or that already passed through login in this
        // session; all others go to the init page.
        if ((!needsInit(device)) || (containsLoggedIn(device))) {
          device.szPassWord = "".getBytes();
          IPDeviceLoginFragment fragment = IPDeviceLoginFragment.newInstance(device);
          getFragmentManager().beginTransaction().setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left, R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out).add(R.id.content, fragment, IPDeviceLoginFragment.class.getSimpleName()).addToBackStack(null).commit();
        }
        else {
          InitDeviceFragment fragment = InitDeviceFragment.newInstance(device);
          getFragmentManager().beginTransaction().setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left, R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out).add(R.id.content, fragment, InitDeviceFragment.class.getSimpleName()).addToBackStack(null).commit();
        }
        

        SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
      }
    });
    titleBar = ((CommonTitle)view.findViewById(R.id.title));
    titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener()
    {
      @Override
      public void onTitleClick(int id) {
        // The left title button goes through the same path as the back key.
        if (id == CommonTitle.ID_LEFT) {
          isBackPressBlocked();
        }
      }
    });
    nullTipsLayout = ((LinearLayout)view.findViewById(R.id.ll_null_tips));
    searchTimeIcon = ((ImageView)view.findViewById(R.id.iv_search_time_count));
    searchCountText = ((TextView)view.findViewById(R.id.tv_time_count_text));
    restartButton = ((Button)view.findViewById(R.id.btn_restart));
    // Initial state: a 60-second countdown, a searching icon, the empty tip and a hidden restart
    // button. The first search starts at once through restartSearch.
    searchCountText.setText(getString(R.string.p2p_play_search_counting_text, countdown));
    searchTimeIcon.setImageResource(R.drawable.ip_device_common_icon_searching);
    searchCountText.postDelayed(countdownRunnable, 1000L);
    nullTipsLayout.setVisibility(View.VISIBLE);
    boolean isMyCloud = UnifiedApi.getAppProvider().getAppType() == 1;
    ImageView iv = (ImageView)nullTipsLayout.findViewById(R.id.iv_null_image);
    iv.setImageResource(isMyCloud ? R.drawable.common_pic_nodevice : R.drawable.ip_device_pic_nodevice);
    TextView tv = (TextView)nullTipsLayout.findViewById(R.id.tv_null_tips);
    tv.setText(R.string.p2p_play_text_null_device);
    restartButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick()) {
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
          return;
        }
        // Resets the whole session: logged-in devices, found devices and the countdown are
        // cleared, and a new search and tick start.
        loggedInDevices.clear();
        restartSearch();
        restartButton.setVisibility(View.GONE);
        countdown = 60;
        searchCountText.setText(getString(R.string.p2p_play_search_counting_text, countdown));
        searchTimeIcon.setImageResource(R.drawable.ip_device_common_icon_searching);
        searchCountText.postDelayed(countdownRunnable, 1000L);
        nullTipsLayout.setVisibility(View.VISIBLE);
        synchronized (foundDevices) {
          foundDevices.clear();
        }
        adapter.clearData();
        adapter.notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    restartButton.setVisibility(View.GONE);
    restartSearch();
  }
  



  @Override
  public void onMessageEvent(BaseEvent event)
  {
    super.onMessageEvent(event);
    if ((event instanceof RenameSuccessEvent)) {
      // Only events from the login page count. The matching found device gets the returned IP and
      // is remembered as logged in, and then login opens again with the returned data.
      if (event.getCode().equals(IPDeviceLoginFragment.class.getSimpleName())) {
        DEVICE_NET_INFO_EX deviceInfo = (DEVICE_NET_INFO_EX)((RenameSuccessEvent)event).getData();
        if (!containsLoggedIn(deviceInfo)) {
          ArrayList<DEVICE_NET_INFO_EX> temp = new ArrayList();
          // A snapshot is iterated, so the lock is not held while scanning and logging.
          synchronized (foundDevices) {
            temp.addAll(foundDevices);
          }
          for (DEVICE_NET_INFO_EX device : temp) {
            if (TextUtils.equals(new String(device.szSerialNo).trim(), new String(deviceInfo.szSerialNo).trim())) {
              if (!TextUtils.equals(new String(device.szIP).trim(), new String(deviceInfo.szIP).trim())) {
                device.szIP = deviceInfo.szIP;
                LogUtils.debug("cacheLog netsdk exist ip changed", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "invoke ", new String(device.szIP).trim());
              }
              loggedInDevices.add(device);
              break;
            }
          }
        }
        IPDeviceLoginFragment fragment = IPDeviceLoginFragment.newInstance(deviceInfo);
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left, R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out).add(R.id.content, fragment, IPDeviceLoginFragment.class.getSimpleName()).addToBackStack(null).commit();
      }
    }
    else if ((event instanceof RenameSuccessEvent)) {
      event.getCode().equals("IP_DEVICE_WIFI_DISCONNECTED");
    }
  }
  
  /**
   * Returns true if any remembered device shares the serial. Every match also takes the given
   * device's IP, so this check updates loggedInDevices as it runs.
   */
  private boolean containsLoggedIn(DEVICE_NET_INFO_EX device) {
    boolean ret = false;
    for (DEVICE_NET_INFO_EX existed : loggedInDevices) {
      if (TextUtils.equals(new String(existed.szSerialNo).trim(), new String(device.szSerialNo).trim()))
      {
        ret = true;
        
        if (!TextUtils.equals(new String(existed.szIP).trim(), new String(device.szIP).trim())) {
          existed.szIP = device.szIP;
          LogUtils.debug("cacheLog netsdk exist ip changed", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "invoke ", new String(existed.szIP).trim());
        }
      }
    }
    

    return ret;
  }
  
  @Override
  protected void initData()
  {
    Bundle b = getArguments();
    // Without the flag, resetMode stays false and the page acts as LAN preview.
    if ((b != null) && (b.containsKey(LCConfiguration.IS_RESET_DEVICE_PWD))) {
      resetMode = b.getBoolean(LCConfiguration.IS_RESET_DEVICE_PWD);
    }
    
    // titleBar must already have been assigned by initViews before this runs.
    titleBar.initView(R.drawable.mobile_common_title_back, 0, resetMode ? R.string.mobile_common_reset_device_pwd : R.string.mobile_common_lan_preview);
  }
  


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_ip_device_search_layout, container, false);
  }
  
  /**
   * The listener lives only in the field, not in the arguments bundle. An empty bundle is supplied
   * when none is given, so getArguments is not null.
   */
  public static IPDeviceSearchListFragment newInstance(Bundle bundle, FragmentLifecycleListener listener) {
    IPDeviceSearchListFragment fragment = new IPDeviceSearchListFragment();
    fragment.setArguments(bundle == null ? new Bundle() : bundle);
    fragment.fragmentListener = listener;
    return fragment;
  }
  
  @Override
  public boolean isBackPressBlocked()
  {
    // Pops one back-stack entry if any exists, then tells the listener this page is gone. Always
    // returns true, so the caller does no default back handling.
    if ((getFragmentManager() != null) && (getFragmentManager().getBackStackEntryCount() > 0)) {
      getFragmentManager().popBackStack();
    }
    
    if (fragmentListener != null) {
      fragmentListener.onFragmentDestroyed(getClass().getSimpleName());
    }
    return true;
  }
  
  private void restartSearch() {
    // Runs a search cycle right away; later cycles come from scheduleNextSearch.
    handler.sendEmptyMessage(2);
  }
  

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // The search is stopped on TaskExecutor under searchLock, so the stop cannot run while
    // searchRunnable is starting a new handle.
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (searchLock) {
          if (searchHandle != 0L) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0L;
          }
          return;
        }
      }
    });
    // Pending message 2 posts are removed so no new cycle is scheduled after the view is gone.
    handler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
    // Clears the device lists so a reattached instance starts from an empty result.
    loggedInDevices.clear();
    synchronized (foundDevices) {
      foundDevices.clear();
    }
  }
  


  private void startResetPwd(final DEVICE_NET_INFO_EX nodeMsg)
  {
    // MAC and init status are captured before the asynchronous query, so the callback uses the
    // values from the time of the tap.
    final String device_MAC = new String(nodeMsg.szMac).trim();
    final byte initStatus = nodeMsg.byInitStatus;
    // A progress dialog shows while the reset description is queried. Message 1 carries the
    // description and opens the reset page; any other message carries an Integer error code.
    titleHelper = new TimedTaskHandler(new WeakReference(this))
    {
      @Override
      public void onStart() {
        IPDeviceSearchListFragment.this.showProgressDialog();
      }
      
      @Override
      protected void onFinish() {
        IPDeviceSearchListFragment.this.dismissProgressDialog();
      }
      
      @Override
      protected void handleBusiness(Message msg) {
        if (msg == null) {
          return;
        }
        switch (msg.what) {
        case 1: 
          NET_OUT_DESCRIPTION_FOR_RESET_PWD outinfo = (NET_OUT_DESCRIPTION_FOR_RESET_PWD)msg.obj;
          ResetNavigator.goResetPage(IPDeviceSearchListFragment.this, device_MAC, initStatus, nodeMsg.byPwdResetWay, outinfo, false);
          break;
        default: 
          handleResetError(((Integer)msg.obj).intValue());
        }
        
      }
    };
    ResetPwdModel helper = new ResetPwdModel();
    // The query reports back through titleHelper; the field keeps that handler referenced for the
    // duration of the request.
    helper.queryDescription(device_MAC, initStatus, titleHelper);
  }
  
  private void handleResetError(int error) {
    // Three specific codes go to ResetNavigator for their own handling; every other code shows a
    // generic network error toast.
    switch (error) {
    case 1104: 
    case 1105: 
    case 1106: 
      ResetNavigator.handleErrorCode(this, error);
      break;
    default: 
      showToastInfo(R.string.mobile_common_bec_common_network_unusual);
    }
    
  }
}
