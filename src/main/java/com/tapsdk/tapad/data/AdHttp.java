package com.tapsdk.tapad.data;

import com.tapsdk.tapad.model.entities.AdConfiguration;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP to the ad server and its materials. The server's address is named here only; the Java
 * system property "tapad.server" (e.g. http://127.0.0.1:8090) overrides it.
 */
public class AdHttp {
    static final String DEFAULT_SERVER = "https://ad-api.example.com";

    static String server() {
        return System.getProperty("tapad.server", DEFAULT_SERVER);
    }

    /**
     * GET (body null) or POST of a JSON body to a path of the ad server; returns the JSON answer.
     */
    static JSONObject call(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = open(server() + path);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            check(connection);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                copy(in, buffer);
                return new JSONObject(buffer.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches url into file. The bytes go to a temporary file of this download's own first, so the
     * file only appears once complete, and two downloads of one file don't share it. The progress
     * (0 to 100, each change once) goes to progress when it is not null and the size is known.
     */
    public static void download(String url, File file, Progress progress) throws IOException {
        HttpURLConnection connection = open(url);
        File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
        try {
            check(connection);
            long total = connection.getContentLengthLong();
            long done = 0;
            int shown = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != null && percent != shown) {
                        progress.onProgress(shown = percent);
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    public interface Progress {
        void onProgress(int percent);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        AdConfiguration configuration = AdConfigRepository.getInstance().adConfiguration;
        int timeout = configuration != null ? configuration.requestTimeoutMs : 15000;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }

    private static void check(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " " + connection.getURL());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
