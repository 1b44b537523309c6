package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The account's methods (issue 3), on the seed's "users" (account, password, username, userId and
 * the profile). A user signs the login with "account\" + account and the MD5 of the password; the
 * login hands out a token, and the session's calls are signed with "token/" + username and it.
 */
final class AccountHandler {

    static void register(CloudServer server) {
        JSONArray users = server.state.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            server.state.putSecret("account\\" + user.optString("account"), CloudServer.md5hex(user.optString("password")));
        }
        server.on("user.account.Login", call -> {
            JSONObject user = call.state.find("users", "account", call.user.substring("account\\".length()));
            String token = UUID.randomUUID().toString();
            call.state.putSecret("token/" + user.getString("username"), token);
            return new JSONObject().put("username", user.getString("username")).put("token", token)
                    .put("sessionId", UUID.randomUUID().toString());
        });
        server.on("user.account.SyncUserInfo", AccountHandler::profile);
        server.on("user.account.UserInfoGet", AccountHandler::profile);
        server.on("user.account.UserConfigGet", call -> new JSONObject());
        server.on("user.account.PhoneIdUpload", call -> {
            user(call).put("phoneId", call.params.optString("phoneId"));
            return null;
        });
        server.on("user.account.CountryModify", call -> {
            user(call).put("country", call.params.optString("country"));
            return null;
        });
    }

    /** The signed-in user's seed entry. */
    private static JSONObject user(CloudServer.Call call) throws CloudError {
        JSONObject user = call.user.startsWith("token/")
                ? call.state.find("users", "username", call.user.substring("token/".length())) : null;
        if (user == null) {
            throw new CloudError(1001, "not logged in");
        }
        return user;
    }

    /** The signed-in user's profile: the seed entry without its password. */
    private static JSONObject profile(CloudServer.Call call) throws CloudError, JSONException {
        JSONObject profile = new JSONObject(user(call).toString());
        profile.remove("password");
        return profile;
    }
}
