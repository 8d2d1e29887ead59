package com.selnobex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import unnamed.CastSettingsClickListener;
import unnamed.DialogBuilder;

/**
 * Miracast Helper - Screen casting to TV
 *
 * Opens the system cast settings so the user can start casting,
 * and shows instructions for doing so.
 */
public class MiracastHelper {

  private static final String TAG = "SelnobexMiracast";

  // =========================================================================
  // Public API
  // =========================================================================

  // Entry point for the "Open Cast Settings" dialog button
  public static void onCastSettingsClicked(Activity activity, DialogInterface dialog, int which) {
    openCastSettings(activity, dialog, which);
  }

  private static void openCastSettings(Activity activity, DialogInterface dialog, int which) {
    openCastScreen(activity);
  }

  /**
   * Opens the Android system cast settings screen directly.
   * 
   * This tries several known intent actions in order,
   * falling back gracefully if one isn't available.
   * 
   * @param activity The activity used to start the settings screen
   */
  public static void openCastScreen(Activity activity) {

    // 1. Cast settings page
    try {
      Intent intent = new Intent("com.android.settings.CAST_SETTINGS");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      return;
    } catch (Exception ignored) {
    }

    // 2. Generic cast settings
    try {
      Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      return;
    } catch (Exception ignored) {
    }

    // 3. Wi-Fi Display / Miracast specific settings
    try {
      Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      return;
    } catch (Exception ignored) {
    }

    // 4. Generic wireless settings (shows all connectivity options)
    try {
      Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      return;
    } catch (Exception ignored) {
    }

    // 5. Final fallback - open Bluetooth settings
    try {
      Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    } catch (Exception e) {
      DialogBuilder builder = new DialogBuilder(activity);
      builder.setTitle("Cast Not Available");
      builder.setMessage(
          "Could not open the cast settings on this device.\n\n"
          + "You can manually go to:\n"
          + "Settings → Connected devices → Cast\n\n"
          + "Or look for \"Screen cast\" or \"Wireless display\" in your settings."
      );

      builder.setPositiveButton("OK", null);
      builder.show();
    }
  }

  /**
   * Shows a dialog with instructions and a button to open the cast screen.
   * 
   * @param activity The activity showing the dialog
   */
  public static void showMiracastDialog(Activity activity) {
    DialogBuilder builder = new DialogBuilder(activity);
    builder.setTitle("📡 Cast to TV");
    builder.setMessage(
      "Cast your phone screen directly to a TV or display — no browser needed.\n\n"
      + "Why use this instead of browser streaming?\n\n"
      + "Some apps (Prime Video, Netflix, Disney+, Paramount+) use DRM protection "
      + "that prevents browser-based streaming. The video appears black — only audio works.\n\n"
      + "Miracast handles DRM properly because it's built into your phone's system.\n\n"
      + "To cast:\n"
      + "  1. Make sure your TV supports screen mirroring (Miracast/Smart View)\n"
      + "  2. Tap \"Open Cast Settings\" below\n"
      + "  3. Select your TV from the list\n"
      + "  4. Your phone screen will appear on the TV\n\n"
      + "Note: The START button in Selnobex must be ON."
    );

    builder.setPositiveButton("Open Cast Settings", new CastSettingsClickListener(activity, 4));
    builder.setNegativeButton("Cancel", null);
    builder.show();
  }

  /**
   * Returns true; casting support is not checked.
   */
  public static boolean isSupported(Context context) {
    return true;
  }
}
