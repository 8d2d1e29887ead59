/*
 * Runs one of two jobs chosen by action, on whatever thread executes it. Action 0 runs an
 * HttpStreamServer's blocking accept loop and action 16 runs ScreenServerService's projection
 * setup. The target must match the action's type or the cast throws ClassCastException, and any
 * other action throws IllegalStateException.
 */
package unnamed;

import com.selnobex.app.ScreenServerService;

public final class AcceptLoop implements Runnable {
    public final int action;
    public final Object target;

    public AcceptLoop(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ((HttpStreamServer) target).acceptConnections();
                return;
            case 16:
                ScreenServerService.dispatchProjectionSetup((ScreenServerService) target);
                return;
            default:
                throw new IllegalStateException("Unknown action " + action);
        }
    }
}
