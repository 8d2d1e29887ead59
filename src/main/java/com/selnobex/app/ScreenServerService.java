/*
 * Mirrors the device screen to HTTP clients as a stream of JPEG frames and, on Android 10 and
 * later, also captures playback audio. onStartCommand stores the projection grant, works out the
 * capture size, goes foreground and posts a delayed AcceptLoop task. Setup then gets the
 * MediaProjection and, in order, starts screen capture, audio capture and the HttpStreamServer,
 * since each capture step needs the projection. Frames flow from an ImageReader through
 * processImage into static fields guarded by frameLock, and audio chunks flow into the static
 * audioQueue, so other classes can read both without holding the service. onDestroy clears the
 * flags and releases every resource in reverse dependency order.
 */
package com.selnobex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AcceptLoop;
import unnamed.ApiCompat;
import unnamed.AudioLoopTask;
import unnamed.DisplayChangeListener;
import unnamed.HttpStreamServer;
import unnamed.ImageAvailableListener;
import unnamed.NotificationBuilder;
import unnamed.ProjectionCallback;

public class ScreenServerService extends Service {

    public static volatile boolean isReceivingRemote      = false;
    public static volatile boolean remoteControlLocked    = false;
    public static volatile byte[]  remoteFrame            = null;
    public static volatile long    remoteFrameVersion     = 0;

    // ── Frame buffer ──────────────────────────────────────────────────────
    public static volatile byte[]  currentFrame    = null;
    /**
     * frameWidth, frameHeight and frameVersion are written together with currentFrame inside
     * frameLock, so a reader that holds the lock sees a matching set; frameVersion grows by one
     * for each published frame, which lets a reader tell a new frame from one it already sent.
     */
    public static volatile int     frameWidth      = 0;
    public static volatile int     frameHeight     = 0;
    public static volatile long    frameVersion    = 0;
    /**
     * Set true at the end of onStartCommand before setup has finished, and reset to false by any
     * setup failure and by onDestroy.
     */
    public static volatile boolean isRunning       = false;
    /**
     * Monitor for frame publication: processImage calls notifyAll on it after each new frame, so
     * threads waiting on it wake once per frame.
     */
    public static final Object     frameLock       = new Object();

    // ── Audio ─────────────────────────────────────────────────────────────
    public static volatile boolean audioRunning = false;

    // Аудіо буфер — 500 пакетів
    public static final LinkedBlockingQueue<byte[]> audioQueue =
        new LinkedBlockingQueue<>(500);

    // ── Стан ──────────────────────────────────────────────────────────────
    private static final int BLACK_FRAME_THRESHOLD = 10;
    private static final String CHANNEL_ID = "selnobex_channel";
    private static final int    NOTIFICATION_ID = 1;
    private static final String TAG = "Selnobex";

    /**
     * Port the stream server was started on; 0 while the service is stopped or when the server
     * failed to start.
     */
    public static volatile int  actualPort = 0;
    public static volatile Context appContext = null;

    /**
     * Counts consecutive frames judged mostly black; any non-black frame resets it to 0.
     */
    private static volatile int blackFrameCount = 0;
    /**
     * Becomes true only after BLACK_FRAME_THRESHOLD (10) black frames in a row, so one dark frame
     * does not flip it.
     */
    public  static volatile boolean isBlackFrame = false;

    private PowerManager.WakeLock wakeLock;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private HttpStreamServer server;
    private DisplayManager.DisplayListener orientationListener;

    /**
     * Gates both image callbacks: recreateCapture clears it while it swaps the ImageReader, so a
     * callback that is already queued returns without touching the closed reader.
     */
    private final AtomicBoolean capturing       = new AtomicBoolean(false);
    private final AtomicBoolean audioCapturing  = new AtomicBoolean(false);
    private Thread    audioThread;
    private AudioRecord audioRecord;

    // Bitmap pool — один bitmap переюзується для всіх frames
    private Bitmap    reusableBitmap = null;

    // Актуальні розміри захвату
    private int captureWidth  = 1080;
    /**
     * Fallback capture size; onStartCommand and recreateCapture overwrite it from the real display
     * metrics.
     */
    private int captureHeight = 1920;

    private int  jpegQuality      = 85;
    private int  currentRotation   = -1;
    private int  resultCode        = 0;
    private Intent resultData      = null;

