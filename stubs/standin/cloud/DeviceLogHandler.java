package standin.cloud;

import org.json.JSONObject;

import java.util.Base64;

/**
 * Device logs: a log file that the device-log tool took from a device and uploads,
 * kept in the list "deviceLogs" with the uploader, the device, the file's name and size, and why it
 * was taken (functionId). The content comes Base64-encoded.
 */
final class DeviceLogHandler {

    static void register(CloudServer server) {
        server.on("device.log.Upload", call -> {
            String deviceId = call.params.optString("deviceId");
            String fileName = call.params.optString("fileName");
            if (deviceId.isEmpty() || fileName.isEmpty()) {
                throw new CloudError(1001, "deviceId and fileName are needed");
            }
            byte[] content;
            try {
                content = Base64.getDecoder().decode(call.params.optString("content"));
            } catch (IllegalArgumentException e) {
                throw new CloudError(1001, "content is not Base64");
            }
            call.state.list("deviceLogs").put(new JSONObject().put("user", call.user).put("deviceId", deviceId)
                    .put("fileName", fileName).put("functionId", call.params.optString("functionId"))
                    .put("size", content.length).put("content", call.params.getString("content")));
            return new JSONObject().put("size", content.length);
        });
    }
}
