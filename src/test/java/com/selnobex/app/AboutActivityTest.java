/*
 * Robolectric tests of the About screen: the version label, the email card, and the cast button.
 * The cast button goes through MiracastHelper to the system cast settings. When that cannot start,
 * it falls back to wireless settings, or to a "Cast Not Available" dialog when no activity
 * resolves either.
 */
package com.selnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionSendsEmailAndOpensCastSettings() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.34",
            ((TextView) activity.findViewById(R.id.versionText)).getText().toString());

        // The email card must start a chooser that wraps a SENDTO mail intent, so the inner intent
        // is unwrapped through EXTRA_INTENT to check its address and subject.
        activity.findViewById(R.id.cardEmail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@mail.example", email.getDataString());
        assertEquals("Selnobex Support", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The cast button first shows a dialog; only its positive button starts the cast settings
        // intent.
        activity.findViewById(R.id.miracastButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("Cast to TV"));
        Button open = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Open Cast Settings", open.getText().toString());
        open.performClick();
        // Idles the main looper so any work posted by the click runs before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.settings.CAST_SETTINGS",
            shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void castFallsBackToWirelessSettingsOrTheNotAvailableDialog() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // checkActivities(true) makes startActivity fail for intents no activity resolves, so here
        // even the cast settings intent cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);

        MiracastHelper.openCastScreen(activity);
        // With nothing resolvable, no activity is recorded and the helper shows the not-available
        // dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Cast Not Available",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Clears the recorded dialog so the final null check proves the wireless fallback shows
        // none.
        ShadowAlertDialog.reset();
        ResolveInfo wireless = new ResolveInfo();
        wireless.activityInfo = new ActivityInfo();
        wireless.activityInfo.packageName = "com.android.settings";
        wireless.activityInfo.name = "WirelessSettings";
        // Registering a resolver only for ACTION_WIRELESS_SETTINGS makes that the one intent able
        // to start, which forces the helper's fallback path.
        shadowOf(activity.getPackageManager())
            .addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), wireless);
        MiracastHelper.openCastScreen(activity);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Exactly one activity starts: the wireless settings, with no second start queued behind
        // it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
