package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The cloud stand-in's data, in memory: named lists of JSON objects (accounts, devices, ...),
 * first read from seed.json, and the secret of each login that may sign calls. Handlers read and
 * change it inside their calls (the server holds its lock).
 */
public final class CloudState {
    public final JSONObject data;
    private final Map<String, String> secrets = new HashMap<>();

    private CloudState(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray accounts = list("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            secrets.put(account.getString("login"), account.getString("password"));
        }
    }

    static CloudState seeded() throws IOException {
        try (InputStream in = CloudState.class.getResourceAsStream("seed.json")) {
            return new CloudState(new JSONObject(new String(CloudServer.readAll(in), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The list under name, made empty if there is none. */
    public JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(name, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The first object of the list whose key holds value (as text), or null. */
    public JSONObject find(String name, String key, String value) {
        JSONArray list = list(name);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value != null && value.equals(item.optString(key, null))) {
                return item;
            }
        }
        return null;
    }

    /** The secret that login signs with (an account's password, a token ...), or null. */
    public String secret(String login) {
        return secrets.get(login);
    }

    public void putSecret(String login, String secret) {
        secrets.put(login, secret);
    }
}
