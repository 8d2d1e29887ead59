// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package unnamed;

import android.graphics.PointF;

public interface uz {
    PointF a(int targetPosition);
}
