package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

/**
 * The account's methods, on the seed's "users" (account, password, username, userId and
 * the profile). A user signs the login with "account\" + account and the MD5 of the password; the
 * login hands out a token, and the session's calls are signed with "token/" + username and it.
 * The codes that ValidCodeHandler sends to a phone number or e-mail address ("validCodes") are
 * checked by registering, resetting a password, binding, changing, unbinding, exporting,
 * cancelling a device and deleting the account (23020 for a wrong one); a code checked for a token
 * (AccountTokenGet) gives one that counts as a code of the account. The captcha's challenges are kept in
 * "captchas"; an answer is right when its validate is the MD5 of the challenge.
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
        server.onOpen("user.account.GeeTestConfigGet", call -> {
            String challenge = UUID.randomUUID().toString().replace("-", "");
            call.state.list("captchas").put(challenge);
            return new JSONObject().put("gt", "standin").put("challenge", challenge).put("success", 1);
        });
        server.onOpen("user.account.GeeTestCheck", call -> {
            JSONArray captchas = call.state.list("captchas");
            String challenge = call.params.optString("challenge");
            for (int i = 0; i < captchas.length(); i++) {
                if (challenge.equals(captchas.getString(i)) && CloudServer.md5hex(challenge).equals(call.params.optString("validate"))) {
                    captchas.remove(i);
                    return null;
                }
            }
            throw new CloudError(23010, "captcha not passed");
        });
        server.onOpen("user.account.Register", call -> {
            JSONObject account = call.params.getJSONObject("account");
            String login = account.getString("account");
            checkCode(call.state, login, account.optString("valideCode"));
            if (owner(call.state, login) != null) {
                throw new CloudError(isPhone(account) ? 23002 : 23003, "account exists");
            }
            JSONArray all = call.state.list("users");
            long userId = 10001;
            for (int i = 0; i < all.length(); i++) {
                userId = Math.max(userId, all.getJSONObject(i).optLong("userId") + 1);
            }
            all.put(new JSONObject().put("account", login).put("username", "user" + userId).put("userId", userId)
                    .put("nickName", "").put("phone", isPhone(account) ? login : "").put("email", isPhone(account) ? "" : login)
                    .put("areaCode", account.optString("areaCode")).put("country", call.params.optString("country")));
            call.state.putSecret("account\\" + login, account.getString("password"));
            return null;
        });
        server.onOpen("user.account.PasswordReset", call -> {
            String login = call.params.getString("account");
            checkCode(call.state, login, call.params.optString("verifyCode"));
            JSONObject user = owner(call.state, login);
            if (user == null) {
                throw new CloudError(23004, "no account " + login);
            }
            call.state.putSecret("account\\" + user.getString("account"), call.params.getString("password"));
            user.put("hasPwd", true).remove("setPasswordValidCode");
            return null;
        });
        server.on("user.account.AccountBind", call -> {
            JSONObject user = user(call);
            JSONObject account = call.params.getJSONObject("account");
            String value = account.getString("account");
            checkCode(call.state, value, account.optString("valideCode"));
            take(call.state, user, account, account.optInt("merge") == 1);
            put(user, account);
            if (!user.optBoolean("hasPwd", true)) {
                String code = String.format("%06d", new Random().nextInt(1000000));
                addCode(call.state, value, code);
                user.put("setPasswordValidCode", code);
            }
            return profile(call);
        });
        server.on("user.account.AccountTokenGet", call -> {
            JSONObject account = call.params.getJSONObject("account");
            checkCode(call.state, account.getString("account"), account.optString("valideCode"));
            String token = UUID.randomUUID().toString();
            addCode(call.state, account.getString("account"), token);
            return new JSONObject().put("token", token);
        });
        server.on("user.account.AccountSwitch", call -> {
            JSONObject user = user(call);
            JSONObject oldAccount = call.params.getJSONObject("oldAccount");
            JSONObject newAccount = call.params.getJSONObject("newAccount");
            checkCode(call.state, oldAccount.getString("account"), oldAccount.optString("valideCode"));
            checkCode(call.state, newAccount.getString("account"), newAccount.optString("valideCode"));
            take(call.state, user, newAccount, false);
            user.put(isPhone(oldAccount) ? "phone" : "email", "");
            put(user, newAccount);
            return null;
        });
        server.on("user.account.AccountUnbind", call -> {
            JSONObject account = call.params.getJSONObject("account");
            checkCode(call.state, account.getString("account"), account.optString("valideCode"));
            user(call).put(isPhone(account) ? "phone" : "email", "");
            return null;
        });
        server.on("user.account.CancellationInfoGet", AccountHandler::cancellationInfo);
        server.on("user.account.AccountCancel", call -> {
            JSONObject user = user(call);
            JSONObject account = call.params.getJSONObject("account");
            checkCode(call.state, account.getString("account"), account.optString("valideCode"));
            JSONObject info = cancellationInfo(call);
            if (!info.getBoolean("hasBindDev") && !info.getBoolean("hasShareDev") && !info.getBoolean("openPlatformUser")) {
                JSONArray all = call.state.list("users");
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.getJSONObject(i) == user) {
                        all.remove(i);
                    }
                }
                call.state.putSecret("account\\" + user.getString("account"), null);
                call.state.putSecret(call.user, null);
            }
            return info;
        });
        server.on("user.account.DeviceCancel", call -> {
            JSONObject user = user(call);
            String code = call.params.optString("verifyCode");
            if (call.params.optInt("accountType") >= 0) {
                checkCode(call.state, call.params.getString("account"), code);
            } else if (!hasCode(call.state, user.optString("phone"), code)) {
                checkCode(call.state, user.optString("email"), code);
            }
            JSONArray devices = call.state.list("devices");
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (device.optString("deviceId").equals(call.params.optString("deviceId")) && device.optString("owner").equals(user.getString("username"))) {
                    devices.remove(i);
                    return null;
                }
            }
            throw new CloudError(3100, "no device " + call.params.optString("deviceId"));
        });
        server.on("user.account.AccountInfoExport", call -> {
            JSONObject account = call.params.getJSONObject("account");
            checkCode(call.state, account.getString("account"), account.optString("valideCode"));
            call.state.list("exports").put(new JSONObject().put("userId", user(call).getLong("userId")).put("to", account.optString("export")));
            return null;
        });
    }

    private static boolean isPhone(JSONObject account) {
        return "Phone".equals(account.optString("accountType"));
    }

    /** Puts account on the user: a phone number with its area code, or an e-mail address. */
    private static void put(JSONObject user, JSONObject account) throws JSONException {
        if (isPhone(account)) {
            user.put("phone", account.getString("account")).put("areaCode", account.optString("areaCode"));
        } else {
            user.put("email", account.getString("account"));
        }
    }

    /** The user whose login account, phone number or e-mail address is value, or null. */
    private static JSONObject owner(CloudState state, String value) throws JSONException {
        JSONArray users = state.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (value.equals(user.optString("account")) || value.equals(user.optString("phone")) || value.equals(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    /** Refuses an account another user holds (23002 phone, 23003 e-mail), or takes it from them. */
    private static void take(CloudState state, JSONObject user, JSONObject account, boolean merge) throws CloudError, JSONException {
        JSONObject other = owner(state, account.getString("account"));
        if (other != null && other != user) {
            if (!merge) {
                throw new CloudError(isPhone(account) ? 23002 : 23003, "account belongs to another user");
            }
            other.put(isPhone(account) ? "phone" : "email", "");
        }
    }

    private static void addCode(CloudState state, String account, String code) throws JSONException {
        state.list("validCodes").put(new JSONObject().put("account", account).put("code", code));
    }

    private static boolean hasCode(CloudState state, String account, String code) throws JSONException {
        JSONArray codes = state.list("validCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject entry = codes.getJSONObject(i);
            if (!account.isEmpty() && account.equals(entry.optString("account")) && entry.optString("code").equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static void checkCode(CloudState state, String account, String code) throws CloudError, JSONException {
        if (!hasCode(state, account, code)) {
            throw new CloudError(23020, "wrong code");
        }
    }

    /** What stands in the way of deleting the user: own devices, devices shared with it. */
    private static JSONObject cancellationInfo(CloudServer.Call call) throws CloudError, JSONException {
        JSONObject user = user(call);
        boolean own = false;
        boolean shared = false;
        JSONArray devices = call.state.list("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.optString("owner").equals(user.getString("username"))) {
                String share = device.optString("shareStatus", "owner");
                own |= share.isEmpty() || "owner".equals(share);
                shared |= !share.isEmpty() && !"owner".equals(share);
            }
        }
        return new JSONObject().put("hasBindDev", own).put("hasShareDev", shared).put("openPlatformUser", user.optBoolean("openPlatformUser"));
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
