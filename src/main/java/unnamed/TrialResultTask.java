/*
 * Runnable that passes a ServerTrialResult's status and trialDaysLeft to the listener, always
 * flagged as coming from the server. A null listener is skipped.
 */
package unnamed;

import com.selnobex.app.ServerTrialResult;

public final class TrialResultTask implements Runnable {
    public final TrialCallback listener;
    public final ServerTrialResult result;
    public final int action;

    public TrialResultTask(TrialCallback listener, ServerTrialResult result, int action) {
        this.listener = listener;
        this.result = result;
        this.action = action;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onTrialStatus(true, result.status, result.trialDaysLeft);
        }
    }
}