    // Аудіо параметри
    private static final int AUDIO_SAMPLE_RATE  = 44100;
    private static final int AUDIO_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT        = AudioFormat.ENCODING_PCM_16BIT;
    private static final int AUDIO_CHANNEL_COUNT = 2;

    /**
     * One callback instance, so the same object registered in initProjectionAndCapture can be
     * unregistered in onDestroy.
     */
    private final MediaProjection.Callback projectionCallback = new ProjectionCallback(this);

    // Entry points used by the listener, callback and runnable helper classes
    public static void dispatchRecreateImage(ScreenServerService service, ImageReader reader) {
        // These static dispatchers let the helper classes in another package reach private members
        // of this service; each one only forwards to the instance method or field.
        service.onRecreateImage(reader);
    }

    public static void dispatchStartImage(ScreenServerService service, ImageReader reader) {
        service.onStartImage(reader);
    }

    public static void dispatchAudioLoop(ScreenServerService service, int bufferSize) {
        service.runAudioLoop(bufferSize);
    }

    public static void dispatchProjectionSetup(ScreenServerService service) {
        service.runProjectionSetup();
    }

    public static AtomicBoolean audioCapturingFlag(ScreenServerService service) {
        return service.audioCapturing;
    }

    public static AtomicBoolean capturingFlag(ScreenServerService service) {
        return service.capturing;
    }

    public static void dispatchRotationCheck(ScreenServerService service) {
        service.checkRotation();
    }

