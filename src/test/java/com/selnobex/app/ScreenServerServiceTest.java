/*
 * Robolectric tests of ScreenServerService, observed only through its static fields: running flag,
 * bound port, frame size, latest JPEG, frame version, black-frame flag and audio queue.
 * startMirroring builds the service with the extras MainActivity sends, starts it and idles the
 * main looper so frames get captured; HttpStreamServerTest shares it. The tests cover startup and
 * teardown, ten-frame black detection, and capture size following the screen and its rotation.
 */
package com.selnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ImageReader;
import android.view.Display;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenServerServiceTest {
    private ServiceController<ScreenServerService> service;

    /**
     * Port 8080 is requested, but the tests accept any bound port from 8080 to 8180, which callers
     * read from actualPort.
     */
    static ServiceController<ScreenServerService> startMirroring(boolean highQuality) {
        ServiceController<ScreenServerService> controller = Robolectric.buildService(ScreenServerService.class,
            new Intent().putExtra("resultCode", Activity.RESULT_OK).putExtra("data", new Intent())
                .putExtra("port", 8080).putExtra("highQuality", highQuality));
        controller.create().startCommand(0, 1);
        // 500 ms of looper time lets capture run before callers read the frame fields.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return controller;
    }

    @After
    public void stop() {
        // service is null when a test already destroyed it itself.
        if (service != null) service.destroy();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void mirrorsTheScreenAndPlaybackAudio() throws Exception {
        // Reads fill with 7s so a queued chunk can be recognised as coming from this source.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (byte) 7);
                try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
        Robolectric.buildActivity(AboutActivity.class).setup();
        ScreenServerService.audioQueue.clear();
        service = startMirroring(false);

        assertTrue(ScreenServerService.isRunning);
        assertTrue(ScreenServerService.actualPort >= 8080 && ScreenServerService.actualPort <= 8180);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(service.get().getString(R.string.notification_title),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1080, ScreenServerService.frameWidth);
        Bitmap frame = BitmapFactory.decodeByteArray(ScreenServerService.currentFrame, 0,
            ScreenServerService.currentFrame.length);
        assertEquals(ScreenServerService.frameHeight, frame.getHeight());
        assertFalse(ScreenServerService.isBlackFrame);
        // frameVersion rises with each new frame, and 300 ms more looper time must produce at
        // least one.
        long version = ScreenServerService.frameVersion;
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(ScreenServerService.frameVersion > version);

        byte[] audio = ScreenServerService.audioQueue.poll(2, TimeUnit.SECONDS);
        assertNotNull(audio);
        assertEquals(7, audio[0]);

        // Keeps the private ImageReader so that, after destroy, Android's internal mIsReaderValid
        // field can show it was closed.
        ImageReader reader = ReflectionHelpers.getField(service.get(), "imageReader");
        service.destroy();
        service = null;
        // Destroy resets the static state: not running, port 0, audio queue empty.
        assertFalse(ScreenServerService.isRunning);
        assertEquals(0, ScreenServerService.actualPort);
        assertTrue(ScreenServerService.audioQueue.isEmpty());
        assertFalse("the capture reader is closed", ReflectionHelpers.<Boolean>getField(reader, "mIsReaderValid"));
    }

    @Test
    public void blackFrameFlagNeedsTenBlackFramesInARow() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A black window makes each captured frame black.
        screen.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        long first = ScreenServerService.frameVersion;
        service = startMirroring(false);
        // Steps 100 ms at a time while checking the flag stays false through nine black frames.
        // The exact equality after the loop shows no step went past nine.
        while (ScreenServerService.frameVersion < first + 9) {
            assertFalse(ScreenServerService.isBlackFrame);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(first + 9, ScreenServerService.frameVersion);
        assertFalse(ScreenServerService.isBlackFrame);
        // The tenth black frame in a row sets the flag.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(ScreenServerService.isBlackFrame);
        // A single non-black frame clears the flag at once.
        screen.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(ScreenServerService.isBlackFrame);
    }

    @Test
    public void captureSizeFollowsTheScreen() {
        Robolectric.buildActivity(AboutActivity.class).setup();
        // High quality gives 320x470 for this screen, the same aspect as the normal 1080x1586. The
        // helper destroys that service so a normal one can start.
        assertCaptureSize(true, 320, 470);
        service = startMirroring(false);
        assertEquals(1080, ScreenServerService.frameWidth);
        assertEquals(1586, ScreenServerService.frameHeight);
        // Switching the display to landscape swaps width and height once the looper runs, without
        // restarting the service.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1586, ScreenServerService.frameWidth);
        assertEquals(1080, ScreenServerService.frameHeight);
    }

    private void assertCaptureSize(boolean highQuality, int width, int height) {
        service = startMirroring(highQuality);
        assertEquals(width, ScreenServerService.frameWidth);
        assertEquals(height, ScreenServerService.frameHeight);
        service.destroy();
        service = null;
    }
}
