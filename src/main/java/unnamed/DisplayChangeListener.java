/*
 * Display listener that ignores added and removed displays and, on a change to any display, calls
 * ScreenServerService.dispatchRotationCheck. The displayId is never examined, so changes on
 * secondary displays trigger the check too.
 */
package unnamed;

import android.hardware.display.DisplayManager;

import com.selnobex.app.ScreenServerService;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final ScreenServerService service;

    public DisplayChangeListener(ScreenServerService service) {
        this.service = service;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        ScreenServerService.dispatchRotationCheck(service);
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }
}
