// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package unnamed;

import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollAction {
    public int targetPosition;
    public boolean hasUpdate;
    public int dx;
    public int dy;
    public int time;
    public Interpolator interpolator;

    public void performAction(RecyclerView recyclerView) {
        if (targetPosition >= 0) {
            targetPosition = -1;
        } else if (hasUpdate) {
            recyclerView.Z(dx, dy, interpolator);
        }
        hasUpdate = false;
    }
}
