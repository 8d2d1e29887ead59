/*
 * Robolectric tests of the start flow on the main screen. The keep-awake checkbox is saved to
 * preferences. START asks for screen-capture consent and, on RESULT_OK, starts ScreenServerService
 * with the consent data, port and quality, then FloatingIconService. With an expired trial, START
 * asks for nothing and shows a toast instead.
 */
package com.selnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startAsksForCaptureThenStartsServerAndIcon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.keepAwake)).performClick();
        // Clicking persists the checkbox straight away in the app's preferences file.
        assertTrue(activity.getSharedPreferences("selnobex", Context.MODE_PRIVATE)
            .getBoolean("keepAwake", false));

        ((CheckBox) activity.findViewById(R.id.highQuality)).setChecked(true);
        activity.findViewById(R.id.startButton).performClick();
        // The consent request is taken from the started-for-result queue and answered with
        // RESULT_OK and a fresh Intent.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, data);

        Application app = activity.getApplication();
        Intent server = shadowOf(app).getNextStartedService();
        assertEquals(ScreenServerService.class.getName(), server.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, server.getIntExtra("resultCode", 0));
        // assertSame proves the consent Intent reaches the service as the same object, not a
        // rebuilt one.
        assertSame(data, server.getParcelableExtra("data", Intent.class));
        assertEquals(8080, server.getIntExtra("port", 0));
        assertTrue(server.getBooleanExtra("highQuality", false));
        // The icon service is queued after the server service.
        assertEquals(FloatingIconService.class.getName(),
            shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void expiredTrialRefusesToStart() {
        // A trial start 8 days back is past the 7 days. commit() writes synchronously, so the
        // stored state is in place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("selnobex_license", Context.MODE_PRIVATE)
            .edit().putLong("trial_start_ms", System.currentTimeMillis() - 8L * 24 * 3600 * 1000)
            .putBoolean("device_id_seen", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.startButton).performClick();

        // No consent request is made at all once the trial has expired.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("The 7-day trial has expired", ShadowToast.getTextOfLatestToast());
    }
}
