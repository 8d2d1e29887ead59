package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class CustomSmoothScroller {
    public final android.util.DisplayMetrics displayMetrics;
    public final DecelerateInterpolator decelerateInterpolator;
    public final SmoothScrollAction action_;
    public final android.view.animation.LinearInterpolator linearInterpolator;
    public RecyclerView recyclerView;
    public LayoutManagerBase layoutManager;
    public android.graphics.PointF targetVector;
    public View targetView;
    public boolean running;
    public boolean pendingScroll;
    public boolean hasSetDx;
    public int pendingDx;
    public int pendingDy;
    public float millisecondsPerPixel;
    public int targetPosition;


    public CustomSmoothScroller(android.content.Context context) {
        SmoothScrollAction action = new SmoothScrollAction();
        action.targetPosition = -1;
        action.hasUpdate = false;
        action.dx = 0;
        action.dy = 0;
        action.time = Integer.MIN_VALUE;
        action.interpolator = null;

        this.targetPosition = -1;
        this.action_ = action;
        this.linearInterpolator = new LinearInterpolator();
        this.decelerateInterpolator = new DecelerateInterpolator();
        this.hasSetDx = false;
        this.pendingDx = 0;
        this.pendingDy = 0;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    public static int computeDistanceToSnap(final int dosw, int viewsw, int viewwidth, int localsw, int snapMode) {
        return switch (snapMode) {
            case -1 -> viewwidth - dosw;
            case 0 -> {
                int start = viewwidth - dosw;
                yield (start > 0) ? start : Math.min(localsw - viewsw, 0);
            }
            case 1 -> localsw - viewsw;
            default -> throw new IllegalArgumentException("snap preference should be one of the constants defined in SmoothScroller, starting with SNAP_");
        };
    }

    public int calculateDxToMakeVisible(final View view, final int snapPreference) {
        LayoutManagerBase lm = layoutManager;
        if (lm == null || !lm.canScrollHorizontally()) {
            return 0;
        } else {
            RecyclerLayoutParams lp = (RecyclerLayoutParams) view.getLayoutParams();
            int dx = computeDistanceToSnap(view.getLeft() - ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.left - lp.leftMargin, view.getRight() + ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.right + lp.rightMargin, lm.getPaddingLeft(), lm.width - lm.getPaddingRight(), snapPreference);
            return dx;
        }
    }

    public int calculateDyToMakeVisible(final View view, final int snapPreference) {
        LayoutManagerBase lm = layoutManager;
        if (lm == null || !lm.canScrollVertically()) {
            return 0;
        } else {
            RecyclerLayoutParams lp = (RecyclerLayoutParams) view.getLayoutParams();
            int dy = computeDistanceToSnap(view.getTop() - ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.top - lp.topMargin, view.getBottom() + ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.bottom + lp.bottomMargin, lm.getPaddingTop(), lm.height - lm.getPaddingBottom(), snapPreference);
            return dy;
        }
    }

    public float calculateSpeedPerPixel(final android.util.DisplayMetrics displayMetrics) {
        float msperInch = 25.0F;
        return msperInch / (float) displayMetrics.densityDpi;
    }

    public int calculateTimeForScrolling(final int ratio) {
        float absDx = (float) Math.abs(ratio);
        if (!hasSetDx) {
            millisecondsPerPixel = calculateSpeedPerPixel(displayMetrics);
            hasSetDx = true;
        }
        int durationMs = (int) Math.ceil(absDx * millisecondsPerPixel);
        return durationMs;
    }

    public android.graphics.PointF computeScrollVectorForPosition(final int targetPosition) {
        LayoutManagerBase lm = layoutManager;
        if (lm instanceof uz) {
            return ((uz) lm).a(targetPosition);
        } else {
            return null;
        }
    }

    public final void onSeekTargetStep(int dx, int dy) {
        RecyclerView recyclerView = this.recyclerView;
        int targetPosition = this.targetPosition;
        if (targetPosition == -1 || recyclerView == null) {
            stop();
        }

        if (pendingScroll && targetView == null && layoutManager != null) {
            android.graphics.PointF pointFVec = computeScrollVectorForPosition(targetPosition);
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
        SmoothScrollAction action_ = this.action_;
        boolean hasTarget = false;
        if (targetView != null) {
            yz vh = RecyclerView.I(targetView);
            int position = vh != null ? vh.c() : -1;

            if (position == targetPosition) {
                onTargetFound(targetView, recyclerView.c0, action_);
                action_.performAction(recyclerView);
                stop();
            } else {
                this.targetView = null;
            }
        }

        if (this.running) {
            vz scrollState = recyclerView.c0;
            if (this.recyclerView.l.getChildCount() == 0) {
                stop();
            } else {
                int hDist = this.pendingDx;
                int newDx = hDist - dx;
                if (hDist * newDx <= 0) newDx = 0;
                this.pendingDx = newDx;
                int vDist = this.pendingDy;
                int newDy = vDist - dy;
                if (vDist * newDy <= 0) newDy = 0;
                this.pendingDy = newDy;

                // Both remaining distances are used up: aim at the target again
                if (this.pendingDx == 0 && this.pendingDy == 0) {
                    android.graphics.PointF pointFVec2 = this.computeScrollVectorForPosition(this.targetPosition);
                    if (pointFVec2 != null) {
                        float fx = pointFVec2.x;
                        float fy = pointFVec2.y;
                        if (fx != 0.0F || fy != 0.0F) {
                            float mag = (float) Math.sqrt(fx * fx + fy * fy);
                            float fx2 = pointFVec2.x /= mag;
                            float fy2 = pointFVec2.y /= mag;
                            this.targetVector = pointFVec2;
                            this.pendingDx = (int) (fx2 * 10000.0F);
                            this.pendingDy = (int) (fy2 * 10000.0F);

                            int time = calculateTimeForScrolling(10000);
                            int scaledDx = (int) ((float) this.pendingDx * 1.2F);
                            int scaledDy = (int) ((float) this.pendingDy * 1.2F);
                            int scaledTime = (int) ((float) time * 1.2F);

                            LinearInterpolator interp = this.linearInterpolator;
                            action_.dx = scaledDx;
                            action_.dy = scaledDy;
                            action_.time = scaledTime;
                            action_.interpolator = interp;
                            action_.hasUpdate = true;
                        } else {
                            action_.targetPosition = this.targetPosition;
                            stop();
                        }
                    } else {
                        action_.targetPosition = this.targetPosition;
                        stop();
                    }
                }
            }

            hasTarget = action_.targetPosition >= 0;
            action_.performAction(recyclerView);

            if (hasTarget && this.running) {
                pendingScroll = true;
                recyclerView.W.a();
            }
        }
    }


    public void onTargetFound(final View view, final vz scrollState, final SmoothScrollAction action) {
        android.graphics.PointF targetVec = this.targetVector;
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
        int distance = (int) Math.sqrt(dxCorrection * dxCorrection + dyCorrection * dyCorrection);
        int time = this.calculateTimeForScrolling(distance);
        if (time > 0) {
            int dxFinal = -dxCorrection;
            int dyFinal = -dyCorrection;
            int timeFinal = (int) Math.ceil(time / 0.3356);
            DecelerateInterpolator interpolator = this.decelerateInterpolator;
            action.dx = dxFinal;
            action.dy = dyFinal;
            action.time = timeFinal;
            action.interpolator = interpolator;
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
            if (lm.smoothScroller == this) {
                lm.smoothScroller = null;
            }
            this.layoutManager = null;
            this.recyclerView = null;
        }
    }
}
