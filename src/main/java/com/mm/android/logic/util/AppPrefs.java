/*
 * Keeps app settings in one private SharedPreferences file behind static methods. init must set
 * the shared prefs field first; until then readers fall back to fixed values and writers do
 * nothing. Per-device values use keys built from the device id, an optional channel index and a
 * suffix joined by underscores, such as deviceId_0_finalUrl, and clearDeviceConfig removes them
 * for one device. Some writes use commit, which writes synchronously and returns a result, while
 * others use apply, which writes in the background.
 */
package com.mm.android.logic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.logic.db.DeviceDbManager;
import com.mm.android.logic.params.ServiceAddressInfo;

public class AppPrefs {
  private static SharedPreferences prefs = null;

  /**
   * Reads the stored count of local alarm entries for a device, 0 when absent; clearDeviceConfig
   * uses it as the bound for the per-index alarmLocal keys.
   */
  public static int getAlarmLocal(String deviceId) {
    if (prefs != null)
      return prefs.getInt(deviceId + "_alarmLocal", 0);
    return 0;
  }

  public static SharedPreferences getPrefs() {
    return prefs;
  }

  public static void init(Context context) {
    // Must run before any other method here.
    prefs = context.getSharedPreferences("Easy4ip", Context.MODE_PRIVATE);
  }

  public static void saveServiceAddress(ServiceAddressInfo info) {
    if ((prefs != null) && (info != null)) {
      SharedPreferences.Editor editor = prefs.edit();
      // These key names must match the ones read in getServiceAddressInfo.
      editor.putString("UADAddr", info.getUAD_Addr());
      editor.putString("VQSAddr", info.getVQS_Addr());
      editor.putString("FAQAddr", info.getFAQ_Addr());
      editor.putString("CFSAddr", info.getCFS_Addr());
      editor.putString("CSAddr", info.getCS_Addr());
      editor.putString("ASAddr", info.getAS_Addr());
      editor.putString("ViewWeb_Addr", info.getViewWeb_Addr());
      editor.putString("ShareWeb_Addr", info.getShareWeb_Addr());
      editor.putString("USV_Addr", info.getUSV_Addr());
      editor.putString("MSSLB_Addr", info.getMSSLB_Addr());
      editor.putString("MTSLB_Addr", info.getMTSLB_Addr());
      editor.putString("IFTTT_Addr", info.getIFTTT_Addr());
      editor.putString("SAAS_Addr", info.getSAAS_Addr());
      // The HTTPS address is preferred when one is set
      String dusAddr;
      // The HTTPS address is stored under DUS_Addr when it is non-empty, otherwise the plain DUS
      // value is; getServiceAddressInfo reads only that one key back.
      if ((info.getHTTPS_DUS_Addr() != null) && (info.getHTTPS_DUS_Addr().length() != 0))
        dusAddr = info.getHTTPS_DUS_Addr();
      else
        dusAddr = info.getDUS_Addr();
      editor.putString("DUS_Addr", dusAddr);
      editor.putString("EPNS_Addr", info.getEPNS_Addr());
      editor.apply();
    }
  }

