package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages (issue 7): the account's personal messages, from the seed's "userPushMessages" (each
 * with "login", "id", "title", "content", "time" in ms, "url", "templateParam"), newest first.
 */
final class MessageHandler {

    static void register(CloudServer server) {
        server.on("message.push.UserPushMessageList", call -> {
            long lastId = call.params.optLong("lastId", -1);
            int count = call.params.optInt("count", 20);
            JSONArray all = call.state.list("userPushMessages");
            JSONArray page = new JSONArray();
            for (int i = 0; i < all.length() && page.length() < count; i++) {
                JSONObject message = all.getJSONObject(i);
                if (message.optString("login").equals(call.user.replace("token/", "")) && (lastId < 0 || message.getLong("id") < lastId)) {
                    JSONObject copy = new JSONObject(message.toString());
                    copy.remove("login");
                    page.put(copy);
                }
            }
            return new JSONObject().put("messages", page);
        });
    }
}
