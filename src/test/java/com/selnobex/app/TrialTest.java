/*
 * Robolectric tests of the trial. LicenseController.checkTrial is run against a refusing license
 * stub and against no server at all; both end in the local trial, reported as not from the server.
 * The LicenseManager rules are also checked: remaining days and hours, reinstall detection and
 * unlocking.
 */
package com.selnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LicenseController;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("selnobex_license", Context.MODE_PRIVATE);

    /**
     * checkTrial reports through a callback, so this polls up to 200 × 25 ms, about 5 s. It idles
     * the main looper each time so posted work runs, and returns null if nothing arrives.
     */
    private String check() throws InterruptedException {
        AtomicReference<String> reported = new AtomicReference<>();
        new LicenseController(context).checkTrial(
            (fromServer, status, daysLeft) -> reported.set(fromServer + " " + status + " " + daysLeft));
        for (int i = 0; i < 200 && reported.get() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return reported.get();
    }

    @Test
    public void refusingServerFallsBackToTheLocalTrial() throws Exception {
        try (LicenseServerStub server = new LicenseServerStub(context.getString(R.string.license_server_url))) {
            // A fresh install reports the full 7 days, and the stub's first request is a trial
            // check.
            assertEquals("false active 7", check());
            assertTrue(server.requests.get(0).startsWith("/trial/check"));
        }
        // A start 8 days back is past the 7-day trial, so the local fallback reports expired with
        // 0 days.
        prefs.edit().putLong("trial_start_ms", System.currentTimeMillis() - 8 * DAY_MS).apply();
        try (LicenseServerStub server = new LicenseServerStub(context.getString(R.string.license_server_url))) {
            assertEquals("false expired 0", check());
        }
        assertTrue(new LicenseManager(context).isTrialExpired());
    }

    @Test
    public void serverDownFallsBackToTheLocalTrial() throws Exception {
        assertEquals("false active 7", check());
    }

    @Test
    public void localTrialRules() {
        LicenseManager lm = new LicenseManager(context);
        assertFalse(lm.isTrialExpired());
        lm.ensureTrialStarted();
        assertEquals(7, lm.getTrialRemainingDays());
        assertFalse(lm.isReinstallDetected());

        // With 6 days 2 hours used, 22 hours are left: whole days round down to 0, yet the trial
        // is not expired.
        prefs.edit().putLong("trial_start_ms", System.currentTimeMillis() - 6 * DAY_MS - 2 * 3600000L).apply();
        assertEquals(0, lm.getTrialRemainingDays());
        assertEquals(22, lm.getTrialRemainingHours());
        assertFalse(lm.isTrialExpired());

        // Removing the stored start time and starting again counts as a reinstall, which expires
        // the trial at once.
        prefs.edit().remove("trial_start_ms").apply();
        lm.ensureTrialStarted();
        assertTrue(lm.isReinstallDetected());
        assertTrue(lm.isTrialExpired());

        // A device-code-based string with a -0000 suffix and null are both rejected. The purchase
        // token, even with surrounding spaces, unlocks the app and makes the trial active again.
        assertFalse(lm.unlock(lm.getDeviceCode() + "-0000"));
        assertFalse(lm.unlock(null));
        assertTrue(lm.isTrialExpired());
        assertTrue(lm.unlock(" google_play_purchase "));
        assertFalse(lm.isTrialExpired());
        assertTrue(lm.isTrialActive());
    }
}
