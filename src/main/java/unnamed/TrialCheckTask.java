/*
 * Runs one step of a trial-license check, chosen by the action code. Action 0 asks the server for
 * the device's status with a "check" request. If the device is unknown there, it sends a "start"
 * request. It then saves what it learns to preferences and the license manager, and posts the
 * follow-up to trialState.handler: another TrialCheckTask, a TrialResultTask or a TrialStartTask.
 * Actions 1 and 2 record unlocked or expired and report it. 3 and any other value report status
 * from the locally computed remaining days; only 3 also marks the server as checked.
 */
package unnamed;

import com.selnobex.app.LicenseManager;
import com.selnobex.app.ServerTrialResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public final class TrialCheckTask implements Runnable {
    /**
     * 0 to 3 select a case in run; any other value takes the default branch.
     */
    public final int action;

    public final TrialCallback listener;
    public final LicenseController trialState;

    public TrialCheckTask(LicenseController state, TrialCallback listener, int action) {
        this.action = action;
        this.trialState = state;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int actionType = this.action;
        TrialCallback listener = this.listener;
        LicenseController trialState = this.trialState;
        int remainingDays;
        switch (actionType) {
            case 0:
                ServerTrialResult result = null;
                ServerClient client = trialState.server;
                // When offline, no request is sent and the result is a network error.
                if (!client.isOnline()) {
                    result = ServerTrialResult.networkError();
                } else {
                    try {
                        String response = ServerClient.readResponse(ServerClient.buildRequest("check", (String) client.baseUrl, (String) client.deviceId));
                        JSONObject obj = new JSONObject(response);
                        boolean success = obj.optBoolean("success", false);
                        String status = obj.optString("status", "unknown");
                        // Missing fields read as 7 days, 0 hours, an empty message and a null
                        // start.
                        int daysLeft = obj.optInt("trial_days_left", 7);
                        int hoursLeft = obj.optInt("trial_hours_left", 0);
                        String message = obj.optString("message", "");
                        String trialStart = obj.optString("trial_start", (String) null);
                        // success false becomes a server error carrying the message; any
                        // exception, from I/O or JSON parsing, becomes a network error.
                        if (!success) {
                            result = ServerTrialResult.serverError(message);
                        } else {
                            ServerTrialResult checkResult = new ServerTrialResult(true, status, daysLeft, hoursLeft, trialStart, message, false);
                            result = checkResult;
                        }
                    } catch (Exception e) {
                        result = ServerTrialResult.networkError();
                    }
                }
                // Any error or network failure skips the server outcome and falls back to the
                // locally stored trial start.
                if (!result.isError && !result.hasNetworkError()) {
                    if (result.isUnlocked()) {
                        trialState.licenseManager.unlock("google_play_purchase");
                        trialState.handler.post(new TrialCheckTask(trialState, listener, 1));
                    } else if (result.isExpired()) {
                        trialState.handler.post(new TrialCheckTask(trialState, listener, 2));
                    } else if (result.isActive()) {
                        // The start is parsed as UTC with no zone in the text. A parse failure
                        // skips saving, silently, but the result is still posted.
                        if (result.trialStart != null) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date serverDate = sdf.parse(result.trialStart);
                                long serverStartMs = serverDate.getTime();
                                trialState.prefs.edit().putLong("trial_start_ms", serverStartMs).putBoolean("device_id_seen", true).putBoolean("server_checked", true).putLong("last_server_check_ms", System.currentTimeMillis()).putString("server_status", "active").putString("server_trial_start", result.trialStart).apply();
                                trialState.licenseManager.setTrialStartMs(serverStartMs);
                            } catch (Exception ex) {
                            }
                        }
                        trialState.handler.post(new TrialResultTask(listener, result, 0));
                    } else if (result.isNotFound()) {
                        ServerTrialResult startResult = null;
                        ServerClient client2 = trialState.server;
                        if (!client2.isOnline()) {
                            startResult = ServerTrialResult.networkError();
                        } else {
                            try {
                                String response = ServerClient.executePost(ServerClient.buildRequest("start", (String) client2.baseUrl, (String) client2.deviceId), "{}");
                                JSONObject obj = new JSONObject(response);
                                boolean success = obj.optBoolean("success", false);
                                String status = obj.optString("status", "unknown");
                                int daysLeft = obj.optInt("trial_days_left", 7);
                                int hoursLeft = obj.optInt("trial_hours_left", 0);
                                String message = obj.optString("message", "");
                                String trialStart = obj.optString("trial_start", (String) null);
                                // Unlike the check response, success false here does not become a
                                // server error; it is passed as the constructor's last argument.
                                ServerTrialResult createdResult = new ServerTrialResult(true, status, daysLeft, hoursLeft, trialStart, message, !success);
                                startResult = createdResult;
                            } catch (Exception e) {
                                startResult = ServerTrialResult.networkError();
                            }
                        }
                        // The start reply is accepted when it has no error and is active or still
                        // not found; anything else falls back to action 3.
                        if (!startResult.isError && (startResult.isActive() || startResult.isNotFound())) {
                            if (startResult.trialStart != null) {
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date serverDate = sdf.parse(startResult.trialStart);
                                    long serverStartMs = serverDate.getTime();
                                    // Unlike the check path, this save does not store
                                    // server_trial_start.
                                    trialState.prefs.edit().putLong("trial_start_ms", serverStartMs).putBoolean("device_id_seen", true).putBoolean("server_checked", true).putLong("last_server_check_ms", System.currentTimeMillis()).putString("server_status", "active").apply();
                                    trialState.licenseManager.setTrialStartMs(serverStartMs);
                                } catch (Exception ex) {
                                }
                            }
                            trialState.handler.post(new TrialResultTask(listener, startResult, 1));
                        } else {
                            trialState.handler.post(new TrialCheckTask(trialState, listener, 3));
                        }
                    } else {
                        // Any other status reports the locally computed days through action 4.
                        trialState.handler.post(new TrialCheckTask(trialState, listener, 4));
                    }
                } else {
                    long trialStartMs = trialState.licenseManager.getTrialStartMs();
                    trialState.handler.post(new TrialStartTask(trialState, trialStartMs, listener));
                }
                return;
            case 1:
                trialState.prefs.edit().putBoolean("server_checked", true).putLong("last_server_check_ms", System.currentTimeMillis()).putString("server_status", "unlocked").apply();
                if (listener != null) {
                    // Unlocked is reported with 999 days.
                    listener.onTrialStatus(true, "unlocked", 999);
                }
                return;
            case 2:
                // An expired trial zeroes the stored start and sets reinstall_detected; a failure
                // in setTrialStartMs is ignored.
                trialState.prefs.edit().putLong("trial_start_ms", 0L).putBoolean("reinstall_detected", true).putBoolean("server_checked", true).putLong("last_server_check_ms", System.currentTimeMillis()).putString("server_status", "expired").apply();
                try {
                    trialState.licenseManager.setTrialStartMs(0L);
                } catch (Exception e) {
                }
                if (listener != null) {
                    listener.onTrialStatus(true, "expired", 0);
                }
                return;
            case 3:
                trialState.prefs.edit().putBoolean("server_checked", true).putLong("last_server_check_ms", System.currentTimeMillis()).apply();
                remainingDays = trialState.licenseManager.getTrialRemainingDays();
                if (listener != null) {
                    String status = "expired";
                    // Status is active only when more than 0 days remain; 0 days reports expired.
                    if (remainingDays > 0) {
                        status = "active";
                    }
                    listener.onTrialStatus(true, status, remainingDays);
                }
                return;
            default:
                // Same report as action 3, but nothing is written to preferences.
                remainingDays = trialState.licenseManager.getTrialRemainingDays();
                if (listener != null) {
                    String status = "expired";
                    if (remainingDays > 0) {
                        status = "active";
                    }
                    listener.onTrialStatus(true, status, remainingDays);
                }
        }
    }
}
