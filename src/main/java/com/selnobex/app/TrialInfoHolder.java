package com.selnobex.app;

/**
 * The trial state as read once when the server starts, for the web page's /info.
 */
public final class TrialInfoHolder {
    public static volatile int days = 0;
    public static volatile int hours = 0;
    public static volatile boolean unlocked = false;

    private TrialInfoHolder() {}

    public static void update(int days, int hours, boolean unlocked) {
        TrialInfoHolder.days = days;
        TrialInfoHolder.hours = hours;
        TrialInfoHolder.unlocked = unlocked;
    }
}
