package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The play SDK's methods: the platform's servers, and the addresses of live, record
 * and talk streams, which point at this server's /media/ source. A stream is encrypted when its
 * device's "encryptMode" is set (not "0"); its key is the device's "streamKey" (else its
 * "devicePassword"), which the engine checks through the stream's header.
 * Codes: 3001 no such device or channel, 3002 device offline, 3003 no such record.
 */
final class StreamHandler {
    static final int NO_DEVICE = 3001;
    static final int OFFLINE = 3002;
    static final int NO_RECORD = 3003;

    static void register(CloudServer server) {
        // the stand-in plays every server of the platform: each type in the seed's "servers"
        // answers with the stand-in's own address
        server.on("sdk.GetServerConfig", call -> {
            String type = call.params.optString("type", "all");
            JSONArray services = new JSONArray();
            JSONArray servers = call.state.list("servers");
            String[] address = call.server.address().split(":");
            for (int i = 0; i < servers.length(); i++) {
                if ("all".equals(type) || type.equals(servers.getString(i))) {
                    services.put(new JSONObject().put("type", servers.getString(i))
                            .put("host", address[0]).put("port", Integer.parseInt(address[1])));
                }
            }
            return new JSONObject().put("services", services);
        });
        server.on("sdk.GetRealTransferStreamUrl", call -> {
            JSONObject device = channelOf(call);
            return resource(call, "live/" + device.getString("deviceId") + "/" + call.params.getString("channelId")
                    + "/" + call.params.optString("streamId", "0"));
        });
        server.on("sdk.GetTalkTransferStreamUrl", call -> {
            JSONObject device = channelOf(call);
            return resource(call, "talk/" + device.getString("deviceId") + "/" + call.params.getString("channelId"));
        });
        server.on("sdk.GetPlaybackTransferStreamUrlByTime", call -> {
            channelOf(call);
            long start = seconds(call.params.getString("startTime"), "yyyy_MM_dd_HH_mm_ss");
            long end = seconds(call.params.getString("endTime"), "yyyy_MM_dd_HH_mm_ss");
            JSONArray records = call.state.list("records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (isOf(record, call.params, "device") && seconds(record.getString("beginTime"), RECORD_TIME) < end
                        && seconds(record.getString("endTime"), RECORD_TIME) > start) {
                    return resource(call, "record/" + record.getString("recordId") + "?from=" + start + "&to=" + end);
                }
            }
            throw new CloudError(NO_RECORD, "no record in that time");
        });
        server.on("sdk.GetPlaybackTransferStreamUrlByFile", call -> {
            channelOf(call);
            JSONObject record = call.state.find("records", "recordId", call.params.getString("recordId"));
            if (record == null || !isOf(record, call.params, "device")) {
                throw new CloudError(NO_RECORD, "no such record");
            }
            return resource(call, "record/" + record.getString("recordId"));
        });
        server.on("sdk.GenerateRecordUrlById", call -> {
            channelOf(call);
            JSONObject record = call.state.find("records", "recordId", call.params.getString("recordId"));
            if (record == null || !isOf(record, call.params, "cloud")) {
                throw new CloudError(NO_RECORD, "no such record");
            }
            return new JSONObject().put("url", "http://" + call.server.address() + "/media/record/" + record.getString("recordId"))
                    .put("token", UUID.randomUUID().toString());
        });
        server.onGet("media", (path, query) -> media(server.state, path, query));
    }

    static final String RECORD_TIME = "yyyy-MM-dd HH:mm:ss";

    static long seconds(String time, String pattern) throws CloudError {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            throw new CloudError(NO_RECORD, "bad time " + time);
        }
    }

    private static boolean isOf(JSONObject record, JSONObject params, String type) {
        return type.equals(record.optString("type")) && record.optString("deviceId").equals(params.optString("deviceId"))
                && record.optString("channelId").equals(params.optString("channelId"));
    }

    /** The device of the call's deviceId and channelId, online. */
    private static JSONObject channelOf(CloudServer.Call call) throws CloudError {
        JSONObject device = call.state.find("devices", "deviceId", call.params.optString("deviceId"));
        if (device == null || channel(device, call.params.optString("channelId")) == null) {
            throw new CloudError(NO_DEVICE, "no such device or channel");
        }
        if ("offline".equals(device.optString("status"))) {
            throw new CloudError(OFFLINE, "device offline");
        }
        return device;
    }

    private static JSONObject channel(JSONObject device, String channelId) {
        JSONArray channels = device.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            if (channel != null && channelId.equals(channel.optString("channelId"))) {
                return channel;
            }
        }
        return null;
    }

    private static JSONObject resource(CloudServer.Call call, String path) throws JSONException {
        String url = "http://" + call.server.address() + "/media/" + path;
        return new JSONObject().put("resource", url).put("tls_resource", url);
    }

    /**
     * GET /media/live|talk/&lt;device&gt;/&lt;channel&gt;[/&lt;stream&gt;] or /media/record/&lt;id&gt;
     * [?from=&amp;to=]: the stream's header line, then its frames (256 bytes a second).
     */
    private static byte[] media(CloudState state, String path, Map<String, String> query) throws CloudError {
        String[] parts = path.split("/");
        try {
            JSONObject header = new JSONObject();
            String deviceId;
            long start = 0;
            long duration = 0;
            if ("record".equals(parts[2])) {
                JSONObject record = state.find("records", "recordId", parts[3]);
                if (record == null) {
                    throw new CloudError(404, "no such record");
                }
                deviceId = record.getString("deviceId");
                start = seconds(record.getString("beginTime"), RECORD_TIME);
                long end = seconds(record.getString("endTime"), RECORD_TIME);
                if (query.containsKey("from")) {
                    start = Math.max(start, Long.parseLong(query.get("from")));
                    end = Math.min(end, Long.parseLong(query.get("to")));
                }
                duration = Math.max(1, end - start);
            } else if (parts.length >= 5) {
                deviceId = parts[3];
                header.put("stream", parts.length > 5 ? Integer.parseInt(parts[5]) : 0);
            } else {
                throw new CloudError(404, "no such stream");
            }
            JSONObject device = state.find("devices", "deviceId", deviceId);
            if (device == null) {
                throw new CloudError(404, "no such device");
            }
            String mode = device.optString("encryptMode", "0");
            if (!mode.isEmpty() && !"0".equals(mode)) {
                String nonce = UUID.randomUUID().toString();
                String key = device.optString("streamKey", device.optString("devicePassword"));
                header.put("encrypted", true).put("nonce", nonce).put("check", CloudServer.md5hex(key + nonce));
            }
            boolean sub = header.optInt("stream") > 0;
            header.put("width", sub ? 640 : 1920).put("height", sub ? 360 : 1080).put("start", start).put("duration", duration);
            byte[] head = (header + "\n").getBytes(StandardCharsets.UTF_8);
            // A live or talk stream here is a finite response, 256 bytes per second for at least
            // 10 seconds (2560 bytes after the header when duration is 0), whereas a real live
            // stream keeps flowing until it is closed.
            byte[] body = new byte[head.length + 256 * (int) Math.max(duration, 10)];
            System.arraycopy(head, 0, body, 0, head.length);
            for (int i = head.length; i < body.length; i++) {
                // The frame bytes are a fixed pattern built from the byte position and the device
                // id's hash, not encoded video. The pattern is the same whether or not the header
                // marks the stream encrypted, so the "encrypted" flag and check value describe the
                // key without the body actually being encrypted, unlike a real encrypted stream.
                body[i] = (byte) (i * 31 + deviceId.hashCode());
            }
            return body;
        } catch (JSONException e) {
            throw new CloudError(500, e.getMessage());
        }
    }
}
