/*
 * Drives a RecyclerView smooth scroll toward an adapter position in two phases. While the target
 * view is not laid out, it scrolls in legs along a unit direction vector from the layout manager.
 * Once the target view is found, it computes a snap-aligned correction and scrolls to it with
 * deceleration. onSeekTargetStep is the per-step driver: it subtracts the distance already
 * scrolled from the pending leg, plans a new leg when needed, writes the move into the shared
 * SmoothScrollAction and runs it. stop clears all state and detaches from the layout manager and
 * RecyclerView, ending a run.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class CustomSmoothScroller {
    public final DisplayMetrics displayMetrics;
    public final DecelerateInterpolator decelerateInterpolator;
    /**
     * The same action object serves every step: onTargetFound and onSeekTargetStep write dx, dy,
     * time and interpolator into it, then performAction runs it on the RecyclerView.
     */
    public final SmoothScrollAction action;
    public final LinearInterpolator linearInterpolator;
    public RecyclerView recyclerView;
    public LayoutManagerBase layoutManager;
    /**
     * Unit direction toward the target, set each time a new blind leg starts; onTargetFound uses
     * the sign of each component to pick which edge to snap to.
     */
    public PointF targetVector;
    public View targetView;
    public boolean running;
    /**
     * Set after a step that still has a target while running; the next onSeekTargetStep then calls
     * recyclerView.Z once with the signs of the direction before checking the target view.
     */
    public boolean pendingScroll;
    public boolean hasCalculatedSpeed;
    /**
     * Pixels left in the current blind leg along x; a new leg is planned only when this and
     * pendingDy both reach zero.
     */
    public int pendingDx;
    public int pendingDy;
    public float millisecondsPerPixel;
    /**
     * -1 means no target; stop puts it back to -1.
     */
    public int targetPosition;

    public CustomSmoothScroller(Context context) {
        SmoothScrollAction action = new SmoothScrollAction();
        action.targetPosition = -1;
        action.hasUpdate = false;
        action.dx = 0;
        action.dy = 0;
        action.time = Integer.MIN_VALUE;
        action.interpolator = null;

        this.targetPosition = -1;
        this.action = action;
        this.linearInterpolator = new LinearInterpolator();
        this.decelerateInterpolator = new DecelerateInterpolator();
        this.hasCalculatedSpeed = false;
        this.pendingDx = 0;
        this.pendingDy = 0;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Returns the signed offset that moves the span [viewStart, viewEnd] into [boxStart, boxEnd]:
     * -1 aligns the starts, 1 aligns the ends, and 0 moves only as far as needed. For view
     * 120..180 in box 0..100 with 0: start is -120, not positive, so the result is min(100-180, 0)
     * = -80. A view already inside, 10..50, gives min(50, 0) = 0.
     */
    public static int computeDistanceToSnap(final int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return switch (snapPreference) {
            case -1 -> boxStart - viewStart;
            case 0 -> {
                int start = boxStart - viewStart;
                yield (start > 0) ? start : Math.min(boxEnd - viewEnd, 0);
            }
            case 1 -> boxEnd - viewEnd;
            default -> throw new IllegalArgumentException("snap preference should be one of the constants defined in SmoothScroller, starting with SNAP_");
        };
    }

    /**
     * Measures the view including its decoration insets and margins against the layout manager's
     * width minus padding; returns 0 when there is no layout manager or it cannot scroll
     * horizontally.
     */
    public int calculateDxToMakeVisible(final View view, final int snapPreference) {
        LayoutManagerBase lm = layoutManager;
        if (lm == null || !lm.canScrollHorizontally()) {
            return 0;
        } else {
            RecyclerLayoutParams lp = (RecyclerLayoutParams) view.getLayoutParams();
            return computeDistanceToSnap(view.getLeft() - lp.decorInsets.left - lp.leftMargin, view.getRight() + lp.decorInsets.right + lp.rightMargin, lm.getPaddingLeft(), lm.width - lm.getPaddingRight(), snapPreference);
        }
    }

    public int calculateDyToMakeVisible(final View view, final int snapPreference) {
        LayoutManagerBase lm = layoutManager;
        if (lm == null || !lm.canScrollVertically()) {
            return 0;
        } else {
            RecyclerLayoutParams lp = (RecyclerLayoutParams) view.getLayoutParams();
            return computeDistanceToSnap(view.getTop() - lp.decorInsets.top - lp.topMargin, view.getBottom() + lp.decorInsets.bottom + lp.bottomMargin, lm.getPaddingTop(), lm.height - lm.getPaddingBottom(), snapPreference);
        }
    }

    /**
     * 25 ms per inch divided by dots per inch; at densityDpi 160 this gives 0.15625 ms per pixel.
     */
    public float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
        float msPerInch = 25.0F;
        return msPerInch / displayMetrics.densityDpi;
    }

    /**
     * The speed is computed once and cached, and the sign of dx is ignored. At 160 dpi, 10000 px
     * gives ceil(1562.5) = 1563 ms.
     */
    public int calculateTimeForScrolling(final int dx) {
        float absDx = Math.abs(dx);
        if (!hasCalculatedSpeed) {
            millisecondsPerPixel = calculateSpeedPerPixel(displayMetrics);
            hasCalculatedSpeed = true;
        }
        return (int) Math.ceil(absDx * millisecondsPerPixel);
    }

    /**
     * Returns null when the layout manager is not a uz; the seek step treats null as unable to aim
     * and stops.
     */
    public PointF computeScrollVectorForPosition(final int targetPosition) {
        LayoutManagerBase lm = layoutManager;
        if (lm instanceof uz) {
            return ((uz) lm).a(targetPosition);
        } else {
            return null;
        }
    }

    /**
     * dx and dy are the pixels scrolled since the previous step.
     */
    public final void onSeekTargetStep(int dx, int dy) {
        RecyclerView recyclerView = this.recyclerView;
        int targetPosition = this.targetPosition;
        // stop acts only while running and does not return from here; the running block below is
        // then skipped.
        if (targetPosition == -1 || recyclerView == null) {
            stop();
        }

        if (pendingScroll && targetView == null && layoutManager != null) {
            PointF pointFVec = computeScrollVectorForPosition(targetPosition);
            if (pointFVec != null) {
                float x = pointFVec.x;
                float y = pointFVec.y;
                if (x != 0.0F || y != 0.0F) {
                    int stepX = (int) Math.signum(x);
                    int stepY = (int) Math.signum(y);
                    recyclerView.Z(stepX, stepY, null);
                }
            }
        }

        pendingScroll = false;
        View targetView = this.targetView;
        boolean hasTarget = false;
        if (targetView != null) {
            // The target counts as found only when its holder's c() equals targetPosition;
            // otherwise the stale view is dropped and seeking goes on.
            yz vh = RecyclerView.I(targetView);
            int position = vh != null ? vh.c() : -1;

            if (position == targetPosition) {
                onTargetFound(targetView, recyclerView.c0, action);
                action.performAction(recyclerView);
                stop();
            } else {
                this.targetView = null;
            }
        }

        if (this.running) {
            // With no children laid out there is nothing to aim from, so the scroll ends.
            if (this.recyclerView.l.getChildCount() == 0) {
                stop();
            } else {
                int hDist = this.pendingDx;
                int newDx = hDist - dx;
                // A leg is clamped to 0 once it is used up or overshot. With 500 px pending and
                // 600 scrolled, newDx is -100, the product is negative and the result is 0; with
                // 200 scrolled it stays 300.
                if (hDist * newDx <= 0) newDx = 0;
                this.pendingDx = newDx;
                int vDist = this.pendingDy;
                int newDy = vDist - dy;
                if (vDist * newDy <= 0) newDy = 0;
                this.pendingDy = newDy;

                // Both remaining distances are used up: aim at the target again
                if (this.pendingDx == 0 && this.pendingDy == 0) {
                    PointF pointFVec2 = this.computeScrollVectorForPosition(this.targetPosition);
                    if (pointFVec2 != null) {
                        float fx = pointFVec2.x;
                        float fy = pointFVec2.y;
                        if (fx != 0.0F || fy != 0.0F) {
                            // Normalizes the vector and starts a 10000 px leg along it. For (0, 3)
                            // the length is 3, giving (0, 1), so pendingDy is 10000.
                            float mag = (float) Math.sqrt(fx * fx + fy * fy);
                            float fx2 = pointFVec2.x /= mag;
                            float fy2 = pointFVec2.y /= mag;
                            this.targetVector = pointFVec2;
                            this.pendingDx = (int) (fx2 * 10000.0F);
                            this.pendingDy = (int) (fy2 * 10000.0F);

                            int time = calculateTimeForScrolling(10000);
                            // The action goes 20% further than the pending leg, over 20% more time
                            // and at constant speed. The leg therefore reaches zero, and a new one
                            // is planned, while the action is still moving. At 160 dpi the time is
                            // (int)(1563 * 1.2) = 1875 ms.
                            action.dx = (int) (this.pendingDx * 1.2F);
                            action.dy = (int) (this.pendingDy * 1.2F);
                            action.time = (int) (time * 1.2F);
                            action.interpolator = this.linearInterpolator;
                            action.hasUpdate = true;
                        } else {
                            // A zero vector gives no direction, so the target is recorded in the
                            // action and the scroll stops.
                            action.targetPosition = this.targetPosition;
                            stop();
                        }
                    } else {
                        action.targetPosition = this.targetPosition;
                        stop();
                    }
                }
            }

            // Read before performAction runs; continuation is requested only if a target remains
            // and stop has not run.
            hasTarget = action.targetPosition >= 0;
            action.performAction(recyclerView);

            if (hasTarget && this.running) {
                pendingScroll = true;
                recyclerView.W.a();
            }
        }
    }


    /**
     * The snap edge follows the direction of travel: a positive component aligns ends (1), a
     * negative one aligns starts (-1), and a missing vector or zero component uses 0.
     */
    public void onTargetFound(final View view, final vz scrollState, final SmoothScrollAction action) {
        PointF targetVec = this.targetVector;
        int dx = 0;
        if (targetVec != null && targetVec.x != 0.0F) {
            dx = targetVec.x > 0.0F ? 1 : -1;
        }

        int dxCorrection = this.calculateDxToMakeVisible(view, dx);

        targetVec = this.targetVector;
        int dy = 0;
        if (targetVec != null && targetVec.y != 0.0F) {
            dy = targetVec.y > 0.0F ? 1 : -1;
        }

        int dyCorrection = this.calculateDyToMakeVisible(view, dy);
        // The duration comes from the Euclidean length of the correction. At 160 dpi, a correction
        // of (0, -300) gives distance 300 and time ceil(46.875) = 47.
        int distance = (int) Math.sqrt(dxCorrection * dxCorrection + dyCorrection * dyCorrection);
        int time = this.calculateTimeForScrolling(distance);
        if (time > 0) {
            // The correction is how far the view must move, and a scroll moves views the opposite
            // way, so both components are negated.
            action.dx = -dxCorrection;
            action.dy = -dyCorrection;
            // The time is stretched for the decelerating curve: 47 becomes ceil(47 / 0.3356) = 141
            // ms. A zero time leaves the action untouched.
            action.time = (int) Math.ceil(time / 0.3356);
            action.interpolator = this.decelerateInterpolator;
            action.hasUpdate = true;
        }
    }

    public final void stop() {
        if (this.running) {
            this.running = false;
            this.pendingDy = 0;
            this.pendingDx = 0;
            this.targetVector = null;
            this.recyclerView.c0.a = -1;
            this.targetView = null;
            this.targetPosition = -1;
            this.pendingScroll = false;
            LayoutManagerBase lm = this.layoutManager;
            // Only clears the layout manager's link if it still points at this scroller, so a
            // newer scroller that replaced it is kept.
            if (lm.smoothScroller == this) {
                lm.smoothScroller = null;
            }
            this.layoutManager = null;
            this.recyclerView = null;
        }
    }
}
