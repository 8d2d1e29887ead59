/*
 * Serves a browser over plain sockets. start binds the port and launches a daemon accept thread,
 * which passes each connection to a cached pool; there serve reads the request line, discards the
 * headers, and route dispatches on the path. Frames come from ScreenServerService's shared
 * currentFrame and frameVersion, read under frameLock, and audio comes from its audioQueue. Taps,
 * swipes and back/home go through ClickAccessibilityService. The viewers map counts distinct
 * client addresses that fetched or waited for a frame within the last three seconds.
 */
package unnamed;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnobex.app.ClickAccessibilityService;
import com.selnobex.app.ScreenServerService;
import com.selnobex.app.TrialInfoHolder;
import com.selnobex.app.WebClientHtml;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP/1.1 server of the browser client: the page, frames, audio and the remote-control calls.
 * One connection is one request; /stream and /audio stay open until the browser goes.
 */
public final class HttpStreamServer {
    /**
     * A viewer last seen longer ago than this is dropped from the /info count; an open stream
     * refreshes its entry about once a second, well inside the limit.
     */
    private static final long VIEWER_TIMEOUT_MS = 3000;

    public final int port;
    /**
     * Set true by start. The frame, stream and audio waits recheck it at least once a second,
     * while the accept loop sees it only after accept returns or throws.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public volatile ServerSocket serverSocket;
    public volatile Thread acceptThread;
    /**
     * A cached pool gives every connection its own thread, so long-lived /stream and /audio
     * responses never hold up other requests.
     */
    public final ExecutorService workerPool = Executors.newCachedThreadPool();

    /** Browser address to the time it last took a frame. */
    private final Map<String, Long> viewers = new ConcurrentHashMap<>();

