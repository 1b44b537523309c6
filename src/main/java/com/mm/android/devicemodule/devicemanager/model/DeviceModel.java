/*
 * Sends device setting reads and writes to the cloud and answers each on the MessageCallback it is
 * given. Most methods go through send: the caller's thread builds the JSON params from a Params
 * lambda, and get then registers the callback and submits a task that returns one field of the
 * reply, or Boolean.TRUE when no field is named. Methods that need several fields, lists or Gson
 * objects register the callback themselves and parse the reply inside their own task. The
 * callbacks list is the only state the requests share, and release is what empties it. getDevice
 * and getChannel read the device cache and make no cloud call.
 */
package com.mm.android.devicemodule.devicemanager.model;

import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfo;
import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfos;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;
import com.mm.android.mobilecommon.entity.things.SecretKeyInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.google.gson.Gson;
import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.PIRAreaInfo;
import android.util.SparseBooleanArray;
import org.json.JSONArray;
import com.google.gson.reflect.TypeToken;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.entity.SummerTimeConfig;
import com.mm.android.mobilecommon.entity.wifi.CurWifiInfo;
import com.mm.android.mobilecommon.entity.SignalStrengthInfo;
import com.mm.android.devicemodule.devicemanager.entity.ApKeyGroupInfo;
import com.mm.android.devicemodule.devicemanager.entity.ApKeyInfo;
import com.mm.android.devicemodule.devicemanager.entity.SIMInfo;
import com.mm.android.devicemodule.devicemanager.entity.ApSnapKeyInfo;
import com.mm.android.devicemodule.devicemanager.entity.IApSnapKeyItem;
import com.mm.android.mobilecommon.entity.civil.ag.ApUnlockRecordInfo;
import com.mm.android.mobilecommon.entity.things.CallRecordInfo;
import com.mm.android.mobilecommon.entity.things.UnlockRecordInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.things.DeviceEletricInfo;
import java.util.Collections;
import java.util.Date;
import com.mm.android.mobilecommon.entity.share.DeviceShareInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;
import com.mm.android.mobilecommon.entity.RingsInfo;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device settings through the cloud's "device.setting.*" methods, which the cloud hands on to
 * the device. Replies of calls still running when release is called are dropped.
 */
public class DeviceModel implements IDeviceModel {
    /**
     * Holds every callback whose task was submitted, so release can cancel them all. A callback is
     * added before its task is submitted and removed only by release, so the list grows with each
     * request until then.
     */
    private final List<MessageCallback> callbacks = new ArrayList<>();

