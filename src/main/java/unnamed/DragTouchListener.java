/*
 * Gesture state lives in one-element arrays handed in from FloatingIconService, so values persist
 * between touch events and both sides share the same cells. A down event records the window and
 * finger start positions. Moves past tapThreshold reposition the window through the service's
 * WindowManager, and an up that never moved is judged by how long it was held.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.selnobex.app.FloatingIconService;

/** Drags the floating icon; a tap opens the app, a long press stops the server. */
public final class DragTouchListener implements View.OnTouchListener {
    public final FloatingIconService service;
    public final int[] initialX;
    public final WindowManager.LayoutParams params;
    public final int[] initialY;
    public final float[] initialTouchX;
    public final float[] initialTouchY;
    public final long[] touchStartTime;
    public final boolean[] moved;
    /**
     * Distance in raw screen pixels, on either axis, that the finger may drift before a press
     * becomes a drag.
     */
    public final float tapThreshold;

    public DragTouchListener(FloatingIconService service, int[] initialX, WindowManager.LayoutParams params,
            int[] initialY, float[] initialTouchX, float[] initialTouchY, long[] touchStartTime,
            boolean[] moved, float tapThreshold) {
        this.service = service;
        this.initialX = initialX;
        this.params = params;
        this.initialY = initialY;
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
        this.touchStartTime = touchStartTime;
        this.moved = moved;
        this.tapThreshold = tapThreshold;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX[0] = params.x;
                initialY[0] = params.y;
                initialTouchX[0] = event.getRawX();
                initialTouchY[0] = event.getRawY();
                touchStartTime[0] = event.getEventTime();
                // Reset on every new touch so a drag from the previous gesture cannot suppress
                // this tap.
                moved[0] = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - initialTouchX[0];
                float dy = event.getRawY() - initialTouchY[0];
                // Once moved is set, dragging continues even if the finger returns inside the
                // threshold. With tapThreshold 10, a 6 px drift stays a tap and a 12 px drift
                // starts a drag.
                if (moved[0] || Math.abs(dx) > tapThreshold || Math.abs(dy) > tapThreshold) {
                    moved[0] = true;
                    // Offsets are taken from the touch-down position, not the last move, so the
                    // int truncation of each step never accumulates.
                    params.x = initialX[0] + (int) dx;
                    params.y = initialY[0] + (int) dy;
                    FloatingIconService.accessWindowManager(service)
                        .updateViewLayout(FloatingIconService.accessFloatingView(service), params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved[0]) {
                    // Held shorter than the system long-press timeout opens the app; held longer
                    // stops everything. With a 500 ms timeout, a 300 ms press opens and an 800 ms
                    // press stops.
                    if (event.getEventTime() - touchStartTime[0] < ViewConfiguration.getLongPressTimeout()) {
                        FloatingIconService.accessOpenSelnobex(service);
                    } else {
                        FloatingIconService.accessStopEverything(service);
                    }
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, are left unconsumed and change no state;
                // the next ACTION_DOWN resets it anyway.
                return false;
        }
    }
}
