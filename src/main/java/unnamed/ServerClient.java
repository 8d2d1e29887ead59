/*
 * Thin HttpURLConnection wrapper for licence-server calls. buildRequest forms the URL,
 * readResponse performs a GET and executePost a JSON POST, and both read the whole body through
 * read and disconnect in a finally block. The static calls block and do network I/O, which Android
 * forbids on the main thread.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** HTTP client of the licence server. */
public final class ServerClient {
    /**
     * Used for both connecting and reading, so an unresponsive server fails each phase after about
     * five seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    public final Context context;
    public final String baseUrl;
    public final String deviceId;

    public ServerClient(Context context, String baseUrl, String deviceId) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.deviceId = deviceId;
    }

    /**
     * Returns false when there is no connectivity service, no active network, or the active
     * network is not connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String buildRequest(String action, String baseUrl, String deviceId) {
        // Uri.encode escapes the id for the query, so action "status" with id "ab c" gives baseUrl
        // + "/trial/status?device_id=ab%20c".
        return baseUrl + "/trial/" + action + "?device_id=" + Uri.encode(deviceId);
    }

    public static String readResponse(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The body is sent as UTF-8, and its stream is closed before read, which completes the request
     * before the response is read.
     */
    public static String executePost(String url, String body) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // Codes of 400 and up read the error stream, so an error reply's body is returned as text,
        // not thrown; only a missing stream throws.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until end of stream, accumulating every chunk before decoding.
            for (int n; (n = body.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