    /**
     * Registers the callback, then submits a task that makes one cloud call. A key of null marks a
     * set call, which answers Boolean.TRUE once the call returns without an exception. Otherwise
     * the answer is data.get(key), which throws JSONException when the reply lacks that key.
     * Exceptions thrown out of run are left to DeviceCloud.submit to handle.
     */
    private void get(final MessageCallback callback, final String method, final String key, final JSONObject params) {
        callbacks.add(callback);
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject data = DeviceCloud.call(method, params);
                return key == null ? Boolean.TRUE : data.get(key);
            }
        });
    }

    /**
     * Every call names a channel, and a null channelId is sent as "". For example, params("d1",
     * null) gives {"deviceId":"d1","channelId":""}, which is what device-wide calls pass.
     */
    private static JSONObject params(String deviceId, String channelId) throws JSONException {
        return DeviceCloud.params("deviceId", deviceId, "channelId", channelId == null ? "" : channelId);
    }

    /**
     * Builds the params first, on the caller's thread, so a JSONException from a put never reaches
     * the cloud.
     */
    private void send(MessageCallback callback, String method, String key, Params params) {
        try {
            get(callback, method, key, params.build());
        } catch (JSONException e) {
            // When the params cannot be built, the callback is answered at once with what 0, arg1
            // -1 and a BusinessException in obj. That is the same failure shape the tasks report.
            // The callback is not added to callbacks in this case, because get is never reached.
            callback.obtainMessage(0, -1, 0, new BusinessException(-1, e.getMessage())).sendToTarget();
        }
    }

    /**
     * Lets the params lambdas call JSONObject.put, which throws the checked JSONException, so send
     * can catch it in one place.
     */
    private interface Params {
        JSONObject build() throws JSONException;
    }

    /** The device as the device list last loaded it. */
    public DHDevice getDevice(String deviceId) {
        // Reads the cached device synchronously. No request is made, so the data is only as fresh
        // as the last list load.
        return com.mm.android.unifiedapimodule.UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
    }

    /** obj = SIMInfo: the SIM card's data settings the device keeps ("simInfo"). */
    public void getSimInfo(final String deviceId, MessageCallback callback) {
        // Registered here rather than through get, because the answer is a parsed SIMInfo and not
        // a single raw field.
        callbacks.add(callback);
        // The "value" object is turned back into text and handed to Gson. get("value") throws when
        // the reply has no value.
        DeviceCloud.submit(callback, () -> new Gson().fromJson(DeviceCloud.call("device.config.Get",
                params(deviceId, null).put("name", "simInfo")).get("value").toString(), SIMInfo.class));
    }

    public void setSimInfo(final String deviceId, final SIMInfo info, MessageCallback callback) {
        // Gson turns info into JSON text, and that text is parsed back into a JSONObject so it
        // nests as an object in the params and not as a quoted string.
        send(callback, "device.config.Set", null, () -> params(deviceId, null).put("name", "simInfo").put("value", new JSONObject(new Gson().toJson(info))));
    }

    // The setting sub pages.
    @Override
    public void getChannelOnlineEnable(final String deviceId, final String channelId, MessageCallback callback) {
        // Reads the "alarm" kind of the channel's alarm switch. obj is the reply's "enable" field.
        send(callback, "device.alarm.GetAlarmSwitch", "enable", () -> params(deviceId, channelId).put("kind", "alarm"));
    }

    /**
     * Writes the same "alarm" kind switch that getChannelOnlineEnable reads.
     */
    @Override
    public void setChannelOnlineEnable(final String deviceId, final String channelId, final boolean enable, MessageCallback callback) {
        send(callback, "device.alarm.SetAlarmSwitch", null, () -> params(deviceId, channelId).put("kind", "alarm").put("enable", enable));
    }

    /**
     * The event type doubles as the config name, read device-wide since the channel is null.
     */
    @Override
    public void getEventEnable(final String deviceId, final String type, MessageCallback callback) {
        // Passing a null channel sends channelId "", so this reads the device-level value named by
        // type.
        getConfig(callback, deviceId, null, type);
    }

    /**
     * Stores enable as a JSON boolean under the config name type, at device level.
     */
    @Override
    public void setEventEnable(final String deviceId, final boolean enable, final String type, MessageCallback callback) {
        setConfig(callback, deviceId, null, type, enable);
    }

    /** One value the device keeps under name (per channel when channelId is given): obj = the value. */
    void getConfig(MessageCallback callback, final String deviceId, final String channelId, final String name) {
        // Shared by every plain config read. obj is whatever JSON value the device keeps, so it
        // may be a Boolean, a Number, a String or a JSON container.
        send(callback, "device.config.Get", "value", () -> params(deviceId, channelId).put("name", name));
    }

    /**
     * Shared by every plain config write. value goes into JSONObject.put unchanged, so a null
     * value leaves "value" out of the params.
     */
    void setConfig(MessageCallback callback, final String deviceId, final String channelId, final String name, final Object value) {
        send(callback, "device.config.Set", null, () -> params(deviceId, channelId).put("name", name).put("value", value));
    }

    /**
     * The TypeToken keeps the ArrayList<TimeSlice> element type, which Gson cannot learn from a
     * plain class literal. plan is the config name the slices are stored under.
     */
    @Override
    public void getPeriods(final String deviceId, final String channelId, final String plan, MessageCallback callback) {
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> new Gson().<ArrayList<TimeSlice>>fromJson(DeviceCloud.call("device.config.Get",
                params(deviceId, channelId).put("name", plan)).get("value").toString(), new TypeToken<ArrayList<TimeSlice>>() {
        }.getType()));
    }

    @Override
    public void setPeriods(final String deviceId, final String channelId, final String plan, final List<TimeSlice> slices, MessageCallback callback) {
        // The slices go through Gson and back through JSONArray so they are sent as a JSON array,
        // not as a string.
        send(callback, "device.config.Set", null, () -> params(deviceId, channelId).put("name", plan).put("value", new JSONArray(new Gson().toJson(slices))));
    }

    @Override
    public void getDetectSensitivity(String deviceId, String channelId, MessageCallback callback) {
        // obj is the device's stored level, passed through as the JSON value the reply holds.
        getConfig(callback, deviceId, channelId, "detectSensitivity");
    }

    @Override
    public void setDetectSensitivity(String deviceId, String channelId, int level, MessageCallback callback) {
        // level is sent as a JSON number under "detectSensitivity".
        setConfig(callback, deviceId, channelId, "detectSensitivity", level);
    }

    @Override
    public void getPirArea(final String deviceId, MessageCallback callback) {
        // Registered directly because the answer is a Gson-parsed PIRAreaInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> new Gson().fromJson(DeviceCloud.call("device.config.Get",
                params(deviceId, null).put("name", "pirArea")).get("value").toString(), PIRAreaInfo.class));
    }

    @Override
    public void setPirArea(final String deviceId, final int radius, final SparseBooleanArray points, MessageCallback callback) {
        // Always writes exactly PIRAreaInfo.CELLS booleans, one per index from 0 upward.
        // SparseBooleanArray.get returns false for an absent key, so points holding only key 3 =
        // true gives an array that is false everywhere except index 3. Keys at or above CELLS are
        // never read.
        send(callback, "device.config.Set", null, () -> {
            JSONArray cells = new JSONArray();
            for (int i = 0; i < PIRAreaInfo.CELLS; i++) {
                cells.put(points.get(i));
            }
            return params(deviceId, null).put("name", "pirArea").put("value", new JSONObject().put("radius", radius).put("cells", cells));
        });
    }

    @Override
    public void getFillLightLevel(String deviceId, String channelId, MessageCallback callback) {
        // Reads the channel's "fillLightLevel" config value.
        getConfig(callback, deviceId, channelId, "fillLightLevel");
    }

    @Override
    public void setFillLightLevel(String deviceId, String channelId, int level, MessageCallback callback) {
        // level is sent as a JSON number under "fillLightLevel".
        setConfig(callback, deviceId, channelId, "fillLightLevel", level);
    }

    @Override
    public void getNightMode(String deviceId, String channelId, MessageCallback callback) {
        // Reads the channel's "nightMode" config value.
        getConfig(callback, deviceId, channelId, "nightMode");
    }

    @Override
    public void setNightMode(String deviceId, String channelId, String mode, MessageCallback callback) {
        // mode is stored as a string under "nightMode".
        setConfig(callback, deviceId, channelId, "nightMode", mode);
    }

    // The settings pages.
    @Override
    public void getSdcardCapacity(final String deviceId, MessageCallback callback) {
        // Registered directly because the answer is a List<Long> built from the "capacity" array.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONArray capacity = DeviceCloud.call("device.storage.GetSdcardCapacity", params(deviceId, null)).getJSONArray("capacity");
            List<Long> list = new ArrayList<>();
            // Keeps the reply's order, and getLong throws when an entry is not a number.
            for (int i = 0; i < capacity.length(); i++) {
                list.add(capacity.getLong(i));
            }
            return list;
        });
    }

    @Override
    public void formatSdcard(final String deviceId, MessageCallback callback) {
        // obj is the reply's "status" field. The field is read as given, with no conversion.
        send(callback, "device.storage.FormatSdcard", "status", () -> params(deviceId, null));
    }

    @Override
    public void setWifi(final String deviceId, final String ssid, final String password, MessageCallback callback) {
        // Registered directly because the whole reply is parsed as CurWifiInfo.
        callbacks.add(callback);
        // The reply object is turned back into text and parsed by Gson, so only the fields
        // CurWifiInfo declares are kept.
        DeviceCloud.submit(callback, () -> new Gson().fromJson(DeviceCloud.call("device.wifi.ControlWifi",
                params(deviceId, null).put("ssid", ssid).put("password", password)).toString(), CurWifiInfo.class));
    }

    @Override
    public void getOverturnStatus(final String deviceId, final String channelId, MessageCallback callback) {
        // obj is the channel's "reverse" field.
        send(callback, "device.setting.GetOverturn", "reverse", () -> params(deviceId, channelId));
    }

    @Override
    public void setOverturnStatus(final String deviceId, final String channelId, final boolean reverse, MessageCallback callback) {
        // Writes the channel's flip setting as a JSON boolean under "reverse".
        send(callback, "device.setting.SetOverturn", null, () -> params(deviceId, channelId).put("reverse", reverse));
    }

    @Override
    public void rebootDevice(final String deviceId, MessageCallback callback) {
        // A set-style call, so obj is Boolean.TRUE once the cloud accepts it.
        send(callback, "device.setting.Reboot", null, () -> params(deviceId, null));
    }

    @Override
    public void getDeviceElectric(final String deviceId, MessageCallback callback) {
        // Registered directly because four reply fields feed one DeviceEletricInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            // Always asks about channel "0". optString turns each missing field into "", so a
            // partial reply still yields an object.
            JSONObject data = DeviceCloud.call("device.state.Electric", params(deviceId, "0"));
            return new DeviceEletricInfo(data.optString("type"), data.optString("electric"), data.optString("alkElec"), data.optString("litElec"));
        });
    }

    @Override
    public void getDeviceLogState(final String deviceId, MessageCallback callback) {
        // obj is the reply's "enable" field.
        send(callback, "device.setting.GetLogState", "enable", () -> params(deviceId, null));
    }

    @Override
    public void setDeviceLogState(final String deviceId, final boolean enable, MessageCallback callback) {
        // Writes the device-wide log switch as a JSON boolean under "enable".
        send(callback, "device.setting.SetLogState", null, () -> params(deviceId, null).put("enable", enable));
    }

    @Override
    public void getDeviceLogStateV2(final String deviceId, MessageCallback callback) {
        // Uses the separate V2 cloud methods, and obj is again the reply's "enable" field.
        send(callback, "device.setting.GetLogStateV2", "enable", () -> params(deviceId, null));
    }

    @Override
    public void setDeviceLogStateV2(final String deviceId, final boolean enable, MessageCallback callback) {
        // Writes the V2 log switch as a JSON boolean under "enable".
        send(callback, "device.setting.SetLogStateV2", null, () -> params(deviceId, null).put("enable", enable));
    }

    @Override
    public void getFunctionSwitchStatus(final String deviceId, final String channelId, final String type, MessageCallback callback) {
        // type selects which function switch is read, and obj is its "enable" field.
        send(callback, "device.setting.GetFunctionSwitch", "enable", () -> params(deviceId, channelId).put("type", type));
    }

    @Override
    public void setFunctionSwitchStatus(final String deviceId, final String channelId, final String type, final boolean enable, MessageCallback callback) {
        // Writes the switch chosen by type as a JSON boolean under "enable".
        send(callback, "device.setting.SetFunctionSwitch", null, () -> params(deviceId, channelId).put("type", type).put("enable", enable));
    }

    @Override
    public void modifyDeviceName(final String deviceId, final String channelId, final String name, MessageCallback callback) {
        // A null channelId renames at device level, since it is sent as "".
        send(callback, "device.setting.ModifyName", null, () -> params(deviceId, channelId).put("name", name));
    }

    @Override
    public void modifyApName(final String deviceId, final String apId, final String name, final boolean onlineWan, MessageCallback callback) {
        // onlineWan is sent under the key "toDevice".
        send(callback, "device.setting.ModifyApName", null, () -> params(deviceId, null).put("apId", apId).put("name", name).put("toDevice", onlineWan));
    }

    @Override
    public void modifyDevicePassword(final String deviceId, final String username, final String oldPassword, final String newPassword, MessageCallback callback) {
        // The old and new passwords are sent together in one request for the given username.
        send(callback, "device.setting.ModifyPassword", null, () -> params(deviceId, null).put("username", username)
                .put("oldPassword", oldPassword).put("newPassword", newPassword));
    }

    @Override
    public void getTimeFormat(final String deviceId, MessageCallback callback) {
        // obj is the reply's "format" field.
        send(callback, "device.setting.GetTimeFormat", "format", () -> params(deviceId, null));
    }

    @Override
    public void setTimeFormat(final String deviceId, final String format, MessageCallback callback) {
        // Writes format as a string under "format".
        send(callback, "device.setting.SetTimeFormat", null, () -> params(deviceId, null).put("format", format));
    }

    @Override
    public void getSummerTimeConfig(final String deviceId, MessageCallback callback) {
        callbacks.add(callback);
        // The whole time zone reply is parsed into SummerTimeConfig, so its field names must match
        // the reply's keys.
        DeviceCloud.submit(callback, () -> new Gson().fromJson(DeviceCloud.call("device.setting.GetTimeZone", params(deviceId, null)).toString(), SummerTimeConfig.class));
    }

    @Override
    public void setSummerTimeConfig(final String deviceId, final SummerTimeConfig config, MessageCallback callback) {
        // Sends five fields of config one by one instead of through Gson, so any other fields of
        // SummerTimeConfig are not sent.
        send(callback, "device.setting.SetTimeZone", null, () -> params(deviceId, null).put("areaIndex", config.getAreaIndex())
                .put("zoneId", config.getZoneId()).put("mode", config.getMode()).put("beginTime", config.getBeginTime()).put("endTime", config.getEndTime()));
    }

    @Override
    public void getLoginMode(final String deviceId, MessageCallback callback) {
        // Read only, as no matching set call exists in this class. obj is the "mode" field.
        send(callback, "device.setting.GetLoginMode", "mode", () -> params(deviceId, null));
    }

    @Override
    public void getTlsState(final String deviceId, MessageCallback callback) {
        // obj is the reply's "enable" field.
        send(callback, "device.setting.GetTls", "enable", () -> params(deviceId, null));
    }

    @Override
    public void setTlsState(final String deviceId, final boolean enable, MessageCallback callback) {
        // Writes the TLS switch as a JSON boolean under "enable".
        send(callback, "device.setting.SetTls", null, () -> params(deviceId, null).put("enable", enable));
    }

    @Override
    public void getDeviceConfig(final String deviceId, final String name, MessageCallback callback) {
        // Registered directly because the value is turned into a String.
        callbacks.add(callback);
        // String.valueOf turns any stored value into text. A number 5 gives "5", and a JSON object
        // gives its JSON text.
        DeviceCloud.submit(callback, () -> String.valueOf(DeviceCloud.call("device.config.Get", params(deviceId, null).put("name", name)).get("value")));
    }

    @Override
    public void setDeviceConfig(final String deviceId, final String name, final String value, MessageCallback callback) {
        // Stores value as a JSON string, even when it holds digits.
        setConfig(callback, deviceId, null, name, value);
    }

    @Override
    public void getApKeys(final String deviceId, final String apId, final String[] groupTitles, MessageCallback callback) {
        // Registered directly because the answer is a list of ApKeyGroupInfo built from the lock's
        // keys.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONArray keys = apLock(deviceId, apId, "Keys");
            List<ApKeyGroupInfo> groups = new ArrayList<>();
            // Builds one group per KeyType in enum order. groupTitles is indexed by ordinal, so it
            // needs at least KeyType.values().length entries or the task throws.
            for (DHDevice.KeyType type : DHDevice.KeyType.values()) {
                ApKeyGroupInfo group = new ApKeyGroupInfo(groupTitles[type.ordinal()]);
                for (int i = 0; i < keys.length(); i++) {
                    // A key joins the group whose enum name equals its "type" text. A key whose
                    // type matches no constant lands in no group.
                    if (type.name().equals(keys.getJSONObject(i).optString("type"))) {
                        group.addKey(new ApKeyInfo(keys.getJSONObject(i).optString("keyId"), keys.getJSONObject(i).optString("name")));
                    }
                }
                // Empty groups are dropped. If only the first type has keys, say two, the answer
                // is one group holding those two keys.
                if (group.getKeyCount() > 0) {
                    groups.add(group);
                }
            }
            return groups;
        });
    }

    @Override
    public void getApSnapKeys(final String deviceId, final String apId, MessageCallback callback) {
        // Registered directly because each item is parsed into an ApSnapKeyInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONArray keys = apLock(deviceId, apId, "SnapKeys");
            List<IApSnapKeyItem> items = new ArrayList<>();
            for (int i = 0; i < keys.length(); i++) {
                JSONObject key = keys.getJSONObject(i);
                // snapKey, beginTime and endTime are required, and a missing one makes getString
                // or getLong throw.
                items.add(new ApSnapKeyInfo(key.getString("snapKey"), key.getLong("beginTime"), key.getLong("endTime")));
            }
            return items;
        });
    }

    @Override
    public void renameApKey(final String deviceId, final String apId, final String keyId, final String name, MessageCallback callback) {
        // The key is chosen by both apId and keyId under the device.
        send(callback, "device.aplock.RenameKey", null, () -> params(deviceId, null).put("apId", apId).put("keyId", keyId).put("name", name));
    }

    @Override
    public void obtainApSnapKey(final String deviceId, final String apId, final String account, final int hours, MessageCallback callback) {
        // Registered directly because the answer is the new key parsed into an ApSnapKeyInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            // hours is sent as given. The reply's "key" object must carry snapKey, beginTime and
            // endTime.
            JSONObject key = DeviceCloud.call("device.aplock.ObtainSnapKey", params(deviceId, null).put("apId", apId)
                    .put("account", account).put("hours", hours)).getJSONObject("key");
            return new ApSnapKeyInfo(key.getString("snapKey"), key.getLong("beginTime"), key.getLong("endTime"));
        });
    }

    @Override
    public void getApUnlockRecords(final String deviceId, final String apId, MessageCallback callback) {
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            // Registered above because the answer is a sorted list of records.
            JSONArray records = apLock(deviceId, apId, "UnlockRecords");
            List<ApUnlockRecordInfo> items = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // KeyType.valueOf throws IllegalArgumentException for a type name it does not
                // know. time is used as epoch milliseconds for the Date.
                items.add(new ApUnlockRecordInfo(record.optString("name"), DHDevice.KeyType.valueOf(record.getString("type")), new Date(record.getLong("time"))));
            }
            // Sorts by unlock time with b compared to a, so the latest record comes first. A
            // record at 2000 sorts before one at 1000.
            Collections.sort(items, (a, b) -> b.getUnlockTime().compareTo(a.getUnlockTime()));
            return items;
        });
    }

    @Override
    public void getCallRecords(final String deviceId, final int offset, final int count, MessageCallback callback) {
        // Registered directly because the answer is a page of CallRecordInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            // offset and count are sent as given, so the cloud decides how paging works.
            JSONArray calls = DeviceCloud.call("device.lock.CallRecords", params(deviceId, null).put("offset", offset).put("count", count)).getJSONArray("items");
            List<CallRecordInfo> items = new ArrayList<>();
            for (int i = 0; i < calls.length(); i++) {
                // A status name that CallStatus does not know makes valueOf throw.
                items.add(new CallRecordInfo(CallRecordInfo.CallStatus.valueOf(calls.getJSONObject(i).getString("status")), calls.getJSONObject(i).getString("localTime")));
            }
            return items;
        });
    }

    @Override
    public void getUnlockRecords(final String deviceId, MessageCallback callback) {
        // Registered directly because the answer is a list of UnlockRecordInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONArray records = DeviceCloud.call("device.lock.UnlockRecords", params(deviceId, null)).getJSONArray("items");
            List<UnlockRecordInfo> items = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // Uses UnlockRecordInfo's own KeyType, not DHDevice.KeyType, and keeps localTime
                // as text.
                items.add(new UnlockRecordInfo(record.optString("name"), UnlockRecordInfo.KeyType.valueOf(record.getString("type")), record.getString("localTime")));
            }
            return items;
        });
    }

    /** The list an accessory lock keeps ("Keys", "SnapKeys", "UnlockRecords"). */
    private static JSONArray apLock(String deviceId, String apId, String what) throws BusinessException, JSONException {
        // Shared by the three accessory lock lists. what is added to "device.aplock." to make the
        // method name, and the list is always read from "items".
        return DeviceCloud.call("device.aplock." + what, params(deviceId, null).put("apId", apId)).getJSONArray("items");
    }

    @Override
    public void setApEnable(final String deviceId, final String apId, final boolean enable, MessageCallback callback) {
        // Switches the accessory given by apId as a JSON boolean under "enable".
        send(callback, "device.ap.SetApEnable", null, () -> params(deviceId, null).put("apId", apId).put("enable", enable));
    }

    @Override
    public void getLinkedCameras(final String deviceId, final String apId, MessageCallback callback) {
        // Registered directly because the answer is a list of camera names.
        callbacks.add(callback);
        // A null apId is sent as "", the same way params treats a null channel.
        DeviceCloud.submit(callback, () -> names(DeviceCloud.call("device.linkage.Cameras", params(deviceId, null).put("apId", apId == null ? "" : apId)).getJSONArray("cameras")));
    }

    /**
     * Keeps the input order. Each item must have a "name" or getString throws, which fails the
     * whole call.
     */
    private static List<String> names(JSONArray items) throws JSONException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            names.add(items.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Override
    public void getRelatedDoorbells(final String deviceId, MessageCallback callback) {
        // Registered directly because the answer is a list of doorbell names.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> names(DeviceCloud.call("device.relate.Doorbells", params(deviceId, null)).getJSONArray("doorbells")));
    }

    @Override
    public void getRings(final String deviceId, final String type, MessageCallback callback) {
        // Registered directly because the whole reply is parsed into RingstoneConfig.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> new Gson().fromJson(DeviceCloud.call("device.ring.List", params(deviceId, null).put("type", type)).toString(), RingstoneConfig.class));
    }

    @Override
    public void setRing(final String deviceId, final String type, final int index, MessageCallback callback) {
        // index picks the ring within the list of the given type.
        send(callback, "device.ring.Set", null, () -> params(deviceId, null).put("type", type).put("index", index));
    }

    @Override
    public void deleteRing(final String deviceId, final String type, final int index, MessageCallback callback) {
        // index picks the ring within the list of the given type to delete.
        send(callback, "device.ring.Delete", null, () -> params(deviceId, null).put("type", type).put("index", index));
    }

    @Override
    public void uploadRingAudio(final String deviceId, final byte[] audio, MessageCallback callback) {
        // NO_WRAP keeps the Base64 text on one line. obj is the reply's "url", which uploadRing
        // can then send as the request's url.
        send(callback, "device.ring.Upload", "url", () -> params(deviceId, null).put("audio", Base64.encodeToString(audio, Base64.NO_WRAP)));
    }

    @Override
    public void uploadRing(final String deviceId, final UploadRingRequest request, MessageCallback callback) {
        // When the request has no relate type, it falls back to DHDevice.RelateType.device. The
        // format is the enum name of request.getType().
        send(callback, "device.ring.Add", null, () -> params(deviceId, null).put("name", request.getName()).put("url", request.getUrl())
                .put("format", request.getType().name()).put("type", (request.getRelateType() == null ? DHDevice.RelateType.device : request.getRelateType()).name()));
    }

    @Override
    public void getChimes(final String deviceId, final boolean related, MessageCallback callback) {
        // related chooses between the chimes already linked and the ones that can be linked. Both
        // replies are read the same way.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONArray chimes = DeviceCloud.call(related ? "device.chime.Related" : "device.chime.Available", params(deviceId, null)).getJSONArray("chimes");
            List<RelateChimeInfo> items = new ArrayList<>();
            for (int i = 0; i < chimes.length(); i++) {
                items.add(new RelateChimeInfo(chimes.getJSONObject(i).getString("deviceId"), chimes.getJSONObject(i).getString("name")));
            }
            return items;
        });
    }

    @Override
    public void relateChimes(final String deviceId, final List<String> chimeIds, MessageCallback callback) {
        // The chime ids are sent together as one JSON array.
        send(callback, "device.chime.Relate", null, () -> params(deviceId, null).put("chimeIds", new JSONArray(chimeIds)));
    }

    @Override
    public void cancelRelateChime(final String deviceId, final String chimeId, MessageCallback callback) {
        // Only one chime is unlinked per call.
        send(callback, "device.chime.Cancel", null, () -> params(deviceId, null).put("chimeId", chimeId));
    }

    @Override
    public void getChimeRings(final String deviceId, MessageCallback callback) {
        // Registered directly because each ring is matched against the reply's "ringIndex".
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONObject data = DeviceCloud.call("device.chime.Rings", params(deviceId, null));
            JSONArray rings = data.getJSONArray("rings");
            List<RingsInfo> items = new ArrayList<>();
            for (int i = 0; i < rings.length(); i++) {
                int index = rings.getJSONObject(i).getInt("index");
                // Only rings whose index equals ringIndex get a true flag. With ringIndex 2 and
                // rings 1, 2 and 3, the flags are false, true and false. getInt("ringIndex") runs
                // only when the list is not empty, so an empty list succeeds even without
                // ringIndex.
                items.add(new RingsInfo(index, rings.getJSONObject(i).getString("name"), index == data.getInt("ringIndex")));
            }
            return items;
        });
    }

    @Override
    public void setChimeRing(final String deviceId, final int index, final boolean play, MessageCallback callback) {
        // The same params serve two methods. With play true the cloud is asked to play the ring at
        // index, and with play false to set it.
        send(callback, play ? "device.chime.PlayRing" : "device.chime.SetRing", null, () -> params(deviceId, null).put("index", index));
    }

    @Override
    public void getChannelShareInfo(final String deviceId, final String channelId, MessageCallback callback) {
        // Asks about one channel. A null channelId is sent as "" by shareInfo.
        shareInfo(callback, deviceId, "channelId", channelId);
    }

    @Override
    public void getApShareInfo(final String deviceId, final String apId, MessageCallback callback) {
        // Same request as for a channel, keyed by "apId" instead of "channelId".
        shareInfo(callback, deviceId, "apId", apId);
    }

    /**
     * key names which child id field is sent. A null childId is sent as "", and the reply's
     * "shareCount" must be present.
     */
    private void shareInfo(MessageCallback callback, final String deviceId, final String key, final String childId) {
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> new DeviceShareInfo(DeviceCloud.call("device.share.ShareInfo",
                DeviceCloud.params("deviceId", deviceId, key, childId == null ? "" : childId)).getString("shareCount")));
    }

    @Override
    public void getApSignalStrength(final String deviceId, final String apId, MessageCallback callback) {
        // Registered directly because the answer is a list of SignalStrengthInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            // apId is passed as given here, with no "" default for null.
            JSONArray signals = DeviceCloud.call("device.state.ApSignal", DeviceCloud.params("deviceId", deviceId, "apId", apId)).getJSONArray("signals");
            List<SignalStrengthInfo> infos = new ArrayList<>();
            for (int i = 0; i < signals.length(); i++) {
                // "type" may be missing and becomes "", but "intensity" is required.
                infos.add(new SignalStrengthInfo(signals.getJSONObject(i).optString("type"), signals.getJSONObject(i).getInt("intensity")));
            }
            return infos;
        });
    }

    @Override
    public void getLockKeys(final String deviceId, final String channelId, MessageCallback callback) {
        // Registered directly because each key becomes a DevKeyInfo.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONArray keys = DeviceCloud.call("device.lock.Keys", params(deviceId, channelId)).getJSONArray("items");
            List<DevKeyInfo> items = new ArrayList<>();
            for (int i = 0; i < keys.length(); i++) {
                JSONObject key = keys.getJSONObject(i);
                // keyId, name and type are required. manager and hijackAlarm fall back to false
                // when missing.
                items.add(new DevKeyInfo(key.getString("keyId"), key.getString("name"), DevKeyInfo.KeyType.valueOf(key.getString("type")),
                        key.optBoolean("manager"), key.optBoolean("hijackAlarm")));
            }
            return items;
        });
    }

    @Override
    public void getLockKey(final String deviceId, final String channelId, final String keyId, MessageCallback callback) {
        // Registered directly because the key is parsed by Gson and then patched.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONObject key = DeviceCloud.call("device.lock.Key", params(deviceId, channelId).put("keyId", keyId)).getJSONObject("key");
            SecretKeyInfo info = new Gson().fromJson(key.toString(), SecretKeyInfo.class);
            // The flag is read by hand from "hijackAlarm" and set on the object, rather than left
            // to Gson's field mapping.
            info.setbHijackAlarm(key.optBoolean("hijackAlarm"));
            return info;
        });
    }

    @Override
    public void setLockKey(final String deviceId, final String channelId, final String keyId, final SecretKeyInfo key, MessageCallback callback) {
        // Gson serializes key first, then "hijackAlarm" is put explicitly, so the reply and
        // request agree on that key name.
        send(callback, "device.lock.SetKey", null, () -> params(deviceId, channelId).put("keyId", keyId)
                .put("key", new JSONObject(new Gson().toJson(key)).put("hijackAlarm", key.isbHijackAlarm())));
    }

    @Override
    public void deleteLockKey(final String deviceId, final String channelId, final String keyId, MessageCallback callback) {
        // The key is chosen by keyId on the given channel.
        send(callback, "device.lock.DeleteKey", null, () -> params(deviceId, channelId).put("keyId", keyId));
    }

    @Override
    public void getSnapKeys(final String deviceId, MessageCallback callback) {
        // Registered directly because the answer wraps a list of snap keys.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> {
            JSONArray keys = DeviceCloud.call("device.lock.SnapKeys", params(deviceId, null)).getJSONArray("items");
            List<SmartLockSnapKeyInfo> items = new ArrayList<>();
            for (int i = 0; i < keys.length(); i++) {
                items.add(snapKey(keys.getJSONObject(i)));
            }
            // The list is wrapped in SmartLockSnapKeyInfos and not returned bare.
            return new SmartLockSnapKeyInfos(items);
        });
    }

    /**
     * Only utcTime is optional and becomes "" when missing. Every other field is required, and an
     * unknown status name makes valueOf throw.
     */
    private static SmartLockSnapKeyInfo snapKey(JSONObject key) throws JSONException {
        return new SmartLockSnapKeyInfo(key.getString("keyId"), key.getString("name"), key.getString("snapKey"), key.getString("createUtcTime"),
                key.optString("utcTime"), SmartLockSnapKeyInfo.SnapKeyStatus.valueOf(key.getString("status")));
    }

    @Override
    public void createSnapKey(final String deviceId, final String name, MessageCallback callback) {
        // The reply's "key" object is parsed by snapKey, the same way as each entry of
        // getSnapKeys.
        callbacks.add(callback);
        DeviceCloud.submit(callback, () -> snapKey(DeviceCloud.call("device.lock.CreateSnapKey", params(deviceId, null).put("name", name)).getJSONObject("key")));
    }

    @Override
    public void deleteSnapKey(final String deviceId, final String keyId, MessageCallback callback) {
        // Removes one snap key, chosen by keyId.
        send(callback, "device.lock.DeleteSnapKey", null, () -> params(deviceId, null).put("keyId", keyId));
    }

    @Override
    public void getLockSetting(String deviceId, String channelId, String name, MessageCallback callback) {
        // A plain config read. name is the lock setting's config key.
        getConfig(callback, deviceId, channelId, name);
    }

    @Override
    public void setLockSetting(String deviceId, String channelId, String name, Object value, MessageCallback callback) {
        // value goes into the params as given, through setConfig.
        setConfig(callback, deviceId, channelId, name, value);
    }

    /** The channel as the device list last read it. */
    public DHChannel getChannel(String deviceId, String channelId) {
        // Reads the cached channel synchronously, so nothing is fetched.
        return UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
    }

    @Override
    public void release() {
        // Cancels every callback registered since the last release, in the order they were added.
        for (MessageCallback callback : callbacks) {
            callback.cancel();
        }
        // Clearing lets the model be used again. Callbacks added after this belong to new requests
        // and are kept.
        callbacks.clear();
    }
}
