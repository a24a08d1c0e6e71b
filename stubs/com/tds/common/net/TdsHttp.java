// Stand-in for the outside common library's HTTP client (not served by any registry); plain HttpURLConnection.
package com.tds.common.net;

import com.tds.common.net.exception.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class TdsHttp {

    public static Client.Builder newClientBuilder() {
        return new Client.Builder();
    }

    public static class Client {
        private final int timeoutMillis;

        private Client(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        /** Sends the request and returns the reply body; a status outside 2xx throws ServerException. */
        public String execute(String method, String url, Map<String, String> headers, String jsonBody) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod(method);
                conn.setConnectTimeout(timeoutMillis);
                conn.setReadTimeout(timeoutMillis);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        if (h.getKey() != null && h.getValue() != null) conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                if (jsonBody != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = conn.getResponseCode();
                InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
                String body = in == null ? "" : read(in);
                if (code < 200 || code >= 300) throw new ServerException(code, body);
                return body;
            } finally {
                conn.disconnect();
            }
        }

        private static String read(InputStream in) throws IOException {
            try (InputStream is = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        }

        public static class Builder {
            public Client build() {
                return new Client(15000);
            }
        }
    }
}
