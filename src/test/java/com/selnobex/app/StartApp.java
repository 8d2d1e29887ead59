/*
 * Runs the app under Robolectric, launched from main or by JUnit. It fakes Wi-Fi on the loopback
 * address, overlay permission, a sine-wave audio source and a connected accessibility service,
 * opens a local license stub, presses START and accepts consent. Its loop then hosts the services
 * the app starts or stops, advancing the main looper 50 ms and sleeping 50 ms per pass so real
 * clients get time. It prints the URL and the visible screen texts once the server has a port.
 */
package com.selnobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start, not a test: Robolectric hosts the app as Android would. It plays the user's part
 * (START, the capture consent, the overlay and accessibility settings), starts the services the
 * app asks for and keeps the main looper turning for start.seconds, while browsers use the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // Exits 0 only when the run method finished without failure, so a script can tell a crash
        // from a normal end.
        System.exit(new JUnitCore().run(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Run length comes from the start.seconds system property, 120 s by default.
        long deadline = System.currentTimeMillis() + Long.getLong("start.seconds", 120) * 1000;
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Wi-Fi reports the loopback address, so the app reads a usable local address from it.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return playTone(data, offset, size);
            }
        });
        // Connecting the accessibility service up front lets remote-control requests from browsers
        // be dispatched.
        Robolectric.buildService(ClickAccessibilityService.class).create().get().onServiceConnected();

        // The license stub stays open for the whole run and closes when the loop ends.
        try (LicenseServerStub licence = new LicenseServerStub(app.getString(R.string.license_server_url))) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.startButton).performClick();
            ShadowActivity screen = shadowOf(main);
            screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            Map<String, ServiceController<? extends Service>> services = new HashMap<>();
            boolean printed = false;
            while (System.currentTimeMillis() < deadline) {
                hostServices(shadowOf(app), services);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                // A real sleep alongside looper idling gives server threads and browsers
                // wall-clock time.
                Thread.sleep(50);
                // Once a port is bound, idles 600 ms more so the screen shows the server state,
                // then prints its texts once.
                if (!printed && ScreenServerService.actualPort != 0) {
                    ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                    System.out.println("Open http://localhost:" + ScreenServerService.actualPort + "/");
                    printTexts(main.findViewById(android.R.id.content));
                    printed = true;
                }
            }
        }
    }

    /**
     * Drains both service queues on each pass. A started service keeps one controller per class,
     * created on its first start and sent startCommand on every start. A stopped service is
     * destroyed and forgotten, so a later start builds it anew.
     */
    private static void hostServices(ShadowApplication app, Map<String, ServiceController<? extends Service>> services) {
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = name.equals(ScreenServerService.class.getName())
                    ? Robolectric.buildService(ScreenServerService.class, intent)
                    : Robolectric.buildService(FloatingIconService.class, intent);
                services.put(name, controller.create());
            }
            // withIntent hands each start its own intent, so a restart sees its new extras.
            controller.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
    }

    /** Playback on the phone: a 440 Hz tone, 16-bit little-endian stereo at 44100 Hz, in real time. */
    private static int playTone(byte[] data, int offset, int size) {
        // Each 4-byte frame holds the same sample for left and right, low byte first. A trailing
        // partial frame is neither filled nor counted in the return.
        for (int i = 0; i + 3 < size; i += 4) {
            // toneFrame carries the phase across calls so the tone stays continuous; the amplitude
            // is 8000 of the 16-bit range.
            short sample = (short) (Math.sin(2 * Math.PI * 440 * (toneFrame++) / 44100.0) * 8000);
            data[offset + i] = data[offset + i + 2] = (byte) sample;
            data[offset + i + 1] = data[offset + i + 3] = (byte) (sample >> 8);
        }
        try {
            // 176400 bytes per second is 44100 frames × 4 bytes, so 4096 bytes sleeps 23 ms,
            // pacing reads to real time.
            Thread.sleep(size * 1000L / 176400);
        } catch (InterruptedException e) {
            return 0;
        }
        return size - size % 4;
    }

    /**
     * Sample counter carried between playTone calls.
     */
    private static long toneFrame;

    /**
     * Walks the view tree depth first and prints each visible TextView, which includes buttons and
     * checkboxes. Only a view's own visibility is checked, so a hidden parent does not stop
     * visible children from printing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
