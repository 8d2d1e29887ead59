/*
 * Reports the trial status from the local LicenseManager, always flagged as not from the server.
 * When the given start time is negative it first makes sure a local trial is started. It then
 * tells the callback unlocked, expired or active, with the remaining days where it is not
 * unlocked.
 */
package unnamed;

import com.selnobex.app.LicenseManager;

/** The server could not be asked or refused: the local trial decides. */
public final class TrialStartTask implements Runnable {
    public final LicenseController trialState;
    public final long trialStartMs;
    public final TrialCallback listener;

    public TrialStartTask(LicenseController trialState, long trialStartMs, TrialCallback listener) {
        this.trialState = trialState;
        this.trialStartMs = trialStartMs;
        this.listener = listener;
    }

    @Override
    public final void run() {
        LicenseManager licenseManager = trialState.licenseManager;
        if (trialStartMs < 0) {
            licenseManager.ensureTrialStarted();
        }
        // Without a listener, starting the trial is the only effect.
        if (listener == null) {
            return;
        }
        if (licenseManager.isUnlocked()) {
            // Unlocked devices skip the expiry check and report a fixed day count instead of the
            // trial's remaining days.
            listener.onTrialStatus(false, "unlocked", 999);
            return;
        }
        int remainingDays = licenseManager.getTrialRemainingDays();
        listener.onTrialStatus(false, licenseManager.isTrialExpired() ? "expired" : "active", remainingDays);
    }
}
