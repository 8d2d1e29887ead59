/*
 * Gesture result callback with no overrides, so completion and cancellation are ignored.
 */
package unnamed;

import android.accessibilityservice.AccessibilityService;

public final class SwipeGestureCallback extends AccessibilityService.GestureResultCallback {
}
