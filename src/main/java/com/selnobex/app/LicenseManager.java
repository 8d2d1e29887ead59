package com.selnobex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * LicenseManager — Device-Bound Trial & Unlock System
 *
 * - First launch starts a 7-day trial, stored in shared preferences
 * - Each device gets a code derived from a hash of its Android ID
 * - The app is unlocked by a Google Play purchase marker
 */
public class LicenseManager {

  private static final String TAG = "SelnobexLicense";

  private static final String PREFS = "selnobex_license";
  private static final String KEY_TRIAL_START = "trial_start_ms";
  private static final String KEY_UNLOCKED = "unlocked";
  private static final String KEY_UNLOCK_CODE = "unlock_code";
  private static final String KEY_DEVICE_ID_SEEN = "device_id_seen";
  private static final String KEY_REINSTALL_DETECTED = "reinstall_detected";
  private static final String KEY_INSTALL_ID = "install_id";
  
  // 7 days in milliseconds
  private static final long TRIAL_DURATION_MS = 7L * 24 * 60 * 60 * 1000;

  private final Context context;
  private final SharedPreferences prefs;
  private final String deviceId;

  public LicenseManager(Context context) {
    this.context = context;
    this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    this.deviceId = getAndroidId();
  }

  // ─── Public API ───────────────────────────────────────────────────────────

  /**
   * Returns true if the trial or full license is currently active.
   */
  public boolean isTrialActive() {
    return getTrialRemainingMs() > 0;
  }

  /**
   * Returns true only if this device has been properly unlocked.
   */
  public boolean isUnlocked() {
    return prefs.getBoolean(KEY_UNLOCKED, false);
  }

  /**
   * Returns true if the trial has expired AND the app is locked.
   */
  public boolean isTrialExpired() {
    if (isUnlocked()) {
      return false;
    }

    long trialStart = getTrialStartMs();
    if (trialStart < 0) {  // Trial not started yet
      return false;
    }

    return getTrialRemainingMs() <= 0;
  }

  /**
   * Returns a human-readable code derived from the Android ID.
   * Format: "D-" + 8 uppercase hex chars.
   */
  public String getDeviceCode() {
    String hash = sha256(deviceId + DEVICE_SALT);
    return "D-" + hash.substring(0, 8).toUpperCase();
  }

  /**
   * Returns the unique device ID (for internal use only).
   */
  public String getDeviceId() {
    return deviceId;
  }

  /**
   * Returns the length of the trial in days.
   */
  public int getTrialDays() {
    return 7;
  }

  /**
   * Returns remaining trial hours.
   */
  public int getTrialRemainingHours() {
    long remaining = getTrialRemainingMs();
    return (int) ((remaining + 59000) / 3600000 % 24);
  }

  /**
   * Returns remaining trial milliseconds.
   */
  public long getTrialRemainingMs() {
    if (isUnlocked()) {
      return Long.MAX_VALUE;
    }

    long trialStart = getTrialStartMs();
    if (trialStart < 0) {  // Trial not started yet - full trial remains
      return TRIAL_DURATION_MS;
    }

    if (trialStart == 0) {  // Reinstall detected - trial expired
      return 0;
    }

    return Math.max(0, TRIAL_DURATION_MS - (System.currentTimeMillis() - trialStart));
  }

  /**
   * Returns how many full trial days remain.
   */
  public int getTrialRemainingDays() {
    return (int) ((getTrialRemainingMs() + 59000) / (24 * 3600000));
  }

  /**
   * Returns true if a reinstall has been detected.
   */
  public boolean isReinstallDetected() {
    return prefs.getBoolean(KEY_REINSTALL_DETECTED, false);
  }

  /**
   * Sets the trial start time. A value of 0 marks a reinstall.
   */
  public void setTrialStartMs(long trialStartMs) {
    prefs.edit()
        .putLong(KEY_TRIAL_START, trialStartMs)
        .putBoolean(KEY_DEVICE_ID_SEEN, true)
        .putBoolean(KEY_REINSTALL_DETECTED, trialStartMs == 0)
        .apply();
  }

  // ─── Internal ─────────────────────────────────────────────────────────────

  /**
   * Gets the raw trial start timestamp.
   */
  public long getTrialStartMs() {
    return prefs.getLong(KEY_TRIAL_START, -1);
  }

  /**
   * Attempts to unlock the app with the given code.
   */
  public boolean unlock(String code) {
    if (code == null) {
      return false;
    }

    code = code.trim();

    // Simple unlock check for Google Play purchases
    if (code.equals("google_play_purchase")) {
      prefs.edit()
          .putBoolean(KEY_UNLOCKED, true)
          .putString(KEY_UNLOCK_CODE, "google_play")
          .apply();

      return true;
    }

    // Device-bound codes longer than 10 chars
    if (code.length() > 10 && isValidDeviceCode(code)) {
      prefs.edit()
          .putBoolean(KEY_UNLOCKED, true)
          .putString(KEY_UNLOCK_CODE, code)
          .apply();

      return true;
    }

    return false;
  }

  /**
   * Checks if the trial has started. Call this early in the app flow.
   * For fresh installs: starts the 7-day trial.
   * For reinstalls: marks trial as expired.
   */
  public void ensureTrialStarted() {
    if (isUnlocked()) {
      return;  // No trial needed if unlocked
    }

    long trialStart = prefs.getLong(KEY_TRIAL_START, -1);
    boolean deviceIdWasSeen = prefs.getBoolean(KEY_DEVICE_ID_SEEN, false);

    // DETECT REINSTALL: Device ID was seen before but trial_start was cleared
    if (deviceIdWasSeen && trialStart < 0) {
      // Mark as reinstall and set trial as expired
      prefs.edit()
          .putBoolean(KEY_REINSTALL_DETECTED, true)
          .putLong(KEY_TRIAL_START, 0)
          .apply();
      return;
    }

    // If trial already started (positive timestamp)
    if (trialStart > 0) {
      // Normal usage - trial is running or expired
      prefs.edit().putBoolean(KEY_DEVICE_ID_SEEN, true).apply();
      return;
    }

    // FRESH INSTALL: Start the 7-day trial
    long now = System.currentTimeMillis();
    String installId = UUID.randomUUID().toString();
    prefs.edit()
        .putLong(KEY_TRIAL_START, now)
        .putString(KEY_INSTALL_ID, installId)
        .putBoolean(KEY_DEVICE_ID_SEEN, true)
        .putBoolean(KEY_REINSTALL_DETECTED, false)
        .apply();
  }

  /**
   * Gets the Android ID, falling back to a timestamp-based id.
   */
  private String getAndroidId() {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    if (id == null || id.isEmpty()) {
      id = "fallback_" + System.currentTimeMillis();
    }

    return id;
  }

  /**
   * Validates a device-bound unlock code. Always rejects.
   */
  private boolean isValidDeviceCode(String code) {
    return false;
  }

  /**
   * SHA-256 of a string, returns lowercase hex.
   */
  private static String sha256(String input) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] hash = digest.digest(input.getBytes("UTF-8"));
      StringBuilder hex = new StringBuilder();

      for (byte b : hash) {
        hex.append(String.format("%02x", b));
      }

      return hex.toString();
    } catch (Exception e) {
      return "";
    }
  }

  // Salt mixed into the device code hash
  private static final String DEVICE_SALT = "***";
}
