package com.mm.android.lc.ipDevice.record;

import com.mm.android.playmodule.alarmrecord.fragment.DeviceRecordQueryFragment;

/**
 * The LAN device's records of a day, listed from the device itself: the arguments carry the
 * NetSDK login (netsdk_login_handle, user, password, stream type), so the query goes over the LAN.
 */
public class IPRecordQueryTabFragment extends DeviceRecordQueryFragment {
}
