package com.lorreno.common.play;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Part of the play engine's stand-in: one stream as the cloud stand-in's media addresses (and the
 * files the engine writes) hold it. A first line of JSON
 * {"encrypted", "nonce", "check" = md5hex(key + nonce), "width", "height", "stream",
 * "start" (s), "duration" (s, 0 for live)}, then the frames' bytes.
 */
public class StreamSource {
    public final JSONObject header;
    public final byte[] frames;

    private StreamSource(JSONObject header, byte[] frames) {
        this.header = header;
        this.frames = frames;
    }

    /** Reads the stream at an http(s) address or in a file. */
    public static StreamSource open(String address) throws IOException {
        InputStream in;
        if (address.startsWith("http://") || address.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(new File(address));
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                all.write(buffer, 0, n);
            }
        }
        byte[] bytes = all.toByteArray();
        int eol = 0;
        while (eol < bytes.length && bytes[eol] != '\n') {
            eol++;
        }
        try {
            JSONObject header = new JSONObject(new String(bytes, 0, eol, StandardCharsets.UTF_8));
            byte[] frames = new byte[Math.max(0, bytes.length - eol - 1)];
            System.arraycopy(bytes, Math.min(bytes.length, eol + 1), frames, 0, frames.length);
            return new StreamSource(header, frames);
        } catch (JSONException e) {
            throw new IOException("not a stream: " + address);
        }
    }

    /** Whether key opens the stream (any key opens a clear one). */
    public boolean opensWith(String key) {
        return !header.optBoolean("encrypted") || md5hex((key == null ? "" : key) + header.optString("nonce"))
                .equals(header.optString("check"));
    }

    /** The stream as a clear file, as a download or a local recording writes it. */
    public byte[] clearBytes() throws IOException {
        try {
            JSONObject clear = new JSONObject(header.toString());
            clear.put("encrypted", false);
            clear.remove("check");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write((clear + "\n").getBytes(StandardCharsets.UTF_8));
            out.write(frames);
            return out.toByteArray();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static String md5hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