    public HttpStreamServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        ServerSocket socket = new ServerSocket();
        // Must be set before bind to take effect; it lets a restarted server rebind the port while
        // old connections linger in TIME_WAIT.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        // If bind throws, start exits before running is set or any thread is created.
        serverSocket = socket;
        running.set(true);
        acceptThread = new Thread(new AcceptLoop(0, this), "Selnobex-Accept");
        // Daemon, so this thread alone does not keep the process's VM alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    void acceptConnections() {
        while (running.get()) {
            try {
                Socket client = serverSocket.accept();
                // Handed off at once, so the loop goes back to accept while earlier requests are
                // still being served.
                workerPool.execute(() -> serve(client));
            } catch (Exception e) {
                // While running, an accept failure is swallowed and the loop retries; once running
                // is false, a failure ends the loop.
                if (!running.get()) return;
            }
        }
    }

    private void serve(Socket client) {
        // try-with-resources closes the socket when the route returns or throws, which also ends a
        // stream or audio response.
        try (Socket socket = client) {
            String line = readLine(socket.getInputStream());
            // Headers are read and thrown away up to the blank line, and a body is never read, so
            // only the path and query carry data.
            while (true) {
                String header = readLine(socket.getInputStream());
                if (header == null || header.isEmpty()) break;
            }
            // A request line with fewer than two words, or end of stream before any byte, gets
            // 400.
            String[] parts = line == null ? new String[0] : line.split(" ");
            if (parts.length < 2) {
                send(socket.getOutputStream(), 400, "text/plain", "Bad Request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The path and query from a line such as "GET /click?x=10&y=20 HTTP/1.1" are prefixed
            // with a fixed origin so that Uri can parse the query parameters.
            Uri uri = Uri.parse("http://localhost" + parts[1]);
            route(uri, socket.getRemoteSocketAddress().toString().replaceAll(":\\d+$", ""),
                socket.getOutputStream());
        } catch (Exception ignored) {
        }
    }

    private void route(Uri uri, String viewer, OutputStream out) throws Exception {
        // A null path is treated as "/".
        String path = uri.getPath() == null ? "/" : uri.getPath();
        switch (path) {
            case "/":
                send(out, 200, "text/html; charset=UTF-8",
                    WebClientHtml.getHtml().getBytes(StandardCharsets.UTF_8));
                return;
            case "/info":
                sendJson(out, 200, info());
                return;
            case "/frame":
                // Only /frame and /stream mark a viewer as active; polling /info or sending
                // controls does not.
                viewers.put(viewer, System.currentTimeMillis());
                sendFrame(out);
                return;
            case "/stream":
                stream(out, viewer);
                return;
            case "/audio":
                audio(out);
                return;
            case "/click":
            case "/swipe":
                control(uri, path, out);
                return;
            case "/volume":
                volume(uri, out);
                return;
            case "/qr":
                send(out, 200, "image/png", qrPng(uri.getQueryParameter("url")));
                return;
            default:
                send(out, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject info() throws Exception {
        // Index 0 is the screen width and index 1 the height, matching scale's axis numbers.
        int[] screen = ClickAccessibilityService.getScreenResolution();
        long now = System.currentTimeMillis();
        // Stale entries are pruned only here, before counting. With now at 10000 ms, an entry
        // stamped 6500 (3500 ms old) is removed and one stamped 7500 stays.
        viewers.values().removeIf(t -> now - t > VIEWER_TIMEOUT_MS);
        return new JSONObject()
            .put("stream_width", ScreenServerService.frameWidth)
            .put("stream_height", ScreenServerService.frameHeight)
            .put("width", screen[0])
            .put("height", screen[1])
            .put("control_locked", ScreenServerService.remoteControlLocked)
            .put("viewers", viewers.size())
            .put("black_frame", ScreenServerService.isBlackFrame)
            .put("trial_days", TrialInfoHolder.days)
            .put("trial_hours", TrialInfoHolder.hours)
            .put("unlocked", TrialInfoHolder.unlocked);
    }

    private void sendFrame(OutputStream out) throws Exception {
        byte[] frame;
        synchronized (ScreenServerService.frameLock) {
            // Waits in one-second slices for the first frame, rechecking running each time; a
            // notify on frameLock ends a slice early.
            while (ScreenServerService.currentFrame == null && running.get()) {
                ScreenServerService.frameLock.wait(1000);
            }
            frame = ScreenServerService.currentFrame;
        }
        // Null only when the server stopped before any frame existed, which is answered with 503.
        if (frame == null) {
            send(out, 503, "text/plain", "No frame".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(out, 200, "image/jpeg", frame);
    }

    /** MJPEG: one part for each new frameVersion, until the browser goes or the server stops. */
    private void stream(OutputStream out, String viewer) throws Exception {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n"
            + "Cache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        // Starting at -1 means any current frame whose version differs is sent immediately,
        // without waiting for a newer one.
        long sent = -1;
        while (running.get()) {
            byte[] frame;
            synchronized (ScreenServerService.frameLock) {
                // Waits for a frame whose version has not been sent yet. Every one-second timeout
                // also refreshes the viewer timestamp, so an idle but open stream stays counted.
                while (running.get() && (ScreenServerService.currentFrame == null
                        || ScreenServerService.frameVersion == sent)) {
                    ScreenServerService.frameLock.wait(1000);
                    viewers.put(viewer, System.currentTimeMillis());
                }
                // The frame and its version are read together under the lock, so the recorded
                // version always belongs to the bytes sent.
                frame = ScreenServerService.currentFrame;
                sent = ScreenServerService.frameVersion;
            }
            // Reached with no frame only when the wait ended because running turned false.
            if (frame == null) return;
            viewers.put(viewer, System.currentTimeMillis());
            // Each part carries the boundary, its own type and length, then the JPEG bytes and a
            // CRLF before the next boundary.
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length
                + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(frame);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    /** 16-bit little-endian stereo PCM at 44100 Hz, as one open-ended body. */
    private void audio(OutputStream out) throws Exception {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
            + "Cache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        while (running.get()) {
            // A timed poll, not take, so the loop notices running turning false within a second.
            // poll removes the chunk from the shared queue, so each chunk is written to one
            // connection only.
            byte[] chunk = ScreenServerService.audioQueue.poll(1, TimeUnit.SECONDS);
            if (chunk != null) {
                out.write(chunk);
                out.flush();
            }
        }
    }

    /** Frame coordinates from the page are scaled to the screen before dispatch. */
    private void control(Uri uri, String path, OutputStream out) throws Exception {
        if (ScreenServerService.remoteControlLocked) {
            sendJson(out, 403, new JSONObject().put("dispatched", false).put("locked", true));
            return;
        }
        boolean dispatched;
        // back and home are checked before the path, so either endpoint with back=1 or home=1
        // sends that global action and ignores any coordinates.
        if ("1".equals(uri.getQueryParameter("back"))) {
            dispatched = ClickAccessibilityService.dispatchGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        } else if ("1".equals(uri.getQueryParameter("home"))) {
            dispatched = ClickAccessibilityService.dispatchGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
        } else if (path.equals("/click")) {
            dispatched = ClickAccessibilityService.dispatchClick(
                scale(uri, "x", 0), scale(uri, "y", 1));
        } else {
            dispatched = ClickAccessibilityService.dispatchSwipe(scale(uri, "sx", 0), scale(uri, "sy", 1),
                scale(uri, "ex", 0), scale(uri, "ey", 1));
        }
        sendJson(out, 200, new JSONObject().put("dispatched", dispatched));
    }

    /**
     * Converts one coordinate from stream-frame pixels to screen pixels on an axis (0 for x, 1 for
     * y). With frame width 720, screen width 1080 and x=360, the result is 360*1080/720=540; while
     * the frame size is still 0 the value passes through unscaled. A missing or non-numeric
     * parameter throws, and serve catches it without replying.
     */
    private static int scale(Uri uri, String name, int axis) {
        float value = Float.parseFloat(uri.getQueryParameter(name));
        int frame = axis == 0 ? ScreenServerService.frameWidth : ScreenServerService.frameHeight;
        int screen = ClickAccessibilityService.getScreenResolution()[axis];
        return Math.round(frame > 0 ? value * screen / frame : value);
    }

    private void volume(Uri uri, OutputStream out) throws Exception {
        Context context = ScreenServerService.appContext;
        if (context == null) {
            sendJson(out, 503, new JSONObject().put("error", "not running"));
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int stream = AudioManager.STREAM_MUSIC;
        int max = am.getStreamMaxVolume(stream);
        String set = uri.getQueryParameter("set");
        // Only the first of up, down, set and mute that is present takes effect; with none present
        // the call just reports the current state.
        if (uri.getQueryParameter("up") != null) {
            am.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, 0);
        } else if (uri.getQueryParameter("down") != null) {
            am.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, 0);
        } else if (set != null) {
            int level = Math.max(0, Math.min(100, Integer.parseInt(set)));
            // Percent becomes volume steps: with max 15, set=50 gives round(7.5)=8. Input is
            // clamped first, so set=150 acts as 100 and reaches 15.
            am.setStreamVolume(stream, Math.round(level * max / 100f), 0);
        } else if ("toggle".equals(uri.getQueryParameter("mute"))) {
            am.adjustStreamVolume(stream, AudioManager.ADJUST_TOGGLE_MUTE, 0);
        }
        // The level is reported as a percentage, so 8 of 15 gives round(53.3)=53; a max of 0
        // reports 0 instead of dividing by zero.
        sendJson(out, 200, new JSONObject()
            .put("level", max > 0 ? Math.round(am.getStreamVolume(stream) * 100f / max) : 0)
            .put("muted", am.isStreamMute(stream)));
    }

    private static byte[] qrPng(String text) throws Exception {
        // Encodes the url parameter, or an empty string when it is absent, as a 256x256 QR matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, 256, 256);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black and the rest opaque white, in ARGB order.
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static void sendJson(OutputStream out, int status, JSONObject json) throws IOException {
        send(out, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        // Only these five statuses get their own reason phrase; any other code would be labelled
        // Service Unavailable.
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 403 ? "Forbidden"
            : status == 400 ? "Bad Request" : "Service Unavailable";
        // Each response declares its length, disables caching and closes the connection, which
        // matches the one-request-per-socket handling in serve.
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
            + "\r\nContent-Length: " + body.length + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n")
            .getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads one byte at a time so nothing past the line is taken from the socket. Each byte
        // maps to one char, so non-ASCII bytes come through as Latin-1 characters.
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') return sb.toString();
            // CR is dropped, so both CRLF and bare LF line endings work.
            if (c != '\r') sb.append((char) c);
        }
        // Returns null only at end of stream with nothing read; a last line without a newline is
        // still returned.
        return sb.length() > 0 ? sb.toString() : null;
    }
}