    /**
     * Rebuilds capture only when the display's orientation no longer matches the capture target.
     * For example, with a target of 1080x2340 and a rotated display reporting 3120x1440, isPortNow
     * is false and isPortTarget is true, so recreateCapture(3120, 1440) runs. A square display
     * counts as landscape, because h > w is false.
     */
    private void checkRotation() {
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            int w = dm.widthPixels, h = dm.heightPixels;
            boolean isPortNow    = h > w;
            boolean isPortTarget = captureHeight > captureWidth;
            if (isPortNow != isPortTarget) recreateCapture(w, h);
        } catch (Exception ignored) {}
    }

    /**
     * The channel must exist before startForegroundWithNotification posts on it, which is why
     * onCreate calls this method.
     */
    private void createNotificationChannel() {
        NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
                getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_LOW);
        ch.setDescription(getString(R.string.notification_channel_desc));
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm != null) nm.createNotificationChannel(ch);
    }

    /**
     * Needs the resultCode and resultData that onStartCommand stored; if the projection cannot be
     * obtained, the service stops before any capture or server starts.
     */
    private void initProjectionAndCapture() {
        try {
            MediaProjectionManager mpm =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            if (mpm == null) { stopSelf(); return; }
            mediaProjection = mpm.getMediaProjection(resultCode, resultData);
            if (mediaProjection == null) { stopSelf(); return; }
            mediaProjection.registerCallback(projectionCallback,
                    new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            isRunning = false; stopForeground(true); stopSelf(); return;
        }

        // WakeLock, якщо увімкнено keepAwake
        try {
            // The keepAwake preference is read from the "selnobex" preferences. The lock is
            // acquired with a 10-minute timeout, so it lapses on its own after that; otherwise
            // onDestroy releases it.
            boolean keepAwake = getSharedPreferences("selnobex", MODE_PRIVATE)
                .getBoolean("keepAwake", false);
            if (keepAwake) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm != null) {
                    wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Selnobex::WakeLock");
                    wakeLock.acquire(10 * 60 * 1000L); // 10 хвилин
                }
            }
        } catch (Exception ignored) {}

        // Order matters: startCapture and startAudioCapture both use mediaProjection, and the
        // server starts last so it has frames and audio to serve; any exception here stops the
        // whole service.
        try {
            startCapture();
            startAudioCapture();
            startServer(serverPort);
        } catch (Exception e) {
            isRunning = false; stopForeground(true); stopSelf();
        }
    }

    /**
     * Fast black-frame detection via pixel sampling on Bitmap.
     * Samples a grid of pixels at 1/8 steps of width and height; if >70% are
     * near-black (average of R, G, B below 25) → black.
     */
    private boolean isFrameMostlyBlack(Bitmap bmp) {
        // Samples a grid that starts one step in from the top-left edge. At 1080x1920 the steps
        // are 135 and 240, giving 7x7 = 49 samples; with integer percentages, 34 black samples
        // give 69 (not black) and 35 give 71 (black).
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (w < 20 || h < 20) return false; // too small to judge
        int stepX = Math.max(w / 8, 1);
        int stepY = Math.max(h / 8, 1);
        int blackSamples = 0;
        int totalSamples = 0;
        int darkThreshold = 25; // pixel considered "black" if sum(R+G+B)/3 < 25
        for (int y = stepY; y < h; y += stepY) {
            for (int x = stepX; x < w; x += stepX) {
                int pixel = bmp.getPixel(x, y);
                // getPixel returns packed ARGB, so the shifts take red, green and blue and leave
                // alpha out of the sum.
                int gray = ((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF);
                if (gray / 3 < darkThreshold) blackSamples++;
                totalSamples++;
            }
        }
        // >70% of sampled pixels are black → black frame
        return totalSamples > 0 && (blackSamples * 100 / totalSamples) > 70;
    }

    /**
     * Second guard around setup, so any exception that escapes initProjectionAndCapture still
     * stops the foreground service.
     */
    private void runProjectionSetup() {
        try { initProjectionAndCapture(); }
        catch (Exception e) {
            isRunning = false;
            stopForeground(true); stopSelf();
        }
    }

    /**
     * acquireLatestImage skips older queued images. The image is closed in finally because the
     * reader holds at most 2 images, and unclosed ones would stall further frames.
     */
    private void onRecreateImage(ImageReader reader) {
        if (!capturing.get()) return;
        Image image = null;
        try { image = reader.acquireLatestImage(); if (image != null) processImage(image); }
        catch (Exception ignored) {}
        finally { if (image != null) try { image.close(); } catch (Exception ignored) {} }
    }

    /**
     * Reads into one reused buffer and copies exactly `read` bytes into a new chunk, because buf
     * is overwritten on the next read. offer drops the chunk without blocking when 500 chunks are
     * already queued. The loop ends when the flag clears or audioRecord is nulled; non-positive
     * read results are skipped.
     */
    private void runAudioLoop(int minBufSize) {
        byte[] buf = new byte[minBufSize];
        while (audioCapturing.get()) {
            AudioRecord ar = audioRecord;
            if (ar == null) break;
            int read = ar.read(buf, 0, buf.length);
            if (read > 0) {
                byte[] chunk = new byte[read];
                System.arraycopy(buf, 0, chunk, 0, read);
                audioQueue.offer(chunk);
            }
        }
    }

    /**
     * Same handling as onRecreateImage: only the newest image is processed, and it is always
     * closed.
     */
    private void onStartImage(ImageReader reader) {
        if (!capturing.get()) return;
        Image image = null;
        try { image = reader.acquireLatestImage(); if (image != null) processImage(image); }
        catch (Exception ignored) {}
        finally { if (image != null) try { image.close(); } catch (Exception ignored) {} }
    }

    /**
     * Plane 0 of an RGBA_8888 image holds all the pixels. Rows may carry padding: with width 1080,
     * pixelStride 4 and rowStride 4352, rowPadding is 4352 - 4320 = 32 bytes, so the bitmap is
     * 1080 + 8 = 1088 pixels wide, which matches the buffer layout byte for byte.
     */
    private void processImage(Image image) {
        try {
            Image.Plane[] planes = image.getPlanes();
            if (planes.length == 0) return;
            ByteBuffer buffer   = planes[0].getBuffer();
            int pixelStride     = planes[0].getPixelStride();
            int rowStride       = planes[0].getRowStride();
            int rowPadding      = rowStride - pixelStride * image.getWidth();
            int w               = image.getWidth(), h = image.getHeight();

            // Переюзуємо bitmap замість createBitmap на кожен frame
            int bitmapW = w + (rowPadding > 0 ? rowPadding / pixelStride : 0);
            if (reusableBitmap == null ||
                reusableBitmap.getWidth()  != bitmapW ||
                reusableBitmap.getHeight() != h) {
                // The old bitmap is recycled only when the padded size changes, so a steady stream
                // reuses one allocation.
                if (reusableBitmap != null) reusableBitmap.recycle();
                reusableBitmap = Bitmap.createBitmap(bitmapW, h, Bitmap.Config.ARGB_8888);
            }

            // copyPixelsFromBuffer reads from the buffer's current position, so it is rewound to
            // start at the first pixel.
            buffer.rewind();
            reusableBitmap.copyPixelsFromBuffer(buffer);

            Bitmap frameBitmap = reusableBitmap;
            // Crops away the padding columns; when padding is present, this allocates a new bitmap
            // every frame.
            if (rowPadding > 0)
                frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, w, h);

            // Starts with 50 KB of capacity to reduce regrowth while the JPEG is written.
            ByteArrayOutputStream out = new ByteArrayOutputStream(50 * 1024);
            frameBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
            byte[] jpegBytes = out.toByteArray();

            // Black-frame detection: sample pixels on the Bitmap
            boolean wasBlack = isFrameMostlyBlack(frameBitmap);
            if (wasBlack) blackFrameCount++;
            else blackFrameCount = 0;
            boolean nowBlack = blackFrameCount >= BLACK_FRAME_THRESHOLD;

            // All frame fields change under the lock, and notifyAll wakes every waiting reader
            // after the update.
            synchronized (frameLock) {
                currentFrame   = jpegBytes;
                frameWidth     = w;
                frameHeight    = h;
                frameVersion++;
                isBlackFrame   = nowBlack;
                frameLock.notifyAll();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Picks a new size with the same rules as onStartCommand. In normal mode the short side
     * becomes 1080; for example, 1440x3120 gives 1080x2340, because 3120 * 0.75 = 2340.
     * High-quality mode only caps the width at 1920 and the height at 3840, in either orientation.
     */
    private void recreateCapture(int w, int h) {
        if (highQualityMode) {
            captureWidth  = Math.min(1920, w);
            captureHeight = Math.min(3840, h);
        } else if (w < h) {
            captureWidth  = 1080; captureHeight = (int)(h * (1080f / w));
        } else {
            captureHeight = 1080; captureWidth  = (int)(w * (1080f / h));
        }
        jpegQuality = highQualityMode ? 95 : 90;

        // Capture is disabled, then the listener is detached and only after that is the reader
        // closed, so no callback runs against a closed reader.
        capturing.set(false);
        if (imageReader != null) {
            try { imageReader.setOnImageAvailableListener(null, null); }
            catch (Exception ignored) {}
            try { imageReader.close(); } catch (Exception ignored) {}
            imageReader = null;
        }
        // Dropped so processImage allocates a bitmap sized for the new frames.
        if (reusableBitmap != null) {
            try { reusableBitmap.recycle(); } catch (Exception ignored) {}
            reusableBitmap = null;
        }
        try {
            imageReader = ImageReader.newInstance(captureWidth, captureHeight,
                    PixelFormat.RGBA_8888, 2);
            // The virtual display is pointed at the new surface and resized to match it; when
            // virtualDisplay is null, the new reader receives no frames.
            if (virtualDisplay != null) {
                virtualDisplay.setSurface(imageReader.getSurface());
                virtualDisplay.resize(captureWidth, captureHeight,
                        DisplayMetrics.DENSITY_MEDIUM);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            imageReader.setOnImageAvailableListener(new ImageAvailableListener(this, 1), handler);
            // Capture is re-enabled only after the new listener is attached; if any step above
            // throws, capturing stays false and frames stop.
            capturing.set(true);
        } catch (Exception ignored) {}
    }

    /**
     * Display changes are delivered on the main looper; onDestroy unregisters this same listener.
     */
    private void registerOrientationListener() {
        orientationListener = new DisplayChangeListener(this);

        DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        if (dm != null) dm.registerDisplayListener(orientationListener,
                new Handler(Looper.getMainLooper()));
    }

    /**
     * Playback capture needs API 29 (Q); on older devices this returns early, and audioRunning
     * stays false.
     */
    private void startAudioCapture() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        try {
            int minBuf = AudioRecord.getMinBufferSize(
                AUDIO_SAMPLE_RATE, AUDIO_CHANNEL_CONFIG, AUDIO_FORMAT);

            ApiCompat.verifyPlaybackCaptureApi();
            AudioPlaybackCaptureConfiguration apcc = ApiCompat.addUnknownUsage(
                    ApiCompat.addMediaUsage(
                        ApiCompat.addGameUsage(
                            ApiCompat.newPlaybackCaptureBuilder(mediaProjection))))
                .build();

            AudioFormat af = new AudioFormat.Builder()
                .setSampleRate(AUDIO_SAMPLE_RATE)
                .setEncoding(AUDIO_FORMAT)
                .setChannelMask(AUDIO_CHANNEL_CONFIG)
                .build();

            // The record's internal buffer is four times the minimum, which leaves headroom if the
            // reader thread falls behind.
            audioRecord = new AudioRecord.Builder()
                .setAudioFormat(af)
                .setBufferSizeInBytes(minBuf * 4)
                .setAudioPlaybackCaptureConfig(apcc)
                .build();

            // A record that failed to initialize is released and nulled, and both audio flags stay
            // false.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release(); audioRecord = null; return;
            }
            audioRecord.startRecording();

            // Both flags are set before the thread starts, so the loop does not see false and exit
            // at once.
            audioCapturing.set(true);
            audioRunning = true;

            audioThread = new Thread(new AudioLoopTask(minBuf, AUDIO_CHANNEL_COUNT, this), "Selnobex-Audio");
            // A daemon thread does not keep the process alive after the service is gone.
            audioThread.setDaemon(true);
            audioThread.start();
        } catch (Exception e) {
            audioCapturing.set(false);
            audioRunning = false;
        }
    }

    /**
     * The reader holds at most 2 RGBA_8888 images, the 4-byte pixel layout that processImage
     * assumes. capturing is set before the listener is attached, so the first frame is not
     * dropped.
     */
    private void startCapture() {
        if (mediaProjection == null) return;
        try {
            imageReader = ImageReader.newInstance(captureWidth, captureHeight,
                    PixelFormat.RGBA_8888, 2);
            virtualDisplay = mediaProjection.createVirtualDisplay("SelnobexDisplay",
                    captureWidth, captureHeight, DisplayMetrics.DENSITY_MEDIUM,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
            capturing.set(true);
            Handler handler = new Handler(Looper.getMainLooper());
            imageReader.setOnImageAvailableListener(new ImageAvailableListener(this, 0), handler);
        } catch (Exception e) { stopSelf(); }

        registerOrientationListener();
    }

    /**
     * Fields of the builder are set directly before build(). On Q and later ApiCompat starts the
     * foreground service; if that throws, a plain startForeground is tried, and if that also fails
     * the service stops.
     */
    private void startForegroundWithNotification() {
        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength(
                getString(R.string.notification_title));
        builder.contentText = NotificationBuilder.limitCharSequenceLength(
                getString(R.string.notification_text));
        Notification base = builder.notification;
        base.icon = android.R.drawable.ic_media_play;
        builder.color = 0xFFC2310E;
        base.flags |= Notification.FLAG_ONGOING_EVENT;

        Notification notification = builder.build();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ApiCompat.startForegroundCompat(this, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            // Fallback: пробуємо навіть якщо щось пішло не так
            try {
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception e2) {
                stopSelf();
            }
        }
    }

    /**
     * Both fields are set from the start intent; serverPort is later replaced by the port actually
     * chosen.
     */
    private boolean highQualityMode  = false;
    private int     serverPort       = 8080;

    /**
     * TrialInfoHolder is updated once from LicenseManager before serving starts. The probe tries
     * up to 101 ports; for example, if 8080 is busy and 8081 binds, 8081 is used. If none binds,
     * port stays at preferredPort. Each probe socket is closed by try-with-resources before the
     * server opens its own socket.
     */
    private void startServer(int preferredPort) {
        // Single LicenseManager read, cached before the server starts
        try {
            LicenseManager lm = new LicenseManager(this);
            TrialInfoHolder.update(
                lm.getTrialRemainingDays(),
                lm.getTrialRemainingHours(),
                lm.isUnlocked()
            );
        } catch (Exception ignored) {}

        // First port in [preferredPort, preferredPort + 100] that can be bound
        int port = preferredPort;
        for (int candidate = preferredPort; candidate <= preferredPort + 100; candidate++) {
            try (ServerSocket testSocket = new ServerSocket()) {
                testSocket.setReuseAddress(false);
                testSocket.bind(new InetSocketAddress(candidate));
                port = candidate;
                break;
            } catch (Exception ignored) {}
        }
        serverPort = port;
        actualPort = port;
        try {
            server = new HttpStreamServer(serverPort);
            server.start();
        } catch (Exception e) {
            // actualPort goes back to 0, so readers of it see that no server is listening.
            actualPort = 0; isRunning = false; stopForeground(true); stopSelf();
        }
    }

    /**
     * Does nothing without a "resultCode" extra. START_NOT_STICKY keeps the system from restarting
     * the service without the projection grant. The port defaults to 8080, and the capture size
     * follows the same rules as recreateCapture.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra("resultCode")) return START_NOT_STICKY;

        resultCode  = intent.getIntExtra("resultCode", 0);
        resultData  = intent.getParcelableExtra("data");
        serverPort  = intent.getIntExtra("port", 8080);
        highQualityMode = intent.getBooleanExtra("highQuality", false);

        try {
            // getRealMetrics включае навігаційний бар
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            int sw = dm.widthPixels, sh = dm.heightPixels;
            if (highQualityMode) {
                captureWidth  = Math.min(1920, sw);
                captureHeight = Math.min(3840, sh);
                jpegQuality   = 95;
            } else if (sw < sh) {
                captureWidth  = 1080; captureHeight = (int)(sh * (1080f / sw));
                jpegQuality   = 90;
            } else {
                captureHeight = 1080; captureWidth  = (int)(sw * (1080f / sh));
                jpegQuality   = 90;
            }
        } catch (Exception e) {
            // If the display metrics cannot be read, a portrait 1080x1920 at quality 90 is
            // assumed.
            captureWidth = 1080; captureHeight = 1920; jpegQuality = 90;
        }

        // The service goes foreground before the delayed task is posted, so it is already a
        // foreground service when setup runs 300 ms later.
        startForegroundWithNotification();

        new Handler(Looper.getMainLooper())
            .postDelayed(new AcceptLoop(16, this), 300L);

        isRunning = true;
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        // Flags are cleared first so the image callbacks and the audio loop stop working before
        // their resources are released; each later step has its own try, so one failure does not
        // skip the rest.
        super.onDestroy();
        capturing.set(false);
        audioCapturing.set(false);
        audioRunning = false;
        actualPort   = 0;
        appContext = null;
        isRunning    = false;

        if (orientationListener != null) {
            try {
                DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                if (dm != null) dm.unregisterDisplayListener(orientationListener);
            } catch (Exception ignored) {}
            orientationListener = null;
        }

        // The audio loop also exits once it sees the cleared flag or the nulled audioRecord.
        if (audioThread != null) { audioThread.interrupt(); audioThread = null; }
        if (audioRecord != null) {
            try { audioRecord.stop(); } catch (Exception ignored) {}
            try { audioRecord.release(); } catch (Exception ignored) {}
            audioRecord = null;
        }
        // Cleared so a later session does not start with stale audio chunks.
        audioQueue.clear();

        // Close serverSocket (гарантує unblock accept) + interrupt acceptThread
        if (server != null) {
            try {
                // running is cleared before the socket closes, and closing the socket unblocks a
                // thread waiting in accept.
                server.running.set(false);
                if (server.serverSocket != null) {
                    try { server.serverSocket.close(); } catch (IOException ignored) {}
                    server.serverSocket = null;
                }
                if (server.acceptThread != null) {
                    server.acceptThread.interrupt();
                    server.acceptThread = null;
                }
                server.workerPool.shutdownNow();
            } catch (Exception ignored) {}
            server = null;
        }
        // The virtual display is released before the reader is closed, so it stops writing into
        // the reader's surface first.
        if (virtualDisplay != null) {
            try { virtualDisplay.release(); } catch (Exception ignored) {}
            virtualDisplay = null;
        }
        if (imageReader != null) {
            try { imageReader.setOnImageAvailableListener(null, null); } catch (Exception ignored) {}
            try { imageReader.close(); } catch (Exception ignored) {}
            imageReader = null;
        }
        if (mediaProjection != null) {
            try { mediaProjection.unregisterCallback(projectionCallback); } catch (Exception ignored) {}
            try { mediaProjection.stop(); } catch (Exception ignored) {}
            mediaProjection = null;
        }
        if (wakeLock != null) {
            try { wakeLock.release(); } catch (Exception ignored) {}
            wakeLock = null;
        }
        if (reusableBitmap != null) {
            try { reusableBitmap.recycle(); } catch (Exception ignored) {}
            reusableBitmap = null;
        }

        try { stopForeground(true); } catch (Exception ignored) {}
    }

    /**
     * Returns null, so the service cannot be bound; it is used only in started mode.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
