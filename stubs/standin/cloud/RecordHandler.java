package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Records, playback and alarm media: private-cloud records of a day, deleting cloud
 * records by id or by day (from the seed's "records"); a doorbell's video message by its record
 * id (a cloud record).
 */
final class RecordHandler {

    static void register(CloudServer server) {
        server.on("record.private.QueryRecords", call -> LiveHandler.records(call, "private"));
        server.on("record.cloud.DeleteRecords", call -> {
            JSONArray ids = call.params.getJSONArray("recordIds");
            int deleted = 0;
            for (int i = 0; i < ids.length(); i++) {
                deleted += remove(call, "cloud", ids.getString(i), 0, 0);
            }
            if (deleted == 0) {
                throw new CloudError(StreamHandler.NO_RECORD, "no such record");
            }
            return null;
        });
        server.on("device.password.Verify", call -> {
            JSONObject device = call.state.find("devices", "deviceId", call.params.getString("deviceId"));
            if (device == null) {
                throw new CloudError(StreamHandler.NO_DEVICE, "no such device");
            }
            String password = DeviceSettingHandler.decrypt(call.params.getString("password"), device.getString("deviceId"));
            return new JSONObject().put("valid", password.equals(device.optString("devicePassword")));
        });
        server.on("record.cloud.VideoMessage", call -> {
            JSONObject record = call.state.find("records", "recordId", call.params.optString("recordId"));
            if (record == null || !record.optString("deviceId").equals(call.params.optString("deviceId"))) {
                return new JSONObject().put("recordId", 0);
            }
            long start = StreamHandler.seconds(record.getString("beginTime"), StreamHandler.RECORD_TIME) * 1000;
            return new JSONObject().put("recordId", Long.parseLong(record.getString("recordId").replaceAll("\\D", "")))
                    .put("fileName", record.getString("recordId")).put("time", start).put("startTime", start)
                    .put("endTime", StreamHandler.seconds(record.getString("endTime"), StreamHandler.RECORD_TIME) * 1000);
        });
        server.on("record.cloud.DeleteRecordsByDay", call -> {
            remove(call, "cloud", null, call.params.getLong("startTime"), call.params.getLong("endTime"));
            return null;
        });
    }

    /** Removes the channel's records of the type with that id, or (id null) starting in the span; how many. */
    private static int remove(CloudServer.Call call, String type, String id, long from, long to) throws JSONException, CloudError {
        JSONArray records = call.state.list("records");
        SimpleDateFormat format = new SimpleDateFormat(StreamHandler.RECORD_TIME, Locale.US);
        int removed = 0;
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject record = records.getJSONObject(i);
            if (!type.equals(record.optString("type")) || !record.optString("deviceId").equals(call.params.getString("deviceId"))
                    || !record.optString("channelId").equals(call.params.getString("channelId"))) {
                continue;
            }
            try {
                long start = format.parse(record.getString("beginTime")).getTime();
                if (id != null ? id.equals(record.getString("recordId")) : start >= from && start <= to) {
                    records.remove(i);
                    removed++;
                }
            } catch (ParseException e) {
                throw new CloudError(-1, "bad record time " + record);
            }
        }
        return removed;
    }
}
