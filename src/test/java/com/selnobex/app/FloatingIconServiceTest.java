/*
 * Robolectric test of the floating overlay icon's touch handling, driven by synthetic motion
 * events. A quick tap starts MainActivity. A drag moves the icon's window position by the finger's
 * travel without starting or stopping anything. A press held past the long-press timeout stops
 * ScreenServerService and shows a toast.
 */
package com.selnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconServiceTest {

    /**
     * Sends one single-pointer event; the gap between downTime and time is the press duration the
     * service sees.
     */
    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    @Test
    public void tapOpensAppDragMovesIconLongPressStopsServer() {
        // Overlay permission is granted before create() so the service may draw its icon window.
        ShadowSettings.setCanDrawOverlays(true);
        FloatingIconService service = Robolectric.buildService(FloatingIconService.class).create().get();
        View icon = FloatingIconService.accessFloatingView(service);
        Application app = service.getApplication();

        touch(icon, MotionEvent.ACTION_DOWN, 100, 100, 0, 0);
        touch(icon, MotionEvent.ACTION_UP, 100, 100, 0, 50);
        assertEquals(MainActivity.class.getName(),
            shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        int x = params.x;
        int y = params.y;
        // Dragging from (100,100) to (300,400) must move the layout params by the same deltas, 200
        // and 300. Though held 2000 ms, a moved press neither opens the app nor stops the server.
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100, 1000, 1000);
        touch(icon, MotionEvent.ACTION_MOVE, 300, 400, 1000, 1050);
        touch(icon, MotionEvent.ACTION_UP, 300, 400, 1000, 3000);
        assertEquals(x + 200, params.x);
        assertEquals(y + 300, params.y);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStoppedService());

        // The platform long-press timeout plus 100 ms makes this unmoved press clearly long.
        long longPress = ViewConfiguration.getLongPressTimeout() + 100;
        touch(icon, MotionEvent.ACTION_DOWN, 300, 400, 5000, 5000);
        touch(icon, MotionEvent.ACTION_UP, 300, 400, 5000, 5000 + longPress);
        assertEquals(ScreenServerService.class.getName(),
            shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Selnobex server stopped", ShadowToast.getTextOfLatestToast());
    }
}
