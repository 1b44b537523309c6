package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Device groups of the home page: the list "groups", each owned by an account
 * ("owner" = its login), in the account's order, with its name and member "devices"
 * ({deviceId, channelIds, apIds}, ids comma-joined).
 */
final class GroupHandler {

    static void register(CloudServer server) {
        server.on("device.group.GroupList", call -> {
            JSONArray groups = new JSONArray();
            for (JSONObject group : groups(call)) {
                groups.put(group);
            }
            return new JSONObject().put("groups", groups);
        });
        server.on("device.group.AddGroup", call -> {
            long id = 1;
            JSONArray all = call.state.list("groups");
            for (int i = 0; i < all.length(); i++) {
                id = Math.max(id, all.getJSONObject(i).getLong("groupId") + 1);
            }
            JSONObject group = new JSONObject().put("groupId", id).put("owner", call.login())
                    .put("order", groups(call).size());
            all.put(fill(call, group));
            return new JSONObject().put("groupId", id);
        });
        server.on("device.group.ModifyGroup", call -> {
            fill(call, group(call, call.params.getLong("groupId")));
            return null;
        });
        server.on("device.group.DeleteGroups", call -> {
            JSONArray ids = call.params.getJSONArray("groupIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject gone = group(call, ids.getLong(i));
                JSONArray all = call.state.list("groups");
                for (int j = 0; j < all.length(); j++) {
                    if (all.get(j) == gone) {
                        all.remove(j);
                        break;
                    }
                }
            }
            return null;
        });
        server.on("device.group.SortGroups", call -> {
            JSONArray ids = call.params.getJSONArray("groupIds");
            for (int i = 0; i < ids.length(); i++) {
                group(call, ids.getLong(i)).put("order", i);
            }
            return null;
        });
    }

    /** Takes the call's name and members into group; a group needs a name. */
    private static JSONObject fill(CloudServer.Call call, JSONObject group) throws CloudError, JSONException {
        String name = call.params.optString("groupName").trim();
        if (name.isEmpty()) {
            throw new CloudError(3110, "a group needs a name");
        }
        return group.put("groupName", name).put("devices", call.params.optJSONArray("devices") == null
                ? new JSONArray() : call.params.getJSONArray("devices"));
    }

    private static List<JSONObject> groups(CloudServer.Call call) throws JSONException {
        List<JSONObject> groups = new ArrayList<>();
        JSONArray all = call.state.list("groups");
        for (int i = 0; i < all.length(); i++) {
            if (call.login().equals(all.getJSONObject(i).optString("owner"))) {
                groups.add(all.getJSONObject(i));
            }
        }
        groups.sort((a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));
        return groups;
    }

    private static JSONObject group(CloudServer.Call call, long groupId) throws CloudError, JSONException {
        for (JSONObject group : groups(call)) {
            if (group.getLong("groupId") == groupId) {
                return group;
            }
        }
        throw new CloudError(3111, "no group " + groupId);
    }
}
