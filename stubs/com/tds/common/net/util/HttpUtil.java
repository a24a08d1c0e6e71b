// Stand-in for the outside common library's HTTP helpers (not served by any registry).
package com.tds.common.net.util;

import android.util.Pair;

import com.tds.common.net.exception.ServerException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {

    /** url with the params appended as an encoded query (null values left out). */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** md5hex(timestamp + key) + "," + timestamp, timestamp being the current millis. */
    public static String getLcSign(String key) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((timestamp + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex + "," + timestamp;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The error body's "code" (-1 when absent or not JSON) and its "message", else "error", else the body. */
    public static Pair<Integer, String> parseServerException(ServerException e) {
        String body = e.responseBody;
        try {
            JSONObject json = new JSONObject(body);
            int code = json.has("code") ? json.optInt("code", -1) : -1;
            String message = json.has("message") ? json.optString("message")
                    : json.has("error") ? json.optString("error") : body;
            return new Pair<>(code, message);
        } catch (Exception ignored) {
            return new Pair<>(-1, body);
        }
    }
}
