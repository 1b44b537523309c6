package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The play SDK's methods (issue 4): the platform's servers.
 */
final class StreamHandler {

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
    }
}
