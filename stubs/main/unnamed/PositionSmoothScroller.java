// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package unnamed;

import android.content.Context;

public class PositionSmoothScroller extends CustomSmoothScroller {
    public PositionSmoothScroller(ScrollingLayoutManager layoutManager, Context context, int snapMode) {
        super(context);
    }
}
