/*
 * Builds everything a trial check needs and keeps it in public fields: a LicenseManager, a
 * ServerClient aimed at the license_server_url resource with that manager's device id, a Handler
 * and the selnobex_license preferences. checkTrial hands the controller and callback to a
 * TrialCheckTask on a new thread for every call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selnobex.app.LicenseManager;
import com.selnobex.app.R;

/** Asks the licence server for the trial state off the main thread and reports on it. */
public final class LicenseController {
    public final ServerClient server;
    public final LicenseManager licenseManager;
    public final Handler handler;
    public final SharedPreferences prefs;

    public LicenseController(Context context) {
        licenseManager = new LicenseManager(context);
        server = new ServerClient(context, context.getString(R.string.license_server_url), licenseManager.getDeviceId());
        // A Handler on the main looper runs whatever is posted to it on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        prefs = context.getSharedPreferences("selnobex_license", Context.MODE_PRIVATE);
    }

    public void checkTrial(TrialCallback callback) {
        new Thread(new TrialCheckTask(this, callback, 0), "Selnobex-Trial").start();
    }
}
