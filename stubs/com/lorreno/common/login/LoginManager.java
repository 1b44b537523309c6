package com.lorreno.common.login;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the P2P layer's device manager (libnetsdk): the devices it was told of. A device
 * registered with its LAN address ("IP", "Port", "User", "Pwd") is reached when a device of the
 * simulated LAN (com.company.NetSDK.SimulatedLan) answers there to that user and password; it
 * then gets a local port whose HTTP server hands out its streams in the engine's stream format
 * (live, and its records by time). No other device is reachable over P2P.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<String, HttpServer> ports = new ConcurrentHashMap<>();
    private int logLevel;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    /** Registers a device; a reachable one gets its port at once. */
    public void addDevice(JSONObject device) throws JSONException {
        devices.put(device.getString("Sn"), device);
        getPort(device.getString("Sn"));
    }

    public void delDevice(String sn) {
        devices.remove(sn);
        HttpServer server = ports.remove(sn);
        if (server != null) {
            server.stop(0);
        }
    }

    public void delAllDevices() {
        for (String sn : devices.keySet()) {
            delDevice(sn);
        }
    }

    public boolean isKnown(String sn) {
        return devices.containsKey(sn);
    }

    /** The simulated device that sn's registration reaches, or null. */
    private SimulatedDevice reach(String sn) {
        JSONObject entry = sn == null ? null : devices.get(sn);
        if (entry == null || !entry.has("IP")) {
            return null;
        }
        for (SimulatedDevice device : SimulatedLan.devices()) {
            if (device.ip.equals(entry.optString("IP")) && device.port == entry.optInt("Port", 37777)
                    && device.password != null && device.password.equals(entry.optString("Pwd"))
                    && device.userName.equals(entry.optString("User"))) {
                return device;
            }
        }
        return null;
    }

    public boolean isReachable(String sn) {
        return reach(sn) != null;
    }

    /** 11 (not reachable) for a known device that can't be reached, 0 otherwise. */
    public int getErrNo(String sn) {
        return isKnown(sn) && !isReachable(sn) ? 11 : 0;
    }

    /** 0 (a local link) for a reachable device, -1 (none) otherwise. */
    public int getP2PLinkType(String sn) {
        return isReachable(sn) ? 0 : -1;
    }

    /** The local port of a reachable device's streams, 0 when it can't be reached. */
    public int getPort(String sn) {
        final SimulatedDevice device = reach(sn);
        if (device == null) {
            return 0;
        }
        HttpServer server = ports.computeIfAbsent(sn, key -> {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", exchange -> serve(device, exchange));
                http.start();
                return http;
            } catch (IOException e) {
                return null;
            }
        });
        return server == null ? 0 : server.getAddress().getPort();
    }

    /** The local port of a device's upgrade service over P2P: 0, as it has none here. */
    public int getUpgradePort(String sn, int remotePort, int timeout) {
        return 0;
    }

    private static long millis(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
        return calendar.getTimeInMillis();
    }

    /** GET /live/&lt;channel&gt;/&lt;stream&gt; or /record/&lt;channel&gt;?start=&amp;end= (s). */
    private static void serve(SimulatedDevice device, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        byte[] body = null;
        try {
            JSONObject header = new JSONObject().put("width", 1280).put("height", 720);
            int channel = path.length > 2 ? Integer.parseInt(path[2]) : -1;
            if (channel >= 0 && channel < device.channels && "live".equals(path[1])) {
                header.put("stream", path.length > 3 ? Integer.parseInt(path[3]) : 0).put("start", 0).put("duration", 0);
            } else if (channel >= 0 && "record".equals(path[1])) {
                long start = Long.parseLong(query.replaceAll(".*start=(\\d+).*", "$1"));
                long end = Long.parseLong(query.replaceAll(".*end=(\\d+).*", "$1"));
                synchronized (device.records) {
                    for (NET_RECORDFILE_INFO record : device.records) {
                        long from = millis(record.starttime) / 1000;
                        long to = millis(record.endtime) / 1000;
                        if (record.ch == channel && from < end && to > start) {
                            header.put("start", Math.max(from, start)).put("duration", Math.min(to, end) - Math.max(from, start));
                        }
                    }
                }
            }
            if (header.has("duration")) {
                byte[] head = (header + "\n").getBytes(StandardCharsets.UTF_8);
                body = new byte[head.length + 256 * (int) Math.max(10, header.getLong("duration"))];
                System.arraycopy(head, 0, body, 0, head.length);
            }
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
