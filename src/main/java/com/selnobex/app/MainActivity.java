/*
 * Main screen logic: it starts a background trial check, switches ScreenServerService and
 * FloatingIconService on and off, and keeps the button label and address in step with the
 * service's static isRunning and actualPort by polling every 500 ms while resumed. Starting takes
 * two steps. toggleServer asks the system for screen-capture consent, and only a granted result in
 * onActivityResult launches the services with that grant, the port and the quality choice.
 * Stopping happens at once, and the keep-awake checkbox is written to preferences on every change.
 */
package com.selnobex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.LicenseController;

/**
 * Main screen: starts and stops the screen server and shows the address to open in a browser.
 */
public class MainActivity extends BaseActivity {

  /**
   * Request code that onActivityResult matches, so results of any other activity request are
   * ignored.
   */
  private static final int REQUEST_CAPTURE = 1;
  /**
   * Port handed to the service; the address shown uses the service's actualPort instead, and it
   * appears only once that value is nonzero.
   */
  private static final int PORT = 8080;

  private LicenseManager licenseManager;
  private Button startButton;
  private CheckBox highQuality;
  private TextView urlText;
  private TextView trialText;
  /**
   * One shared Runnable instance, so removeCallbacks can find and cancel the pending refresh; a
   * fresh lambda on each call would never match.
   */
  private final Runnable refresh = this::updateUi;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    licenseManager = new LicenseManager(this);
    licenseManager.ensureTrialStarted();

    startButton = findViewById(R.id.startButton);
    highQuality = findViewById(R.id.highQuality);
    urlText = findViewById(R.id.urlText);
    trialText = findViewById(R.id.trialText);

    // The checkbox starts from the stored value, default false, and writes each change back with
    // apply, which saves asynchronously.
    SharedPreferences prefs = getSharedPreferences("selnobex", MODE_PRIVATE);
    CheckBox keepAwake = findViewById(R.id.keepAwake);
    keepAwake.setChecked(prefs.getBoolean("keepAwake", false));
    keepAwake.setOnCheckedChangeListener(
        (box, checked) -> prefs.edit().putBoolean("keepAwake", checked).apply());

    startButton.setOnClickListener(v -> toggleServer());
    findViewById(R.id.aboutButton).setOnClickListener(
        v -> startActivity(new Intent(this, AboutActivity.class)));

    // The label is filled only when the callback fires, with the status text and days left it
    // receives; until then trialText keeps its layout text.
    new LicenseController(this).checkTrial((fromServer, status, daysLeft) ->
        trialText.setText("Trial " + status + ", " + daysLeft + " days left"));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Starts the 500 ms refresh cycle each time the screen becomes visible.
    updateUi();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancels the pending refresh so the cycle stops while paused; onResume starts it again.
    urlText.removeCallbacks(refresh);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A denied consent (resultCode not RESULT_OK) or an unrelated request starts nothing.
    if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) {
      return;
    }
    // The consent's resultCode and data Intent travel to the service as extras, together with the
    // port and the checkbox state read at this moment.
    Intent service = new Intent(this, ScreenServerService.class)
        .putExtra("resultCode", resultCode)
        .putExtra("data", data)
        .putExtra("port", PORT)
        .putExtra("highQuality", highQuality.isChecked());
    // A foreground start, matching the service's call to startForeground with the media-projection
    // type.
    startForegroundService(service);
    startService(new Intent(this, FloatingIconService.class));
    updateUi();
  }

  /**
   * When running, both services stop and the method returns. When not, an expired trial only shows
   * a toast; otherwise the consent screen opens and the actual start waits for onActivityResult.
   */
  private void toggleServer() {
    if (ScreenServerService.isRunning) {
      stopService(new Intent(this, ScreenServerService.class));
      stopService(new Intent(this, FloatingIconService.class));
      updateUi();
      return;
    }
    if (licenseManager.isTrialExpired()) {
      Toast.makeText(this, "The 7-day trial has expired", Toast.LENGTH_LONG).show();
      return;
    }
    MediaProjectionManager mpm = getSystemService(MediaProjectionManager.class);
    startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_CAPTURE);
  }

  /** The service starts, binds its port and stops on its own, so the screen follows it. */
  private void updateUi() {
    boolean running = ScreenServerService.isRunning;
    startButton.setText(running ? "STOP" : "START");
    int port = ScreenServerService.actualPort;
    // Empty while stopped or while actualPort is still 0, for example between the service starting
    // and binding its socket.
    urlText.setText(running && port != 0 ? "http://" + wifiAddress() + ":" + port : "");
    urlText.removeCallbacks(refresh);
    // Reschedules itself, so the label follows the service every half second until onPause cancels
    // it.
    urlText.postDelayed(refresh, 500);
  }

  private String wifiAddress() {
    WifiManager wm = getApplicationContext().getSystemService(WifiManager.class);
    int ip = wm.getConnectionInfo().getIpAddress();
    return String.format(Locale.US, "%d.%d.%d.%d",
        ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
  }
}
