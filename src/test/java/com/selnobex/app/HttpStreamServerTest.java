/*
 * Robolectric tests that drive the running mirroring server over real HTTP on localhost. They
 * cover the web page, /info, single JPEG frames, the multipart /stream, raw /audio bytes, /volume,
 * /qr, and the remote-control endpoints /click and /swipe. Each test starts a fresh mirroring
 * service with the trial set 60 hours in and a silent audio source. Afterwards the service, the
 * static lock flag and any accessibility service are torn down. Remote-control tests check what
 * the shadow accessibility service recorded, with coordinates scaled from stream size to screen
 * size.
 */
package com.selnobex.app;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class HttpStreamServerTest {
    private ServiceController<ScreenServerService> service;
    private ServiceController<ClickAccessibilityService> accessibility;

    @Before
    public void start() {
        // 2.5 of the 7 trial days used; no playback, so only what a test queues reaches /audio.
        new LicenseManager(RuntimeEnvironment.getApplication())
            .setTrialStartMs(System.currentTimeMillis() - 60 * 3600_000L);
        // Each read sleeps 10 ms and yields zero bytes, so the capture loop runs slowly and adds
        // nothing to audioQueue.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return 0;
            }
        });
        // Sets up an activity so a window is showing when mirroring begins.
        Robolectric.buildActivity(AboutActivity.class).setup();
        service = ScreenServerServiceTest.startMirroring(false);
    }

    @After
    public void stop() {
        // remoteControlLocked is static, so it is reset here, or a locked test would leak into the
        // next one.
        ScreenServerService.remoteControlLocked = false;
        if (accessibility != null) accessibility.destroy();
        service.destroy();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Connects to the port the service actually bound, read from the static actualPort. The 5 s
     * read timeout keeps a stalled stream read from hanging a test.
     */
    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection)
            new URL("http://localhost:" + ScreenServerService.actualPort + path).openConnection();
        c.setReadTimeout(5000);
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws IOException {
        // HttpURLConnection throws from getInputStream on status 400 and above, so error bodies
        // are read from the error stream.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    private static JSONObject json(String path) throws Exception {
        return new JSONObject(new String(body(open(path)), UTF_8));
    }

    @Test
    public void servesPageInfoAndFrame() throws Exception {
        HttpURLConnection page = open("/");
        assertEquals("text/html; charset=UTF-8", page.getContentType());
        assertEquals(WebClientHtml.getHtml(), new String(body(page), UTF_8));
        assertEquals(404, open("/nope").getResponseCode());

        JSONObject info = json("/info");
        // Stream width comes from the capture, while width and height come from the real screen;
        // the two can differ.
        int[] screen = ClickAccessibilityService.getScreenResolution();
        assertEquals(ScreenServerService.frameWidth, info.getInt("stream_width"));
        assertEquals(screen[0], info.getInt("width"));
        assertEquals(screen[1], info.getInt("height"));
        // 60 hours is 2.5 of 7 days, leaving 4.5, which /info reports as 4.
        assertEquals(4, info.getInt("trial_days"));
        assertEquals(0, info.getInt("viewers"));

        HttpURLConnection frame = open("/frame");
        assertEquals("image/jpeg", frame.getContentType());
        byte[] jpeg = body(frame);
        assertArrayEquals(ScreenServerService.currentFrame, jpeg);
        assertEquals(ScreenServerService.frameWidth, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // After the /frame fetch the viewer count goes from 0 to 1.
        assertEquals(1, json("/info").getInt("viewers"));
    }

    /**
     * DataInputStream.readLine is deprecated but reads the ASCII part headers simply.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void streamsFramesAndAudio() throws Exception {
        HttpURLConnection stream = open("/stream");
        // Each part is the boundary line, a Content-Type header, a Content-Length header and a
        // blank line, then exactly that many JPEG bytes. The length header is parsed to size the
        // read.
        assertEquals("multipart/x-mixed-replace; boundary=frame", stream.getContentType());
        DataInputStream parts = new DataInputStream(stream.getInputStream());
        assertEquals("--frame", parts.readLine());
        assertEquals("Content-Type: image/jpeg", parts.readLine());
        byte[] jpeg = new byte[Integer.parseInt(parts.readLine().replace("Content-Length: ", ""))];
        assertEquals("", parts.readLine());
        parts.readFully(jpeg);
        assertArrayEquals(ScreenServerService.currentFrame, jpeg);
        stream.disconnect();

        HttpURLConnection audio = open("/audio");
        // The response code is read first, so the audio request is open before the chunk is
        // queued.
        assertEquals(200, audio.getResponseCode());
        byte[] chunk = {1, -2, 3, -4}, heard = new byte[4];
        // Clearing drops anything queued earlier, so the first four bytes read are exactly this
        // chunk.
        ScreenServerService.audioQueue.clear();
        ScreenServerService.audioQueue.put(chunk);
        new DataInputStream(audio.getInputStream()).readFully(heard);
        assertArrayEquals(chunk, heard);
        audio.disconnect();
    }

    @Test
    public void setsVolumeAndDrawsQrCode() throws Exception {
        // Volume on the wire is 0 to 100 and is mapped onto the music stream's index range.
        AudioManager am = service.get().getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertEquals(0, json("/volume").getInt("level"));
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer stream steps make the reported level accurate only to one step, 100/max percent.
        // With max 15, for example, 50 becomes round(7.5)=8, reported as about 53.
        assertEquals(50, json("/volume?set=50").getInt("level"), 100f / max);
        assertEquals(Math.round(max / 2f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each mute=toggle flips the state: the first call mutes, the second unmutes.
        assertTrue(json("/volume?mute=toggle").getBoolean("muted"));
        assertFalse(json("/volume?mute=toggle").getBoolean("muted"));

        String url = "http://192.168.1.5:8080/";
        // The PNG is decoded and read back with the ZXing QR reader to prove it encodes the URL
        // verbatim.
        byte[] png = body(open("/qr?url=" + url));
        Bitmap code = BitmapFactory.decodeByteArray(png, 0, png.length);
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals(url, new QRCodeReader().decode(
            new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    /**
     * Creates and connects the accessibility service, since without a connected one remote-control
     * requests report dispatched false, as the last test shows.
     */
    private ShadowAccessibilityService connectAccessibility() {
        accessibility = Robolectric.buildService(ClickAccessibilityService.class).create();
        accessibility.get().onServiceConnected();
        return shadowOf(accessibility.get());
    }

    private static boolean dispatched(String path) throws Exception {
        return json(path).getBoolean("dispatched");
    }

    /**
     * Returns the first and last point of gesture i's first stroke. approximate() yields
     * (fraction, x, y) triples, so entries 1 and 2 are the start and the last two entries are the
     * end.
     */
    private static float[] ends(ShadowAccessibilityService device, int i) {
        float[] p = device.getGesturesDispatched().get(i).description().getStroke(0).getPath().approximate(0.5f);
        return new float[] {p[1], p[2], p[p.length - 2], p[p.length - 1]};
    }

    @Test
    public void remoteControlTapsSwipesAndPressesBackAndHome() throws Exception {
        ShadowAccessibilityService device = connectAccessibility();
        int[] screen = ClickAccessibilityService.getScreenResolution();
        // Stream coordinates are scaled to screen pixels by these ratios and rounded. For example,
        // x=540 on a 1080-wide stream of a 1080-wide screen stays 540.
        float sx = (float) screen[0] / ScreenServerService.frameWidth;
        float sy = (float) screen[1] / ScreenServerService.frameHeight;
        assertTrue(dispatched("/click?x=540&y=400"));
        assertEquals(1, device.getGesturesDispatched().size());
        float x = Math.round(540 * sx), y = Math.round(400 * sy);
        assertArrayEquals(new float[] {x, y, x, y}, ends(device, 0), 0.01f);

        assertTrue(dispatched("/swipe?sx=100&sy=800&ex=900&ey=200"));
        assertArrayEquals(new float[] {Math.round(100 * sx), Math.round(800 * sy),
            Math.round(900 * sx), Math.round(200 * sy)}, ends(device, 1), 0.01f);

        // back=1 and home=1 run global actions instead of gestures, so the gesture count stays at
        // 2.
        assertTrue(dispatched("/click?back=1"));
        assertTrue(dispatched("/click?home=1"));
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME), device.getGlobalActionsPerformed());
        assertEquals(2, device.getGesturesDispatched().size());
    }

    @Test
    public void remoteControlRefusedWhileLockedOrDisconnected() throws Exception {
        ShadowAccessibilityService device = connectAccessibility();
        ScreenServerService.remoteControlLocked = true;
        // While locked, /click answers 403 and its JSON body still reports dispatched false;
        // nothing reaches the device.
        assertEquals(403, open("/click?x=10&y=10").getResponseCode());
        assertFalse(dispatched("/click?x=10&y=10"));
        assertFalse(dispatched("/swipe?sx=1&sy=1&ex=9&ey=9"));
        assertFalse(dispatched("/click?back=1"));
        assertTrue(device.getGesturesDispatched().isEmpty() && device.getGlobalActionsPerformed().isEmpty());

        ScreenServerService.remoteControlLocked = false;
        // Nulling the field keeps stop() from destroying the service a second time.
        accessibility.destroy();
        accessibility = null;
        // Even unlocked, a click is not dispatched once the accessibility service is gone.
        assertFalse(dispatched("/click?x=10&y=10"));
    }
}
