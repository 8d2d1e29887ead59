// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package androidx.recyclerview.widget;

import unnamed.CustomSmoothScroller;
import unnamed.LayoutManagerBase;
import unnamed.vz;

public class LinearLayoutManager extends LayoutManagerBase {
    public LinearLayoutManager(int orientation) {
    }

    public void v0(RecyclerView recyclerView, int position) {
    }

    public void w0(CustomSmoothScroller scroller) {
        smoothScroller = scroller;
    }

    public void y0(vz state, int[] extraLayoutSpace) {
    }
}
