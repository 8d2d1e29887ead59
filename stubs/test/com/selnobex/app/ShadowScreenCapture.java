// Stand-in for the device (Robolectric shadows). Robolectric has no screen or playback capture:
// these shadows give the app a media projection whose virtual display draws the app's current
// screen into the capture ImageReader, and a device that accepts the playback-capture policy and
// records it through Robolectric's ShadowAudioRecord source.
package com.selnobex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.audiopolicy.AudioMix;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class ShadowScreenCapture {
    private static final long FRAME_INTERVAL_MS = 100;
    private static final int SINK_BUFFER_BYTES = 16384;
    private static final Map<Surface, ImageReader> readers = new ConcurrentHashMap<>();
    private static final Map<Surface, Bitmap> frames = new ConcurrentHashMap<>();

    private ShadowScreenCapture() {}

    /** The user has allowed the capture: the projection may project video and audio. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowMediaProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // Android takes the projection binder from the result intent; this shadow builds a
            // local proxy instead, whose other methods answer false, 0 or null.
            if (resultCode != Activity.RESULT_OK || resultData == null) return null;
            Application app = RuntimeEnvironment.getApplication();
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return new Binder();
                        case "canProjectAudio": case "canProjectVideo": case "isValid": return true;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                    }
                });
            return new MediaProjection(app, impl);
        }
    }

    /** The virtual display shows the resumed activity, a frame every FRAME_INTERVAL_MS. */
    @Implements(MediaProjection.class)
    public static class ShadowMediaProjection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi,
                int flags, Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            DisplayManager dm = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            VirtualDisplay display = dm.createVirtualDisplay(name, width, height, dpi, surface, flags);
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Frames come from this main-looper loop rather than a system compositor, and
                    // the loop stops once release has cleared the display's token.
                    if (ReflectionHelpers.getField(display, "mToken") == null) return;
                    showScreen(display.getSurface());
                    main.postDelayed(this, FRAME_INTERVAL_MS);
                }
            });
            return display;
        }
    }

    /** The capture surface hands out the newest frame drawn on it, at the reader's size. */
    @Implements(ImageReader.class)
    public static class ShadowCaptureImageReader {
        @RealObject ImageReader reader;
        /**
         * One plain Surface per reader, with no buffer queue behind it unlike Android's;
         * getSurface maps it to the reader so showScreen can find where to draw.
         */
        private final Surface surface = new Surface();

        @Implementation
        protected Surface getSurface() {
            readers.put(surface, reader);
            return surface;
        }

        @Implementation
        protected Image acquireLatestImage() {
            // Unlike Android's images, each is scaled to the reader's size and holds RGBA_8888
            // pixels whatever format the reader was built with.
            Bitmap shot = frames.remove(reader.getSurface());
            if (shot == null) return null;
            Bitmap scaled = Bitmap.createScaledBitmap(shot, reader.getWidth(), reader.getHeight(), true);
            ByteBuffer pixels = ByteBuffer.allocateDirect(scaled.getByteCount());
            scaled.copyPixelsToBuffer(pixels);
            return new FrameImage(scaled.getWidth(), scaled.getHeight(), pixels);
        }
    }

    /** The device accepts the playback-capture audio policy and toggles mute. */
    @Implements(AudioManager.class)
    public static class ShadowCaptureAudioManager extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            // Always succeeds without asking the audio service.
            return AudioManager.SUCCESS;
        }

        /** As on a device, ADJUST_TOGGLE_MUTE flips the stream's mute; Robolectric's shadow ignores it. */
        @Implementation
        @Override
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            if (direction == AudioManager.ADJUST_TOGGLE_MUTE) {
                setIsStreamMute(streamType, !isStreamMute(streamType));
            } else {
                super.adjustStreamVolume(streamType, direction, flags);
            }
        }
    }

    /** The captured playback is read from Robolectric's ShadowAudioRecord source. */
    @Implements(AudioPolicy.class)
    public static class ShadowCaptureAudioPolicy {
        @Implementation
        protected AudioRecord createAudioRecordSink(AudioMix mix) {
            return new AudioRecord.Builder().setAudioFormat(mix.getFormat())
                .setBufferSizeInBytes(SINK_BUFFER_BYTES).build();
        }
    }

    private static void showScreen(Surface surface) {
        Collection<Activity> resumed =
            ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        ImageReader reader = surface == null ? null : readers.get(surface);
        if (resumed.isEmpty() || reader == null) return;
        View root = resumed.iterator().next().getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        frames.put(surface, shot);
        ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
            ClassParameter.from(Object.class, new WeakReference<>(reader)));
    }

    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        FrameImage(int width, int height, ByteBuffer pixels) {
            this.width = width;
            this.height = height;
            this.planes = new Plane[] {new Plane() {
                @Override public int getRowStride() { return width * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        /**
         * Timestamp, transform and scaling mode are always 0, and close returns nothing to a
         * reader as Android's images do.
         */
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() {}
    }
}