  public static void removeFinalUrl(String deviceId, int channelIndex) {
    if (prefs != null) {
      String key = deviceId + "_" + channelIndex + "_finalUrl";
      // Nothing is written when the key is absent.
      if (prefs.contains(key)) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
      }
    }
  }

  public static void saveLiveTime(String deviceId, int channelIndex, long liveTime) {
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(deviceId + "_" + channelIndex + "_" + "liveTime", liveTime);
      // commit writes synchronously, so the saved time is on disk when this returns.
      editor.commit();
    }
  }

  public static void saveFinalUrl(String deviceId, int channelIndex, String finalUrl) {
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(deviceId + "_" + channelIndex + "_finalUrl", finalUrl);
      editor.commit();
    }
  }

  public static void saveOsAndAppVer(String os, String appVer) {
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("os", os);
      editor.putString("appver", appVer);
      editor.apply();
    }
  }

  public static void setLogEnable(boolean enable) {
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("logEnable", enable);
      editor.apply();
    }
  }

  public static void clearDeviceConfig(String deviceId) {
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      // The channel count of the device as known to DeviceDbManager bounds the per-channel keys
      // removed below.
      int channelCount = DeviceDbManager.getInstance().getDevice(deviceId).getChannelCount();
      // Example: a device with 2 channels and a stored alarmLocal of 3 loses the four keys for
      // channels 0 and 1, then deviceId_0_alarmLocal to deviceId_2_alarmLocal, then
      // deviceId_alarmLocal.
      for (int j = 0; ; j++) {
        if (j >= channelCount) {
          // getAlarmLocal reads prefs, not this editor, so the stored count is still seen here
          // even though its key is removed below; all removals take effect at the commit.
          for (int k = 0; k < getAlarmLocal(deviceId); k++)
            editor.remove(deviceId + "_" + k + "_" + "alarmLocal");
          break;
        }
        editor.remove(deviceId + "_" + j + "_" + "MTS");
        editor.remove(deviceId + "_" + j + "_" + "finalUrl");
        editor.remove(deviceId + "_" + j + "_" + "smartTrack");
        editor.remove(deviceId + "_" + j + "_" + "humanDetect");
      }
      editor.remove(deviceId + "_" + "alarmLocal");
      editor.commit();
    }
  }

  public static void removeLiveTime(String deviceId, int channelIndex) {
    if (prefs != null) {
      String key = deviceId + "_" + channelIndex + "_" + "liveTime";
      if (prefs.contains(key)) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
      }
    }
  }

  public static void saveLastToken(String account, String token) {
    if (prefs != null) {
      // Lower-casing the account gives the same key for any capitalisation of one account name.
      String lowerCaseAccount = account.toLowerCase();
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("lastToken" + lowerCaseAccount, token);
      editor.apply();
    }
  }

  public static void setPhoneIdSent(boolean sent) {
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("isPhoneIDSend", sent);
      editor.apply();
    }
  }

  public static boolean isLogEnabled() {
    // False both when the flag is unset and when init has not run.
    return (prefs != null) && (prefs.getBoolean("logEnable", false));
  }

  public static ServiceAddressInfo getServiceAddressInfo() {
    // A new object is returned each time; without init no setter is called, otherwise missing keys
    // read as empty strings.
    ServiceAddressInfo info = new ServiceAddressInfo();
    if (prefs != null) {
      info.setUAD_Addr(prefs.getString("UADAddr", ""));
      info.setVQS_Addr(prefs.getString("VQSAddr", ""));
      info.setFAQ_Addr(prefs.getString("FAQAddr", ""));
      info.setCFS_Addr(prefs.getString("CFSAddr", ""));
      info.setCS_Addr(prefs.getString("CSAddr", ""));
      info.setAS_Addr(prefs.getString("ASAddr", ""));
      info.setViewWeb_Addr(prefs.getString("ViewWeb_Addr", ""));
      info.setShareWeb_Addr(prefs.getString("ShareWeb_Addr", ""));
      info.setUSV_Addr(prefs.getString("USV_Addr", ""));
      info.setMSSLB_Addr(prefs.getString("MSSLB_Addr", ""));
      info.setMTSLB_Addr(prefs.getString("MTSLB_Addr", ""));
      info.setDUS_Addr(prefs.getString("DUS_Addr", ""));
      info.setEPNS_Addr(prefs.getString("EPNS_Addr", ""));
      info.setIFTTT_Addr(prefs.getString("IFTTT_Addr", ""));
      info.setSAAS_Addr(prefs.getString("SAAS_Addr", ""));
    }
    return info;
  }

  public static int getFingerprintStatus() {
    // The value -1 tells a missing init apart from an unset status, which reads as 0.
    if (prefs == null)
      return -1;
    return prefs.getInt("fingerprintStatus", 0);
  }

  public static void clearFingerprintStatus() {
    if (prefs != null)
      prefs.edit().remove("fingerprintStatus").commit();
  }

  public static boolean isFingerprintAbility() {
    if (prefs != null)
      return prefs.getBoolean("fingerprintAbility", false);
    return false;
  }

  public static void clearFingerprintAbility() {
    if (prefs != null)
      prefs.edit().remove("fingerprintAbility").commit();
  }

  public static long getFingerprintAuthenticateError() {
    if (prefs != null)
      return prefs.getLong("fingerprintAuthenticateError", 0L);
    return 0L;
  }

  public static String getFirstLogin() {
    if (prefs == null)
      return "";
    return prefs.getString("first_login", "");
  }

  public static boolean clearFirstLogin() {
    if (prefs == null)
      return false;
    // Returns the commit result, or false when init has not run.
    return prefs.edit().remove("first_login").commit();
  }
}
