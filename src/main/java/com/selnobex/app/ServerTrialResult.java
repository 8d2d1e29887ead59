/*
 * Immutable outcome of a trial status check. fromServer is always the inverse of isError. The two
 * factories build error results with zero days and hours and a null trialStart. The accessors
 * compare status with constant-first equals, so a null status makes each of them false.
 */
package com.selnobex.app;

/**
 * Result of a server trial operation.
 */
public class ServerTrialResult {

    public final boolean success;        public final boolean fromServer;
    public final String  status;

    public final int  trialDaysLeft;

    public final int  trialHoursLeft;

    public final String trialStart;

    public final String message;

    public final boolean isError;

    public ServerTrialResult(boolean success, String status, int trialDaysLeft,
                              int trialHoursLeft, String trialStart, String message,
                              boolean isError) {
        this.success        = success;
        // Derived, not passed in: every result built with isError false counts as coming from the
        // server.
        this.fromServer     = !isError;
        this.status         = status;
        this.trialDaysLeft  = trialDaysLeft;
        this.trialHoursLeft = trialHoursLeft;
        this.trialStart     = trialStart;
        this.message        = message;
        this.isError        = isError;
    }

    // ── Factory helpers ──────────────────────────────────────────────────────

    public static ServerTrialResult networkError() {
        return new ServerTrialResult(false, "network_error", 0, 0, null,
            "Server unreachable", true);
    }

    public static ServerTrialResult serverError(String msg) {
        // A null message is replaced by "Server error", so message is never null for this factory.
        return new ServerTrialResult(false, "server_error", 0, 0, null,
            msg != null ? msg : "Server error", true);
    }

    // ── Convenience accessors for UI ─────────────────────────────────────────

    /** Trial has expired on server. */
    public boolean isExpired() {
        return "expired".equals(status);
    }

    /** Trial is active on server. */
    public boolean isActive() {
        return "active".equals(status);
    }

    /** Device is unlocked permanently. */
    public boolean isUnlocked() {
        return "unlocked".equals(status);
    }

    /** Trial not found on server (never started). */
    public boolean isNotFound() {
        return "not_found".equals(status);
    }

    /** Network/server error — cannot determine status. */
    public boolean hasNetworkError() {
        // True for both factory results, and also for any result whose status is "network_error"
        // even when isError is false.
        return isError || "network_error".equals(status);
    }
}
