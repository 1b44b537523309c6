package standin.cloud;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * React Native bundles: which bundle a module (IoT product) runs, and the bundle files,
 * from the seed's "rnBundles" (moduleKey, version, content).
 */
final class RnHandler {

    static void register(CloudServer server) {
        server.on("app.rn.BundleInfoGet", call -> {
            String key = call.params.optString("moduleKey");
            JSONObject bundle = call.state.find("rnBundles", "moduleKey", key);
            if (bundle == null) {
                throw new CloudError(3001, "no bundle for module " + key);
            }
            return new JSONObject().put("moduleKey", key).put("version", bundle.getString("version"))
                    .put("url", "http://" + call.server.address() + "/rn/" + key + "/"
                            + bundle.getString("version") + "/index.bundle");
        });
        // GET /rn/<moduleKey>/<version>/index.bundle
        server.onGet("rn", (path, query) -> {
            String[] parts = path.split("/");
            JSONObject bundle = parts.length == 5 ? server.state.find("rnBundles", "moduleKey", parts[2]) : null;
            if (bundle == null || !bundle.optString("version").equals(parts[3])) {
                throw new CloudError(404, "no bundle " + path);
            }
            return bundle.optString("content").getBytes(StandardCharsets.UTF_8);
        });
    }
}
