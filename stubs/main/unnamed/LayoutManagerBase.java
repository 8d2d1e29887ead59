// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package unnamed;

public class LayoutManagerBase {
    public int width;
    public int height;
    public CustomSmoothScroller smoothScroller;

    public boolean canScrollHorizontally() {
        return false;
    }

    public boolean canScrollVertically() {
        return false;
    }

    public int getPaddingLeft() {
        return 0;
    }

    public int getPaddingRight() {
        return 0;
    }

    public int getPaddingTop() {
        return 0;
    }

    public int getPaddingBottom() {
        return 0;
    }
}
