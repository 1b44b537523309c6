package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Verification codes sent to a phone or e-mail address (the forgotten video encryption password
 * asks one for the account's e-mail, usage "CloudStorage"): "user.account.ValidCodeSend" keeps a
 * new six-digit code for the address and usage in the list "validCodes" (where a test reads what
 * was "sent"); "user.account.ValidCodeCheck" accepts it once, else 23021. Sending needs no login:
 * registering and resetting a password ask for a code before one.
 */
final class ValidCodeHandler {
    private static final Random RANDOM = new Random();

    static void register(CloudServer server) {
        server.onOpen("user.account.ValidCodeSend", call -> {
            JSONObject account = call.params.getJSONObject("account");
            if (account.optString("account").isEmpty()) {
                throw new CloudError(3106, "no address");
            }
            JSONObject sent = sent(call, account);
            if (sent == null) {
                sent = new JSONObject().put("account", account.getString("account")).put("usage", account.optString("usage"));
                call.state.list("validCodes").put(sent);
            }
            sent.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        server.on("user.account.ValidCodeCheck", call -> {
            JSONObject account = call.params.getJSONObject("account");
            JSONObject sent = sent(call, account);
            if (sent == null || !sent.optString("code").equals(account.optString("valideCode"))) {
                throw new CloudError(23021, "invalid code");
            }
            sent.remove("code");
            return null;
        });
    }

    /** The code entry for the account's address and usage, or null. */
    private static JSONObject sent(CloudServer.Call call, JSONObject account) throws JSONException {
        JSONArray codes = call.state.list("validCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject sent = codes.getJSONObject(i);
            if (sent.getString("account").equals(account.optString("account")) && sent.optString("usage").equals(account.optString("usage"))) {
                return sent;
            }
        }
        return null;
    }
}
